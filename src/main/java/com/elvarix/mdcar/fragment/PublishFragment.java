/*
 * Drives the sell-car entry screen. The user picks a brand through SortActivity's result and a
 * region either from a "chooseCity" MsgEvent or from a one-shot AMap location, then submits an
 * add-used-car request. The reply either opens a dialog pointing to the car history or starts
 * PublishCarActivity with the new car id. The screen also runs a two-row, auto-scrolling strip of
 * deal records, drawn first from a "scroll_data" cache and then refreshed on every start. The
 * fragment also handles the login reply: it saves the credentials, sets a push alias, and requests
 * the profile. EventBus registration lasts from onCreate to onDestroy, but isResumed restricts
 * most replies to the visible instance.
 */
package com.elvarix.mdcar.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.activity.CarHistoryActivity;
import com.elvarix.mdcar.activity.MainActivity;
import com.elvarix.mdcar.activity.PublishCarActivity;
import com.elvarix.mdcar.activity.RecordActivity;
import com.elvarix.mdcar.activity.TeamsActivity;
import com.elvarix.mdcar.adapter.RecordRollAdapter;
import com.elvarix.mdcar.data.CLoginData;
import com.elvarix.mdcar.data.SellDetailData;
import com.elvarix.mdcar.data.SellUserInfoData;
import com.elvarix.mdcar.event.MsgEvent;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.sort.SortActivity;
import com.elvarix.mdcar.sort.SortCityActivity;
import com.elvarix.mdcar.utils.GetVersionUtils;
import com.elvarix.mdcar.utils.LogUtils;
import com.elvarix.mdcar.utils.PermissionDialogUtil;
import com.elvarix.mdcar.utils.PermissionUtils;
import com.elvarix.mdcar.utils.ProgressUtils;
import com.elvarix.mdcar.utils.SensorsUtils;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.UIUtils;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout brandLayout;
    private RelativeLayout citySelectLayout;
    private View rootView;
    private TextView brandText, cityText, recordText, teamText, privacyText;
    private AMapLocationClientOption locationOption = null;
    private AMapLocationClient locationClient = null;
    private RecyclerView recordList;
    private RecordRollAdapter recordAdapter;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Reused buffer for the staggered layout manager, holding one last-visible position per span.
     */
    private int[] lastVisPos;
    private Button submitButton;
    /**
     * City reported by the last successful location fix; city holds whichever region was chosen
     * most recently, from either the fix or the city picker.
     */
    private String locatedCity;
    private String city;
    /**
     * Created during field initialization, so it posts to the thread that builds the fragment; the
     * scroll loop runs on it.
     */
    private Handler rollHandler = new Handler();
    private Gson gson;
    private MainActivity activity;
    /**
     * True between onResume and onPause; replies other than the deal list are ignored while it is
     * false.
     */
    private boolean isResumed;
    /**
     * Stays 0 and brand stays null until a brand comes back from SortActivity; submit refuses an
     * empty brand.
     */
    private int brandId = 0;
    private String brand;
    private SellDetailData recordData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        EventBus.getDefault().register(this);
        gson = new Gson();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_publish, container, false);
        initView();
        // Location is requested automatically at most once, because getArea sets "hasRequest", and
        // only if "has_show" is already set. Otherwise it waits for the "private_type" agree
        // message.
        if (!SharedPrefsUtil.getBooleanValue(activity, "hasRequest", false)) {
            if (SharedPrefsUtil.getBooleanValue(activity, "has_show", false)) {
                getArea();
            }
        }
        return rootView;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // The team and privacy pages open whether or not the user is logged in.
        switch (view.getId()) {
            case R.id.team_text:
                Intent intent = new Intent(activity, TeamsActivity.class);
                intent.putExtra("type", "team");
                activity.startActivity(intent);
                break;
            case R.id.privacy_text:
                Intent privacyIntent = new Intent(activity, TeamsActivity.class);
                privacyIntent.putExtra("type", "privacy");
                activity.startActivity(privacyIntent);
                break;
        }
        // Every other control needs a login; a logged-out tap on them calls loginWithJg instead,
        // and team and privacy taps are excluded from that.
        if (SharedPrefsUtil.getBooleanValue(activity, "isLogin", false)) {
            switch (view.getId()) {
                case R.id.brand_layout:
                    Intent intent = new Intent(activity, SortActivity.class);
                    intent.putExtra("from", "publishFragment");
                    // Request code 1002 is matched in onActivityResult to read the chosen brand.
                    startActivityForResult(intent, 1002);
                    break;
                case R.id.city_select_layout:
                    startActivity(new Intent(activity, SortCityActivity.class));
                    break;
                case R.id.record_text:
                    startActivity(new Intent(activity, RecordActivity.class));
                    break;
                case R.id.submit_button:
                    SensorsUtils.sellcarClickEvent();
                    // Brand is checked before region, so when both are missing only the brand
                    // prompt appears.
                    if (!ValidateUtil.isEmpty(brand)) {
                        if (!ValidateUtil.isEmpty(city)) {
                            SensorsUtils.setCarSellProcessButtonsNameEvent("预约卖车");
                            // The brand is sent as "id-name"; for example, brandId 12 with brand
                            // "X" is sent as "12-X".
                            HttpRequest.postForJson(activity, "https://api.carapp.example/muc/customer/android/v1/add_used_car/", "token", SharedPrefsUtil.getValue(activity, "login_token", ""),
                                    "mobile", SharedPrefsUtil.getValue(activity, "phone", ""), "brand", brandId + "-" + brand,
                                    "region", city);
                        } else {
                            UIUtils.showToast(activity, "请选择地区");
                            SensorsUtils.setSellCarEvent(city, brand, "", false, "请选择地区");
                        }
                    } else {
                        UIUtils.showToast(activity, "请选择车辆品牌");
                        SensorsUtils.setSellCarEvent(city, brand, "", false, "请选择车辆品牌");
                    }
                    break;
            }
        } else if (view.getId() != R.id.team_text && view.getId() != R.id.privacy_text) {
            if (activity != null) {
                activity.loginWithJg();
            }
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) throws JSONException {
        String url = event.getTag();
        String result = event.getResult();
        // Deal-list replies are cached and shown even while paused, so the strip stays current for
        // the next resume.
        if (url.equals("https://api.carapp.example/muc/customer/android/v1/deal_used_car_list/")) {
            if (!result.equals("postError")) {
                SharedPrefsUtil.putValue(activity, "scroll_data", result);
                parseRecordData(result);
            }
        }
        if (isResumed) {
            if (url.equals("https://api.carapp.example/muc/customer/android/v1/customer_profile/")) {
                // Dismisses the shared progress dialog and clears the static reference so a later
                // screen cannot dismiss it a second time.
                if (ProgressUtils.progressDialog != null) {
                    if (ProgressUtils.progressDialog.isShowing()) {
                        ProgressUtils.progressDialog.dismiss();
                        ProgressUtils.progressDialog = null;
                    }
                }
                if (!result.equals("postError")) {
                    SharedPrefsUtil.putValue(activity, "user_info", result);
                    parseUserInfo(result);
                }
            } else if (url.equals("https://api.carservice.example/muc/customer/android/v1/login/")) {
                if (!result.equals("postError")) {
                    // Stores the login state, token, id and mobile that later requests and the
                    // isLogin checks read.
                    CLoginData loginData = gson.fromJson(result, CLoginData.class);
                    SharedPrefsUtil.putValue(activity, "isLogin", true);
                    SharedPrefsUtil.putValue(activity, "login_token", loginData.getToken());
                    SharedPrefsUtil.putValue(activity, "user_id", loginData.getId());
                    SharedPrefsUtil.putValue(activity, "phone", loginData.getMobile());

                    // 根据手机品牌设别名别名
                    String deviceBrand = GetVersionUtils.getDeviceBrand();
                    // The push alias route depends on the device brand string. The first brand
                    // group uses MiPush. The second group uses JPush below EMUI 10 and the
                    // activity's getToken path from EMUI 10 on. All other devices use JPush.
                    if (deviceBrand.toLowerCase().contains("xiaomi") || deviceBrand.toLowerCase().contains("redmi")) {
                        MiPushClient.setAlias(activity, loginData.getMobile(), null);
                    } else if (deviceBrand.toLowerCase().contains("huawei") || deviceBrand.toLowerCase().contains("honor")) {
                        if (GetVersionUtils.getHWEMUI() < 10) {
                            JPushInterface.resumePush(activity);
                            // The alias sequence number is parsed from characters 1 to 4 of the
                            // mobile string; for example, "12345678901" gives "2345", which is
                            // 2345.
                            JPushInterface.setAlias(activity, Integer.parseInt(loginData.getMobile().substring(1, 5)), loginData.getMobile());
                        } else {
                            activity.getToken();
                        }
                    } else {
                        JPushInterface.resumePush(activity);
                        JPushInterface.setAlias(activity, Integer.parseInt(loginData.getMobile().substring(1, 5)), loginData.getMobile());
                    }

                    // Fetches the profile with the new token; that reply is handled by the profile
                    // branch above.
                    HttpRequest.postForJson(activity, "https://api.carapp.example/muc/customer/android/v1/customer_profile/", "token", SharedPrefsUtil.getValue(activity, "login_token", ""));
                    SensorsUtils.setUserId(activity);
                    SensorsUtils.setLogin(activity);
                    SensorsUtils.setLoginEvent(loginData.getMobile(), "手机号", true, true, "");
                }
            } else if (url.equals("https://api.carapp.example/muc/customer/android/v1/add_used_car/")) {
                if (!result.equals("postError")) {
                    int usedCarId = 0;
                    JSONObject jsonObject = new JSONObject(result);
                    // "is_find" true means the garage already holds a car, so the dialog offers to
                    // open the history. Otherwise the returned id is passed to PublishCarActivity
                    // as "car_id".
                    if (jsonObject.getBoolean("is_find")) {
                        showDialog();
                        SensorsUtils.setSellCarEvent(city, brand, "", false, "hasCar");
                    } else {
                        usedCarId = jsonObject.getInt("used_car_id");
                        SensorsUtils.setSellCarEvent(city, brand, "" + usedCarId, true, "");
                        Intent intent = new Intent(activity, PublishCarActivity.class);
                        intent.putExtra("car_id", usedCarId);
                        startActivity(intent);
                    }
                }
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        Object msg = msgEvent.getMsg();
        String tag = msgEvent.getTag();
        // Accepting the privacy prompt ("agree") is the other trigger for requesting location.
        if (tag.equals("private_type")) {
            if (((String) msgEvent.getMsg()).equals("agree")) {
                getArea();
            }
        } else if (tag.equals("chooseCity")) {
            // A region picked in SortCityActivity arrives here and replaces any region set from
            // the location fix.
            city = (String) msg;
            cityText.setText(city);
            LogUtils.e("city", city);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 1002)) {
            if (resultCode == Activity.RESULT_OK) {
                // requireNonNull throws if the result carries no extras; a missing brandId reads
                // as 0.
                brand = Objects.requireNonNull(data.getExtras()).getString("brand");
                brandId = data.getExtras().getInt("brandId");
                brandText.setText(brand);
            }
        }

    }

    @Override
    public void onDestroy() {
        // Paired with the registration in onCreate, so the fragment keeps receiving events while
        // stopped.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        // Stops the scroll loop while hidden; onResume posts it again, so there is only one active
        // loop.
        rollHandler.removeCallbacks(autoScrollTask);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // Starts the 10 ms scroll loop.
        rollHandler.postDelayed(autoScrollTask, 10L);
        // Logged-in users get the cached profile at once plus a fresh request.
        if (SharedPrefsUtil.getBooleanValue(activity, "isLogin", false)) {
            getProfileData();
        } else {
            clearUserData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cached deal list is shown immediately, then a random batch is requested; its reply
        // updates both the cache and the strip.
        String recordData = SharedPrefsUtil.getValue(activity, "scroll_data", "");
        if (!ValidateUtil.isEmpty(recordData)) {
            parseRecordData(recordData);
        }
        HttpRequest.postForJson(activity, "https://api.carapp.example/muc/customer/android/v1/deal_used_car_list/", "token", SharedPrefsUtil.getValue(activity, "login_token", ""),
                "is_random", true);

    }

    /**
     * 启动定位
     */
    private void startLocation() {
        //初始化client
        locationClient = new AMapLocationClient(activity);
        //设置定位回调监听
        locationClient.setLocationListener(locationListener);
        //初始化定位参数
        locationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置只定位一次
        locationOption.setOnceLocation(true);
        //设置获取最新的定位结果
        locationOption.setOnceLocationLatest(true);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
    }

    /**
     * 定位监听
     */
    private AMapLocationListener locationListener = loc -> {
        // An error code of 0 is success; the located city then becomes the submitted region.
        if (loc.getErrorCode() == 0) {  //定位成功

            locatedCity = loc.getCity();
            cityText.setText(locatedCity);
            city = locatedCity;
        } else {  //定位失败
            LogUtils.e("AmapError", "location Error, ErrCode:"
                    + loc.getErrorCode() + ", errInfo:"
                    + loc.getErrorInfo());
        }
    };

    // 成交记录自动横向滚动，滚到末尾时回到开头
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // With two spans the array holds two positions, one for each row.
            lastVisPos = layoutManager.findLastVisibleItemPositions(lastVisPos);
            if (recordData != null) {
                // When either row's last visible item is the final record, the list jumps back to
                // the start. Until records are parsed, the check is skipped.
                if (lastVisPos[0] == recordData.getData().size() - 1 || lastVisPos[1] == recordData.getData().size() - 1) {
                    recordList.scrollToPosition(0);
                }
            }
            // Moving 1 px every 10 ms gives a steady horizontal crawl of about 100 px per second.
            recordList.scrollBy(1, 0);
            rollHandler.postDelayed(autoScrollTask, 10);
        }
    };

    private void getArea() {
        PermissionUtils permissionUtils = new PermissionUtils(activity);
        String locationPermissions[] = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        // Location starts at once if both permissions are held; otherwise it starts from the grant
        // callback.
        if (permissionUtils.checkPermission(locationPermissions)) {
            startLocation();
        } else {
            permissionUtils.requestPermission(new com.yanzhenjie.permission.PermissionListener() {
                @Override
                public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                    //授权成功
                    startLocation();
                }

                @Override
                public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                    //授权失败
                    if (com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions)) {
                        //跳转到设置界面去开启权限
                        com.yanzhenjie.permission.SettingService settingService = com.yanzhenjie.permission.AndPermission.defineSettingDialog(activity, 1001);
                        // Shown only for permanently denied permissions, and it offers the system
                        // settings screen under request code 1001.
                        PermissionDialogUtil.showPermissionDialog(activity, "permission2", null, settingService, deniedPermissions);
                    }
                }
            });
        }
        // Set whether or not permission is granted, so onCreateView never starts this request
        // again.
        SharedPrefsUtil.putValue(activity, "hasRequest", true);
    }

    /**
     * 获取用户信息
     */
    private void getProfileData() {
        // Cached profile JSON is parsed first and then refreshed from the network; the reply
        // updates "user_info".
        String userProfile = SharedPrefsUtil.getValue(activity, "user_info", "");
        if (!ValidateUtil.isEmpty(userProfile)) {
            parseUserInfo(userProfile);
        }
        HttpRequest.postForJson(activity, "https://api.carapp.example/muc/customer/android/v1/customer_profile/", "token", SharedPrefsUtil.getValue(activity, "login_token", ""));
    }

    private void initView() {
        brandLayout = rootView.findViewById(R.id.brand_layout);
        citySelectLayout = rootView.findViewById(R.id.city_select_layout);
        brandText = rootView.findViewById(R.id.brand_text);
        cityText = rootView.findViewById(R.id.city_text);
        submitButton = rootView.findViewById(R.id.submit_button);
        recordList = rootView.findViewById(R.id.record_list);
        recordText = rootView.findViewById(R.id.record_text);
        teamText = rootView.findViewById(R.id.team_text);
        privacyText = rootView.findViewById(R.id.privacy_text);
        brandLayout.setOnClickListener(this);
        citySelectLayout.setOnClickListener(this);
        recordText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        teamText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        //设置瀑布流效果
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
        recordList.setLayoutManager(layoutManager);
        recordAdapter = new RecordRollAdapter(activity);
        recordList.setAdapter(recordAdapter);
    }

    private void showDialog() {
        View dialogView = View.inflate(activity, R.layout.custom_confirm_dialog, null);
        TextView title = dialogView.findViewById(R.id.dialog_content);
        TextView info = dialogView.findViewById(R.id.content_info);
        TextView cancel = dialogView.findViewById(R.id.cancel_button);
        TextView confirm = dialogView.findViewById(R.id.confirm_btn);
        // The dialog is shown before its window attributes are changed, so the width and
        // background apply to a window that already exists.
        AlertDialog confirmDialog = new AlertDialog.Builder(activity).create();
        confirmDialog.setView(dialogView);
        confirmDialog.show();
        info.setVisibility(View.GONE);
        title.setText("车库已有车辆，前去查看？");
        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = confirmDialog.getWindow().getAttributes();  //获取dialog当前的布局
        // Width is 80% of the display; for example, a 1080 px screen gives 864 px.
        params.width = (int) (d.getWidth() * 0.8);
        confirmDialog.getWindow().setAttributes(params);
        // A transparent window background lets the custom layout's own shape show through.
        confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        cancel.setOnClickListener(v -> {
            confirmDialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        confirm.setOnClickListener(v -> {
            startActivity(new Intent(activity, CarHistoryActivity.class));
            confirmDialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void clearUserData() {

    }

    private void parseUserInfo(String userInfo) {
        SellUserInfoData infoData = gson.fromJson(userInfo, SellUserInfoData.class);

    }

    private void parseRecordData(String recordData) {
        // Kept in a field because autoScrollTask reads the record count from it to detect the end
        // of the strip.
        this.recordData = gson.fromJson(recordData, SellDetailData.class);
        recordAdapter.setNewData(this.recordData.getData(), false);
    }
}
