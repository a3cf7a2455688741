/*
 * Shows a home screen listing one company's cars in a pull-to-refresh list under a collapsing app
 * bar, with an image banner and a custom sliding indicator. Requests go out through HttpRequest,
 * and each answer comes back as a ResultEvent on the EventBus, tagged with the request URL.
 * onEventMainThread sends each answer to a parser that fills the adapters and fields. Fields such
 * as page, loadingMore, collectPosition and city must be set before a request is sent, because the
 * reply handler reads them later. Replies are dropped unless the fragment is resumed, and the
 * login flag and certification status kept in SharedPreferences decide whether search, detail and
 * collection actions go ahead.
 */
package com.elvarix.mdcar.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import cn.jpush.android.api.JPushInterface;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.activity.CarDetailActivity;
import com.elvarix.mdcar.activity.CertificationActivity;
import com.elvarix.mdcar.activity.CertificationAuditActivity;
import com.elvarix.mdcar.activity.DealerDetailActivity;
import com.elvarix.mdcar.activity.MainActivity;
import com.elvarix.mdcar.activity.SearchActivity;
import com.elvarix.mdcar.adapter.BannersAdapter;
import com.elvarix.mdcar.adapter.CarListAdapter;
import com.elvarix.mdcar.adapter.CarListDealerAdapter;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.callback.CollectionClickListener;
import com.elvarix.mdcar.data.AddressData;
import com.elvarix.mdcar.data.DealerDetailData;
import com.elvarix.mdcar.data.HomeBannerData;
import com.elvarix.mdcar.data.HomeCarData;
import com.elvarix.mdcar.data.LoginData;
import com.elvarix.mdcar.data.UserInfoData;
import com.elvarix.mdcar.event.MsgEvent;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.DensityUtils;
import com.elvarix.mdcar.utils.GetVersionUtils;
import com.elvarix.mdcar.utils.ProgressUtils;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.SpacesItemDecoration;
import com.elvarix.mdcar.utils.UIUtils;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnPageChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for the header views, and as the item and collection listener for
 * the dealer adapter.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, CollectionClickListener, ItemClickListener {
    /**
     * Set by casting the host in onCreate, so the host must be a MainActivity or onCreate throws
     * ClassCastException.
     */
    private MainActivity activity;
    private Gson gson;
    /**
     * Filled only by showCityList.
     */
    private List<AddressData.RegionsBean> regions;//地址列表
    /**
     * Created in requestBanner, which runs from initRecyclerView; showCityList clears and refills
     * it, so it must exist before a city list reply arrives.
     */
    private ArrayList<String> cityNames;//城市名称列表
    /**
     * Replaced on a fresh page and appended to on load more; onMsgEvent matches car ids and
     * removes rows by index in this list.
     */
    private List<HomeCarData.DataBean> cars;//车列表
    private CarListAdapter carAdapter;//车辆 adapter
    private CarListDealerAdapter dealerAdapter;//车商车辆 adapter
    /**
     * Row of the last collection toggle; the reply handler updates this row, so a second toggle
     * made before the first reply arrives overwrites it.
     */
    private int collectPosition = 0;//收藏 position
    /**
     * Sent as the page parameter; refresh and resume set it back to 1, and load more increments
     * it.
     */
    private int page = 1;//页码
    /**
     * Tells the list reply handlers whether to append the new page or replace the list.
     */
    private boolean loadingMore = false;//是否为加载更多
    //设置banner
    private Banner banner;
    private List<HomeBannerData.DataBean> banners;
    private List<String> bannerUrls;
    private LinearLayout indicatorLayout;
    private View indicatorCursor;
    /**
     * Pixel distance between the left edges of two neighbouring indicator bars, measured after
     * layout; it stays 0 until the first layout pass.
     */
    private int dotSpacing;

    private String city;//城市
    private TextView cityText;//显示城市
    private RecyclerView recyclerView;
    /**
     * True between onResume and onPause; it gates both result handling and status bar recolouring.
     */
    private boolean resumed;
    private boolean loggedIn;//是否登录
    UserInfoData userInfo;
    private SmartRefreshLayout refreshLayout;
    private View rootView;
    private AppBarLayout appBarLayout;
    /**
     * Starts empty so the size check in onItemClick works before the first reply arrives.
     */
    private List<DealerDetailData.DataBean> dealers = new ArrayList<>();

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initViews() {
        indicatorLayout = rootView.findViewById(R.id.ll_indicator4);
        indicatorCursor = rootView.findViewById(R.id.v_indicator_cursor4);
        cityText = rootView.findViewById(R.id.tv_city_home);
        refreshLayout = rootView.findViewById(R.id.mSpringView_home);
        recyclerView = rootView.findViewById(R.id.rv_car_list_home);
        banner = rootView.findViewById(R.id.banner_home);
        appBarLayout = rootView.findViewById(R.id.appB_frag_home);
        cityText.setOnClickListener(this);
        rootView.findViewById(R.id.rl_search_main_home).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Search needs the stored login flag, and without it the host is asked to log in. The city
        // label opens the dealer detail screen for the same company id that requestCarList
        // queries.
        switch (v.getId()) {
            case R.id.rl_search_main_home:
                if (SharedPrefsUtil.getBooleanValue(activity, "isLogin", false)) {
                    //点击首页-搜索按钮
                    MobclickAgent.onEvent(activity, "b_idx_search_click");
                    Intent searchIntent = new Intent(activity, SearchActivity.class);
                    // city stays null until a city list or profile reply sets it.
                    searchIntent.putExtra("address", city);
                    startActivity(searchIntent);
                } else {
                    if (activity != null) {
                        activity.loginWithJg();
                    }
                }
                break;
            case R.id.tv_city_home:
                Intent intent = new Intent(activity, DealerDetailActivity.class);
                intent.putExtra("company_id", 74);
                activity.startActivity(intent);
                break;
        }
    }


    //收藏 和取消收藏
    @Override
    public void onCollectionClick(int position, int carId, boolean isCollected) {
        if (SharedPrefsUtil.getBooleanValue(activity, "isLogin", false)) {
            // Parses the stored profile JSON on every click and reads the nested cust.company_info
            // status.
            userInfo = gson.fromJson(SharedPrefsUtil.getValue(activity, "user_info", ""), UserInfoData.class);
            int status = userInfo.getCust().getCompany_info().getStatus();
            if (status == 1) {
                //已通过
                collectPosition = position;
                String token = SharedPrefsUtil.getValue(activity, "login_token", "");
                Map<String, String> map = new HashMap<>();
                // isCollected is the current state, so true sends a cancel request and false sends
                // an add request.
                if (isCollected) {
                    HttpRequest.post(activity, "https://api.usedcar.example/muc/cardealers_android/v1/cancel_collection/", "token", token, "used_car_id", carId);//取消收藏
                    map.put("type", "cancel_collection");
                } else {
                    HttpRequest.post(activity, "https://api.usedcar.example/muc/cardealers_android/v1/add_collection/", "token", token, "used_car_id", carId);//添加收藏
                    map.put("type", "add_collection");
                }
                // The analytics map records which of the two actions was taken.
                MobclickAgent.onEvent(activity, "b_idx_collect_click", map);
            } else if (status == 0) {
                Intent intent = new Intent(activity, CertificationAuditActivity.class);
                startActivity(intent);
            } else if (status == -1) {
                Intent intent = new Intent(activity, CertificationActivity.class);
                startActivity(intent);
            }
        } else {
            activity.loginWithJg();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        EventBus.getDefault().register(this);
        // Created here so it exists before any click or event handler parses JSON.
        gson = new Gson();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Order matters: initViews assigns the view fields that initRecyclerView reads.
        rootView = inflater.inflate(R.layout.fragment_car_home, container, false);
        initViews();
        initRecyclerView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //EventBus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        if (resumed) {
            switch (tag) {
                case "https://api.carapp.example/muc/cardealers_android/v1/login/":
                    // A successful login stores the token, user id and phone, registers a push
                    // alias chosen by device brand, and then fetches the profile.
                    if (!result.equals("postError")) {
                        //获取到的结果token
                        final LoginData data = gson.fromJson(result, LoginData.class);
                        //保存个人信息
                        SharedPrefsUtil.putValue(activity, "isLogin", true);
                        SharedPrefsUtil.putValue(activity, "login_token", data.getToken());
                        SharedPrefsUtil.putValue(activity, "user_id", data.getCust().getId());
                        SharedPrefsUtil.putValue(activity, "phone", data.getCust().getMobile());
                        String devices = GetVersionUtils.getDeviceBrand();
                        // The brand is lower-cased before matching; the first brand group uses
                        // MiPush, the second hands off to activity.getToken when the EMUI version
                        // is 10 or higher, and all others fall back to JPush.
                        if (devices.toLowerCase().contains("xiaomi") || devices.toLowerCase().contains("redmi")) {
                            MiPushClient.setAlias(activity, data.getMobile(), null);
                        } else if (devices.toLowerCase().contains("huawei") || devices.toLowerCase().contains("honor")) {
                            if (GetVersionUtils.getHWEMUI() >= 10) {
                                activity.getToken();
                            } else {
                                JPushInterface.resumePush(activity);
                                // The JPush sequence number is digits 1 to 4 of the mobile number
                                // parsed as an int, for example "13812345678" gives 3812; a
                                // non-digit there throws NumberFormatException.
                                JPushInterface.setAlias(activity, Integer.parseInt(data.getCust().getMobile().substring(1, 5)), data.getCust().getMobile());
                            }
                        } else {
                            JPushInterface.resumePush(activity);
                            JPushInterface.setAlias(activity, Integer.parseInt(data.getCust().getMobile().substring(1, 5)), data.getCust().getMobile());
                        }
                        // The profile reply goes to showUserInfo, which sets the city and reloads
                        // the car list.
                        requestProfile();
                    }
                    break;
                case "https://api.usedcar.example/muc/cardealers_android/v1/cancel_collection/"://取消收藏
                    if (!result.equals("postError")) {
                        UIUtils.showToast(activity, "取消收藏成功");
                        // Success confirms the new state, and failure puts the row back to its
                        // state before the toggle, so a failed cancel restores add_collection.
                        dealerAdapter.notifyColl(collectPosition, "cancel_collection");
                    } else {
                        dealerAdapter.notifyColl(collectPosition, "add_collection");
                    }
                    break;
                case "https://api.usedcar.example/muc/cardealers_android/v1/add_collection/"://添加收藏
                    if (!result.equals("postError")) {
                        dealerAdapter.notifyColl(collectPosition, "add_collection");
                        UIUtils.showToast(activity, "收藏成功");
                    } else {
                        dealerAdapter.notifyColl(collectPosition, "cancel_collection");
                    }
                    break;
                case "https://api.usedcar.example/muc/cardealers_android/v2/used_car_list/":
                    // Dismisses the shared static progress dialog and nulls it so later checks see
                    // no dialog.
                    if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                        ProgressUtils.progressDialog.dismiss();
                        ProgressUtils.progressDialog = null;
                    }
                    // Called before the result is checked, so the refresh or load spinner stops
                    // even when the request failed.
                    stopRefreshing();
                    if (!result.equals("postError")) {
                        showCarList(result);
                    }
                    break;
                // This is the list that requestCarList asks for; its replies fill the dealer
                // adapter through showDealers.
                case "https://api.usedcar.example/muc/cardealers/b2b/android/company_car_list/":
                    if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                        ProgressUtils.progressDialog.dismiss();
                        ProgressUtils.progressDialog = null;
                    }
                    stopRefreshing();
                    if (!result.equals("postError")) {
                        showDealers(result);
                    }
                    break;
                case "https://api.usedcar.example/muc/customer/v1/get_location/":
                    if (!result.equals("postError")) {
                        // Parses only when the reply differs from the cached copy, so an identical
                        // reply neither updates the city nor reloads the cars.
                        if (!result.equals(SharedPrefsUtil.getValue(activity, "address_list", ""))) {
                            SharedPrefsUtil.putValue(activity, "address_list", result);
                            showCityList(result);
                        }
                    }
                    break;
                case "https://api.usedcar.example/muc/customer/v1/get_banner/":
                    if (!result.equals("postError")) {
                        // Cached so that requestBanner can show it at once the next time.
                        SharedPrefsUtil.putValue(activity, "home_banner", result);
                        showBanners(result);
                    }
                    break;
                case "https://api.usedcar.example/muc/cardealers_android/v1/profile/":
                    if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                        ProgressUtils.progressDialog.dismiss();
                        ProgressUtils.progressDialog = null;
                    }
                    if (!result.equals("postError")) {
                        SharedPrefsUtil.putValue(activity, "user_info", result);
                        showUserInfo(result);
                    } else {
                        // On failure, falls back to the cached profile so the city label and car
                        // list still refresh.
                        String savedInfo = SharedPrefsUtil.getValue(activity, "user_info", "");
                        if (!ValidateUtil.isEmpty(savedInfo)) {
                            showUserInfo(savedInfo);
                        }
                    }
                    break;
            }
        }
    }


    //车辆 item点击监听
    @Override
    public void onItemClick(int position) {
        //首先判断是否登录
        if (SharedPrefsUtil.getBooleanValue(activity, "isLogin", false)) {
            userInfo = gson.fromJson(SharedPrefsUtil.getValue(activity, "user_info", ""), UserInfoData.class);
            int status = userInfo.getCust().getCompany_info().getStatus();
            if (status == 1) {
                Map<String, String> map = new HashMap<>();
                Intent intent = new Intent(activity, CarDetailActivity.class);
                if (position < dealers.size()) {
                    intent.putExtra("car_id", dealers.get(position).getId());
                    intent.putExtra("position", position);
                    map.put("car_id", dealers.get(position).getId() + "");
                } else {
                    intent.putExtra("car_id", dealers.get(0).getId());
                    intent.putExtra("position", 0);
                    map.put("car_id", dealers.get(0).getId() + "");
                }
                // Tells the detail screen which kind of listing it shows.
                intent.putExtra("type", "dealing");
                startActivity(intent);
                //点击首页车辆详情
                MobclickAgent.onEvent(activity, "b_idx_cardetail_click", map);
            } else if (status == 0) {
                Intent intent = new Intent(activity, CertificationAuditActivity.class);
                startActivity(intent);
            } else if (status == -1) {
                Intent intent = new Intent(activity, CertificationActivity.class);
                startActivity(intent);
            }
        } else {
            if (activity != null) {
                activity.loginWithJg();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        Object msg = event.getMsg();
        String tag = event.getTag();
        if (tag.equals("add_collection") || tag.equals("cancel_collection")) {
            // Here msg is already a row position, so no search is needed.
            carAdapter.notifyColl2((int) msg, tag);
        } else if (tag.equals("cancelAllCollection")) {
            for (int i = 0; i < cars.size(); i++) {
                // msg is a String id, parsed on every pass and compared with each car id; every
                // matching row is updated.
                if (Integer.parseInt((String) msg) == cars.get(i).getId()) {
                    carAdapter.notifyColl2(i, tag);
                }
            }
        } else if (tag.equals("add_collection2") || tag.equals("cancel_collection2")) {
            for (int i = 0; i < cars.size(); i++) {
                if ((int) msg == cars.get(i).getId()) {
                    carAdapter.notifyColl2(i, tag);
                }
            }
        } else if (tag.equals("remove_car")) {
            // intValue() selects remove(int index) rather than remove(Object), so the car is
            // removed by position.
            cars.remove(((Integer) msg).intValue());
            carAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        loggedIn = SharedPrefsUtil.getBooleanValue(activity, "isLogin", false);
        if (loggedIn) {
            page = 1;
            loadingMore = false;
            requestCarList();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            //统计页面
            JAnalyticsInterface.onPageStart(activity, HomeFragment.class.getCanonicalName());
        } else {
            //统计页面
            JAnalyticsInterface.onPageEnd(activity, HomeFragment.class.getCanonicalName());
        }
    }

    /**
     * The reply is handled in the profile case of onEventMainThread.
     */
    private void requestProfile() {
        HttpRequest.post(activity, "https://api.usedcar.example/muc/cardealers_android/v1/profile/", "token", SharedPrefsUtil.getValue(activity, "login_token", ""));
    }

    /**
     * Shows the cached banner first so it isn't blank while the network request runs, then asks
     * for fresh data.
     */
    private void requestBanner() {
        cityNames = new ArrayList<>();
        //显示缓存内容
        String banners = SharedPrefsUtil.getValue(activity, "home_banner", "");
        if (!ValidateUtil.isEmpty(banners)) {
            showBanners(banners);
        }
        HttpRequest.post(activity, "https://api.usedcar.example/muc/customer/v1/get_banner/", "app_name", "小美二手车-安卓");
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initRecyclerView() {
        if (banners == null) {
            requestBanner();
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacesItemDecoration(6));
        dealerAdapter = new CarListDealerAdapter(activity);
        recyclerView.setAdapter(dealerAdapter);
        dealerAdapter.setOnRecItemClickListener(this);
        dealerAdapter.setCollectionListener(this);

        //下拉刷新上拉加载
        refreshLayout.setRefreshHeader(new ClassicsHeader(activity));
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        // Resets to page 1 and clears loadingMore so the reply replaces the list.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                loadingMore = false;
                requestCarList();
            }
        });
        // Increments page before sending, so page 1 becomes 2 and page 2 is requested; loadingMore
        // makes the reply append.
        refreshLayout.setOnLoadMoreListener(layout -> {
            page++;
            loadingMore = true;
            requestCarList();
        });

        // Switches the status bar colour at 4/5 of the collapse range using integer maths: with a
        // range of 250 the threshold is 200, so an offset of -200 gives brown and -150 gives the
        // primary colour. An offset of 0, fully expanded, leaves the colour as it was.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (resumed) {
                    if (verticalOffset != 0) {
                        //折叠超过4/5时切换状态栏颜色
                        if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() * 4 / 5) {
                            activity.getWindow().setStatusBarColor(getResources().getColor(R.color.brown));
                        } else if (Math.abs(verticalOffset) < appBarLayout.getTotalScrollRange() * 4 / 5) {
                            activity.getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the city names from the regions, and city becomes the server default or, when that is
     * empty, the first name, which needs at least one region.
     */
    private void showCityList(String json) {
        AddressData addressList = gson.fromJson(json, AddressData.class);
        regions = addressList.getRegions();
        cityNames.clear();
        for (int i = 0; i < regions.size(); i++) {
            cityNames.add(regions.get(i).getCity_name());
        }

        city = addressList.getDefaultX();
        if (ValidateUtil.isEmpty(city)) {
            city = cityNames.get(0);
        }
        cityText.setText(city);
        // When logged in, the profile reply loads the list; otherwise the list is loaded directly
        // from page 1.
        loggedIn = SharedPrefsUtil.getBooleanValue(activity, "isLogin", false);
        if (loggedIn) {
            requestProfile();
        } else {
            page = 1;
            loadingMore = false;
            requestCarList();
        }
    }

    /**
     * The adapter receives the certification status from the cached profile, or 0 when no profile
     * is stored.
     */
    private void showCarList(String json) {
        HomeCarData carList = gson.fromJson(json, HomeCarData.class);
        loggedIn = SharedPrefsUtil.getBooleanValue(activity, "isLogin", false);
        userInfo = gson.fromJson(SharedPrefsUtil.getValue(activity, "user_info", ""), UserInfoData.class);
        carAdapter.setNewData(carList, loadingMore, loggedIn, userInfo != null ? userInfo.getCust().getCompany_info().getStatus() : 0);
        if (loadingMore) {
            cars.addAll(carList.getData());
        } else {
            cars = carList.getData();
        }
    }

    private void showBanners(String json) {
        banners = gson.fromJson(json, HomeBannerData.class).getData();
        if (banners != null) {
            setupBanner(banners);
        }
    }

    /**
     * Always passes logged-in true and status 1 to the adapter. It appends on load more and
     * otherwise swaps in the new list, so dealers matches the rows onItemClick indexes.
     */
    public void showDealers(String json) {
        DealerDetailData dealerDetailData = gson.fromJson(json, DealerDetailData.class);
        dealerAdapter.setNewData(dealerDetailData, loadingMore, true, 1);
        if (loadingMore) {
            dealers.addAll(dealerDetailData.getData());
        } else {
            dealers = dealerDetailData.getData();
        }
    }

    //解析用户信息并刷新车辆列表
    private void showUserInfo(String json) {
        // A non-empty region in the profile overrides city; otherwise the city from the city list
        // is kept. The car list is then reloaded from page 1.
        userInfo = gson.fromJson(json, UserInfoData.class);
        if (!ValidateUtil.isEmpty(userInfo.getCust().getRegion())) {
            city = userInfo.getCust().getRegion();
        }
        cityText.setText(city);
        page = 1;
        loadingMore = false;
        requestCarList();
    }

    /**
     * Collects the banner image URLs, builds one grey bar per item, measures the bar spacing after
     * layout and moves a cursor view on each page change.
     */
    private void setupBanner(List<HomeBannerData.DataBean> items) {
        bannerUrls = new ArrayList<>();
        bannerUrls.clear();
        for (int i = 0; i < items.size(); i++) {
            bannerUrls.add(items.get(i).getBanner_url());
        }
        indicatorLayout.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            View view = new View(activity);
            // Each bar's id is its index.
            view.setId(i);
            view.setBackgroundResource(R.drawable.rectangle_shape_h_light_gray);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    DensityUtils.dpTopx(activity, 13), DensityUtils.dpTopx(activity, 3));//单位dp
            view.setLayoutParams(params);
            // Every bar but the first gets a 3 dp left margin, so three items lay out as 13, 3,
            // 13, 3, 13 dp.
            if (i > 0) {
                params.leftMargin = DensityUtils.dpTopx(activity, 3);//单位dp
            }
            indicatorLayout.addView(view);
        }
        ViewTreeObserver observer = indicatorLayout.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the spacing is measured once per setupBanner
                // call.
                indicatorLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (items.size() > 1) {
                    // The spacing is bar width plus margin, 16 dp in pixels. With a single item
                    // the 3 dp fallback is used, and the cursor stays at position 0 anyway.
                    dotSpacing = indicatorLayout.getChildAt(1).getLeft() - indicatorLayout.getChildAt(0).getLeft();
                } else {
                    dotSpacing = DensityUtils.dpTopx(activity, 3);//单位dp
                }
            }
        });
        // Binds the banner to the activity lifecycle and feeds it the items through
        // BannersAdapter.
        banner.addBannerLifecycleObserver(activity)//添加生命周期观察者
                .setAdapter(new BannersAdapter(activity, items))
                .setIndicator(new CircleIndicator(activity), false);
        banner.addOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // For example, page 2 with a 48 px spacing moves the cursor to a left margin of
                // 96. Before layout dotSpacing is 0, so the cursor stays at the left. The cursor's
                // parent must be a RelativeLayout for the cast to succeed.
                int leftMargin = position * dotSpacing;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicatorCursor.getLayoutParams();
                params.leftMargin = leftMargin;
                indicatorCursor.setLayoutParams(params);
            }
        });
    }

    private void requestCarList() {
        // Asks for 10 cars per page of one fixed company, using the stored token; the reply
        // arrives under the company car list tag and goes to showDealers.
        HttpRequest.postForJson(activity, "https://api.usedcar.example/muc/cardealers/b2b/android/company_car_list/", "token", SharedPrefsUtil.getValue(activity, "login_token", ""),
                "company_id", 74, "page", page, "size", 10);
    }


    public void stopRefreshing() {
        // Finishes whichever gesture is active, checking refresh before load more.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
    }
}
