/*
 * Shows the seller's personal page: the login header, the cached and refreshed profile, the
 * current car-sale status, browse and collection counts, and entry points to other screens.
 * onResume subscribes to EventBus and then either draws the cached profile and requests a fresh
 * profile and kanban, or shows the logged-out header. onPause unsubscribes. Every HTTP reply comes
 * back as a ResultEvent tagged with its request URL, and onEventMainThread uses that tag to cache
 * and bind the profile, store login data and register a push alias, show a QR code, or fill the
 * counts. Clicks other than settings need the stored isLogin flag; without it they start the host
 * activity's login flow.
 */
package com.elvarix.mdcar.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.activity.CarHistoryActivity;
import com.elvarix.mdcar.activity.CollectionActivity;
import com.elvarix.mdcar.activity.DealContractActivity;
import com.elvarix.mdcar.activity.FeedbackActivity;
import com.elvarix.mdcar.activity.MainActivity;
import com.elvarix.mdcar.activity.MessageActivity;
import com.elvarix.mdcar.activity.SystemSetActivity;
import com.elvarix.mdcar.data.CLoginData;
import com.elvarix.mdcar.data.QRData;
import com.elvarix.mdcar.data.SellUserInfoData;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.ColorQRCodeWriter;
import com.elvarix.mdcar.utils.GetVersionUtils;
import com.elvarix.mdcar.utils.ProgressUtils;
import com.elvarix.mdcar.utils.SensorsUtils;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.UIUtils;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.elvarix.mdcar.view.EllipsizxingTextView;
import com.elvarix.mdcar.view.RoundCornerImageView;
import com.elvarix.mdcar.view.RoundImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All views are looked up once in onCreateView, and onResume always follows it, so showLoggedOut,
 * bindSellUserInfo and the event handler can use the view fields without null checks.
 */
public class MeSellFragment extends BaseFragment implements View.OnClickListener{
    private View rootView;
    /**
     * Set in onCreate by casting the host; loginWithJg and getToken are called on it, so the
     * fragment depends on being hosted by MainActivity.
     */
    private MainActivity activity;
    private ImageView loginIcon;
    private RoundImageView avatarImage;
    private TextView phoneText, statusText, emptyHintText, tipText;
    private LinearLayout statusLayout;
    //设置
    private RelativeLayout contractLayout,messageLayout,settingsLayout,carHistoryLayout,feedbackLayout;
    //卖车状态
    private LinearLayout infoLayout,keyLayout,customLayout,browseLayout,collectionLayout;
    private RoundCornerImageView logoImage;
    private EllipsizxingTextView carAttrsText;
    /**
     * One Gson instance parses the profile, login and QR replies; it is created in onCreate,
     * before any event can arrive.
     */
    private Gson gson;
    private TextView collectCountText, browseCountText;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onResume() {
        super.onResume();

        // This registration pairs with the unregister in onPause, so replies that arrive while the
        // page is paused never reach this fragment. EventBus throws if the same subscriber
        // registers twice, so the two calls must stay balanced.
        EventBus.getDefault().register(this);

        // The login reply handler below writes this flag as true; when it is missing it reads as
        // false and the page shows as logged out.
        if(SharedPrefsUtil.getBooleanValue(activity, "isLogin", false)){
            loadUserInfo();
        }else{
            showLoggedOut();
        }
    }

    private void loadUserInfo(){
        // Raw JSON from the last successful profile reply, so the header fills at once, before the
        // network answers. An empty value means nothing has been cached yet, and binding is
        // skipped.
        String userInfo = SharedPrefsUtil.getValue(activity, "key_sell_user_info", "");
        if(!ValidateUtil.isEmpty(userInfo)){
            bindSellUserInfo(userInfo);
        }

        // The reply comes back later as a ResultEvent whose tag is this same URL, and
        // onEventMainThread matches on that string. Both requests send the stored login token.
        HttpRequest.postForJson(activity, "https://api.usedcar.example/muc/customer/android/v1/customer_profile/", "token", SharedPrefsUtil.getValue(activity, "login_token", ""));

        // Its reply only fills the browse and collection counts.
        HttpRequest.postForJson(activity, "https://api.usedcar.example/muc/customer/retail/android/v1/user_kanban/", "token", SharedPrefsUtil.getValue(activity, "login_token", ""));

    }

    /**
     * Resets the header and status area only. The count texts keep whatever they last showed.
     */
    private void showLoggedOut() {
        loginIcon.setVisibility(View.VISIBLE);
        phoneText.setText("登录/注册");
        phoneText.setTextColor(getResources().getColor(R.color.me_not_login_text));
        emptyHintText.setVisibility(View.VISIBLE);
        statusLayout.setVisibility(View.GONE);
        loginIcon.setVisibility(View.VISIBLE);
        loginIcon.setImageResource(R.drawable.me_unlogin_icon);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is cast straight to MainActivity, so a different host fails here with
        // ClassCastException.
        activity = (MainActivity) getActivity();

        gson = new Gson();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_mesell,container,false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        avatarImage = rootView.findViewById(R.id.avatarImage);
        phoneText = rootView.findViewById(R.id.phoneText);
        statusText = rootView.findViewById(R.id.statusText);
        emptyHintText = rootView.findViewById(R.id.emptyHintText);
        tipText = rootView.findViewById(R.id.tipText);
        statusLayout = rootView.findViewById(R.id.statusLayout);
        loginIcon = rootView.findViewById(R.id.loginIcon);

        //卖车状态四个按钮
        infoLayout = rootView.findViewById(R.id.infoLayout);
        logoImage = rootView.findViewById(R.id.logoImage);
        carAttrsText = rootView.findViewById(R.id.carAttrsText);
        keyLayout = rootView.findViewById(R.id.keyLayout);
        customLayout = rootView.findViewById(R.id.customLayout);
        browseLayout = rootView.findViewById(R.id.browseLayout);
        collectionLayout = rootView.findViewById(R.id.collectionLayout);
        browseCountText = rootView.findViewById(R.id.browseCountText);
        collectCountText = rootView.findViewById(R.id.collectCountText);

        //底部设置
        contractLayout = rootView.findViewById(R.id.contractLayout);
        messageLayout = rootView.findViewById(R.id.messageLayout);
        settingsLayout = rootView.findViewById(R.id.settingsLayout);
        carHistoryLayout = rootView.findViewById(R.id.carHistoryLayout);
        feedbackLayout = rootView.findViewById(R.id.feedbackLayout);

        infoLayout.setOnClickListener(this);
        contractLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        carHistoryLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);

        keyLayout.setOnClickListener(this);
        customLayout.setOnClickListener(this);
        browseLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);

        tipText.setVisibility(View.GONE);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Settings is the only target that opens without checking login.
        if(view.getId() == R.id.settingsLayout){
            Intent intent = new Intent();
            intent.setClass(activity, SystemSetActivity.class);
            startActivity(intent);
        }else{
            if (SharedPrefsUtil.getBooleanValue(activity, "isLogin", false)) {
                // One Intent is built per click, and each case sets its own target class before
                // starting it.
                Intent intent = new Intent();
                switch (view.getId()){
                    case R.id.carHistoryLayout:
                        //车辆信息
                        intent.setClass(activity, CarHistoryActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.messageLayout:
                        //我的消息
                        intent.setClass(activity, MessageActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.keyLayout:
                        //生成二维码
                        ProgressUtils.setProgress(activity, "请稍后...");
                        HttpRequest.post(activity, "https://api.usedcar.example/muc/development/v1/get_user_key/", "token", SharedPrefsUtil.getValue(activity, "login_token", ""), "ref_type", "android");
                        break;
                    case R.id.customLayout:
                        //联系客服
                        showQrDialog("custom", "");
                        break;
                    case R.id.browseLayout:
                        //浏览收藏
                        intent.setClass(activity, CollectionActivity.class);
                        // Browse and collection open the same activity; the "type" extra tells it
                        // which list to show.
                        intent.putExtra("type","browse");
                        startActivity(intent);
                        break;
                    case R.id.collectionLayout:
                        intent.setClass(activity, CollectionActivity.class);
                        intent.putExtra("type","collection");
                        startActivity(intent);
                        break;
                    case R.id.feedbackLayout:
                        //意见反馈
                        intent.setClass(activity, FeedbackActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.contractLayout:
                        //交易合同
                        intent.setClass(activity, DealContractActivity.class);
                        startActivity(intent);
                        break;
                }
            }else{
                // getActivity returns null once the fragment is detached, so the field can be null
                // if a click arrives that late.
                if(activity!=null){
                    activity.loginWithJg();
                }
            }
        }
        // Runs for every click, including logged-out ones and settings, so analytics sees each tap
        // once.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * MAIN delivery lets every branch touch views directly. The tag is the request URL, and the
     * result text "postError" marks a failed request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String json = event.getResult();

        if (tag.equals("https://api.usedcar.example/muc/customer/android/v1/customer_profile/")) {
            // Clears any progress dialog still showing and drops the shared static reference, so a
            // later setProgress does not find a stale dialog.
            if(ProgressUtils.progressDialog!=null && ProgressUtils.progressDialog.isShowing()){
                ProgressUtils.progressDialog.dismiss();
                ProgressUtils.progressDialog = null;
            }

            // On failure nothing changes: the cached profile and the current header stay as they
            // are.
            if(json.equals("postError")){

            }else{
                // The JSON is cached before binding, so the next onResume can show it immediately,
                // even offline.
                SharedPrefsUtil.putValue(activity, "key_sell_user_info", json);
                bindSellUserInfo(json);
            }
        } else if (tag.equals("https://api.carservice.example/muc/customer/android/v1/login/")) {
            if(json.equals("postError")){

            }else{
                CLoginData data = gson.fromJson(json, CLoginData.class);
                // The token has to be stored first, because the profile request below reads it
                // back from preferences.
                SharedPrefsUtil.putValue(activity, "isLogin", true);
                SharedPrefsUtil.putValue(activity, "login_token", data.getToken());
                SharedPrefsUtil.putValue(activity, "user_id", data.getId());
                SharedPrefsUtil.putValue(activity, "phone", data.getMobile());

                String manufacturer = GetVersionUtils.getDeviceBrand();
                // The push alias depends on the device brand. One brand family sets the mobile
                // number as its own push client's alias. A second family uses JPush when its EMUI
                // version is below 10 and otherwise asks the activity for a token. Every other
                // brand uses JPush.
                if (manufacturer.toLowerCase().contains("xiaomi") || manufacturer.toLowerCase().contains("redmi")) {
                    MiPushClient.setAlias(activity, data.getMobile(), null);
                } else if (manufacturer.toLowerCase().contains("huawei") || manufacturer.toLowerCase().contains("honor")) {
                    //华为
                    if (GetVersionUtils.getHWEMUI() < 10) {
                        JPushInterface.resumePush(activity);
                        // The JPush sequence number is characters 1 to 4 of the mobile number read
                        // as an int. For example, "13812345678" gives "3812", so the sequence is
                        // 3812. The number must be at least five digits long.
                        JPushInterface.setAlias(activity, Integer.parseInt(data.getMobile().substring(1,5)), data.getMobile());
                    } else {
                        activity.getToken();
                    }
                } else {
                    JPushInterface.resumePush(activity);
                    JPushInterface.setAlias(activity, Integer.parseInt(data.getMobile().substring(1,5)), data.getMobile());
                }

                // Only the profile is fetched right after login; the kanban counts refresh on the
                // next onResume.
                HttpRequest.postForJson(activity, "https://api.usedcar.example/muc/customer/android/v1/customer_profile/", "token", SharedPrefsUtil.getValue(activity, "login_token", ""));

                // Links the analytics user to the new login and records a phone-login event.
                SensorsUtils.setUserId(activity);
                SensorsUtils.setLogin(activity);
                SensorsUtils.setLoginEvent(data.getMobile(),"手机号",true,true, "");
            }
        } else if (tag.equals("https://api.usedcar.example/muc/development/v1/get_user_key/")) {
            // Unlike the profile branch, this one dismisses the dialog but leaves
            // ProgressUtils.progressDialog set.
            if(ProgressUtils.progressDialog!=null&&ProgressUtils.progressDialog.isShowing()){
                ProgressUtils.progressDialog.dismiss();
            }

            if(json.equals("postError")){
                UIUtils.showToast(activity, "生成失败");
            }else{
                // The user_key from the nested data object becomes the content of the QR code.
                QRData qrData = gson.fromJson(json, QRData.class);
                showQrDialog("me", qrData.getData().getUser_key());
            }
        } else if (tag.equals("https://api.usedcar.example/muc/customer/retail/android/v1/user_kanban/")) {
            if(json.equals("postError")){

            }else{
                String dataString = null;
                try {
                    // The "data" field is read as a string and parsed again as an object, so both
                    // an embedded object and a JSON-encoded string work. If parsing fails, the
                    // counts keep their previous text.
                    JSONObject object = new JSONObject(json);
                    dataString = object.getString("data");
                    JSONObject data = new JSONObject(dataString);
                    int collectCount = data.getInt("collect_num");
                    int browseCount = data.getInt("browsing_num");
                    // The empty-string prefix turns the int into text, so setText is not handed an
                    // int, which it would treat as a resource id.
                    collectCountText.setText(""+collectCount);
                    browseCountText.setText(""+browseCount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Called with cached JSON in loadUserInfo and with fresh JSON in the profile reply. It expects
     * both the user and the data objects to be present.
     */
    private void bindSellUserInfo(String json) {
        SellUserInfoData data = gson.fromJson(json, SellUserInfoData.class);
        loginIcon.setVisibility(View.GONE);
        phoneText.setText(data.getUser().getMobile());
        phoneText.setTextColor(getResources().getColor(R.color.me_login_text));
        // Glide shows the default portrait while loading and on error, so the avatar is never left
        // blank.
        Glide.with(activity).load(data.getUser().getAvatarUrl()).placeholder(R.drawable.icon_user_portrait).error(R.drawable.icon_user_portrait).into(avatarImage);


        if(!ValidateUtil.isEmpty(data.getData().getCar_attrs())) {
            carAttrsText.setText(data.getData().getCar_attrs());
        }else{
            carAttrsText.setText("请完善车型");
        }

        // A null status means there is no sale in progress: the empty hint shows and the status
        // row is hidden. Otherwise the row shows the car logo and a text chosen from the status.
        if (data.getData().getStatus() == null) {
            emptyHintText.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);
        } else {
            emptyHintText.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            Glide.with(activity).load(data.getData().getLogo_image()).placeholder(R.drawable.icon_car_logo_default).error(R.drawable.icon_car_logo_default).into(logoImage);

            switch (data.getData().getStatus()) {
                case "PUBLISH-1":
                    statusText.setText("竞价中");
                    statusText.setTextColor(activity.getResources().getColor(R.color.gray_900));
                    break;
                case "PUBLISH-2":
                    SpannableString spStr = new SpannableString("交易结束，选择洽谈车商");
                    // The span ranges split the text after its first five characters. For this
                    // 11-character string, 0..5 gets gray_900 and 5..11 gets gray_700.
                    spStr.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.gray_900)), 0, 5, 0);
                    spStr.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.gray_700)), 5, spStr.length(), 0);
                    statusText.setText(spStr);
                    break;
                case "DEAL":
                    statusText.setText("查看交车信息");
                    statusText.setTextColor(activity.getResources().getColor(R.color.gray_700));
                    break;
                case "CONFIRM":
                    // is_evaluation true shows the two-colour "awaiting evaluation" text, and
                    // false shows "evaluated" in one colour.
                    if (data.getData().isIs_evaluation()) {
                        SpannableString spStr2 = new SpannableString("交易成功,待评价");
                        spStr2.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.gray_900)), 0, 5, 0);
                        spStr2.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.gray_700)), 5, spStr2.length(), 0);
                        statusText.setText(spStr2);
                    } else {
                        statusText.setText("交易成功,已评价");
                        statusText.setTextColor(activity.getResources().getColor(R.color.gray_900));
                    }
                    break;
                case "FAIL":
                    statusText.setText("交易结束");
                    statusText.setTextColor(activity.getResources().getColor(R.color.gray_900));
                    break;
                case "DRAFT":
                    //审核状态
                    if (data.getData().getAudit_status() == 0) {
                        statusText.setText("完善车辆信息");
                        statusText.setTextColor(Color.parseColor("#FFA320"));
                    } else if (data.getData().getAudit_status() == 1) {
                        statusText.setText("审核中");
                        statusText.setTextColor(activity.getResources().getColor(R.color.gray_900));
                    } else if (data.getData().getAudit_status()==3) {
                        statusText.setText("审核未通过，重新提交资料");
                        statusText.setTextColor(activity.getResources().getColor(R.color.gray_900));
                    }
                    break;
                // An unknown status keeps the status row visible with the logo but leaves its text
                // unchanged.
                default:
                    break;
            }
        }
    }

    /**
     * With type "me", the result is encoded as a 700×700 black QR with the title hidden. Any other
     * type encodes a fixed text at 600×600 in the hex colour with the title shown.
     */
    private void showQrDialog(String type, String result){
        View view = View.inflate(activity,R.layout.dialog_qrcode_show,null);
        ImageView closeImage = view.findViewById(R.id.closeImage);
        ImageView qrImage = view.findViewById(R.id.qrImage);
        TextView titleText = view.findViewById(R.id.qrTitleText);
        if(type.equals("me")){
            titleText.setVisibility(View.GONE);
            Bitmap bitmap = ColorQRCodeWriter.encodeBitmap(result, 700, 700, Color.BLACK, Color.BLACK, Color.BLACK, true);
            qrImage.setImageBitmap(bitmap);
        }else{
            titleText.setVisibility(View.VISIBLE);
            Bitmap bitmap = ColorQRCodeWriter.encodeBitmap("321我是客服", 600, 600, Color.parseColor ("#FE5A2E"), Color.parseColor ("#FE5A2E"), Color.parseColor ("#FE5A2E"), true);
            qrImage.setImageBitmap(bitmap);
        }

        androidx.appcompat.app.AlertDialog dlg = new androidx.appcompat.app.AlertDialog.Builder(activity).create();
        dlg.setView(view);
        // show() must come before the window attributes are changed, or the dialog's window would
        // be sized again when it appears.
        dlg.show();

        Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dlg.getWindow().getAttributes();  // 获取对话框当前的参值
        // Width is 90% of the screen width; for example, a 1080-pixel-wide screen gives 972
        // pixels.
        p.width = (int)(d.getWidth() * 0.9);    //宽度为屏幕宽度的0.9
        dlg.getWindow().setAttributes(p);
        // ColorDrawable(0) is fully transparent, so only the inflated layout's own background
        // shows around the QR.
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        closeImage.setOnClickListener(v -> {
            dlg.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }
}
