/*
 * Shows a paged list of car records, filtered by a brand chosen on a separate screen and a city
 * delivered as an EventBus message. Every request goes through requestRecords, which posts the
 * current page, brand and city. Replies come back as a ResultEvent tagged with the URL and are
 * merged by handleHttpData. The page and loadingMore fields decide whether a reply replaces the
 * list or is appended to it. A new filter resets them to page 1 and false, while the load-more
 * footer increments page and sets loadingMore to true. A skeleton placeholder covers the list
 * until the first reply that replaces it.
 */
package com.elvarix.mdcar.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.google.gson.Gson;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.adapter.RecordAdapter;
import com.elvarix.mdcar.data.AddressData;
import com.elvarix.mdcar.data.SellDetailData;
import com.elvarix.mdcar.event.MsgEvent;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.sort.SortActivity;
import com.elvarix.mdcar.sort.SortCityActivity;
import com.elvarix.mdcar.utils.LogUtils;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RecordActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.backButton)
    private TextView backButton; //返回按钮
    @ViewInject(R.id.emptyView)
    private RelativeLayout emptyView; //空界面
    @ViewInject(R.id.recordList)
    private RecyclerView recordList; //历史记录列表
    @ViewInject(R.id.brandText)
    private TextView brandText; //品牌
    @ViewInject(R.id.cityText)
    private TextView cityText; //城市
    @ViewInject(R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout; //刷新布局
    @ViewInject(R.id.brandLayout)
    private LinearLayout brandLayout; //品牌布局
    @ViewInject(R.id.cityLayout)
    private LinearLayout cityLayout; //城市布局
    /**
     * brand and city stay null until the user picks one, and requestRecords passes them as they
     * are.
     */
    private String brand;
    private int brandId = -1; //品牌Id
    private String city;

    /**
     * Server page number, starting at 1 with 10 records per page. It is reset to 1 whenever the
     * brand or city changes.
     */
    private int page = 1;
    /**
     * True while the pending reply belongs to a load-more. It stays true after a load-more until a
     * filter change resets it. It decides whether the skeleton is hidden and whether
     * handleHttpData appends or replaces.
     */
    private boolean loadingMore = false;

    private Gson gson;
    private String token;
    private List<SellDetailData.DataBean> records;
    private RecordAdapter recordAdapter;
    private ArrayList<String> cityNames;
    private SkeletonScreen skeletonScreen;
    private List<AddressData.RegionsBean> regions;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //状态栏使用深色字体
        Window window = getWindow();
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);


        setContentView(R.layout.activity_record);
        x.view().inject(this);
        EventBus.getDefault().register(this);

        // Gson must exist before loadingAddressRecords and before the first reply, because both
        // parse JSON with it.
        gson = new Gson();


        token = SharedPrefsUtil.getValue(RecordActivity.this, "login_token", ""); //用户token

        //初始化界面
        initView();
        //初始化数据
        initData();
        //获取缓存地址
        loadingAddressRecords();

        //联网获取数据
        requestRecords();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //选择品牌回调
        if (requestCode == 1002 && resultCode == RESULT_OK){
            // A brand result restarts from page 1 with a replacing reply. 1002 is the request code
            // passed to startActivityForResult in onClick.
            loadingMore = false;
            page = 1;
            // requireNonNull throws right away if the result intent has no extras, instead of
            // failing later on getString.
            brand = Objects.requireNonNull(data.getExtras()).getString("brand");
            brandId = data.getExtras().getInt("brandId");
            LogUtils.e("brandId", brandId + "");
            brandText.setText(brand);


            //请求数据
            requestRecords();
        }
    }

    //初始化地址
    private void loadingAddressRecords() {
        cityNames = new ArrayList<>();

        //从本地获取地址

        String addressJson = SharedPrefsUtil.getValue(RecordActivity.this, "address_list", "");
        // Parsing is skipped when no address list is cached, which leaves cityNames empty.
        if (!ValidateUtil.isEmpty(addressJson)){
            parseCityNames(addressJson);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event){
        //收到网络请求结果
        String tag = event.getTag();
        String result = event.getResult();

        // Only replies to the list request are handled. The refresh footer is finished on both
        // success and failure, so it never stays spinning.
        if (tag.equals("https://api.carmarket.example/muc/customer/android/v1/deal_used_car_list/")){
            //无论请求成功与否都要结束刷新布局
            finishRefreshLayout();
            //骨架屏结束
            if (!loadingMore){
                // Called on every reply that replaces the list. On the first such reply it removes
                // the placeholder shown in initData.
                skeletonScreen.hide();
            }

            if (!result.equals("postError")) {
                //处理数据
                handleHttpData(result);

            } else {
                // A failed request closes this screen, and that includes a failed load-more.
                finish();
            }
        }
    }

    //处理网络数据
    private void handleHttpData(String result) {
        SellDetailData sellDetailData = gson.fromJson(result, SellDetailData.class);
        // The adapter receives the page together with loadingMore, so it can replace or append its
        // own data. records mirrors that list in this activity.
        recordAdapter.setNewData(sellDetailData.getData(), loadingMore);
        if (!loadingMore) {
            // On a replacing reply, records is replaced and the empty view is shown when the page
            // has no items. For example, a city with no records shows the empty view. Appended
            // pages never change the empty view.
            records = sellDetailData.getData();

            if (records.size() < 1){
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            List<SellDetailData.DataBean> userData = sellDetailData.getData();
            records.addAll(userData);
        }

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backButton:
                finish();
                break;

            case R.id.brandLayout:
                //跳转到选择品牌界面
                Intent sortIntent = new Intent(RecordActivity.this, SortActivity.class);
                // from tells the brand screen which caller opened it. Its reply arrives in
                // onActivityResult with request code 1002.
                sortIntent.putExtra("from","recordActivity");
                startActivityForResult(sortIntent, 1002);

                break;

            case R.id.cityLayout:
                // No activity result is awaited here. The city comes back through onMsgEvent as a
                // chooseCity message.
                startActivity(new Intent(RecordActivity.this, SortCityActivity.class));
                break;

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void requestRecords(){
        // Every call sends all filters: size 10, the current page, the brand and city names, and
        // is_random false. The reply is matched by this URL as its tag in onEventMainThread.
        HttpRequest.postForJson(RecordActivity.this, "https://api.carmarket.example/muc/customer/android/v1/deal_used_car_list/", "token", token, "size", 10, "page", page, "brand", brand, "region", city, "is_random", false);

    }

    //初始化数据
    private void initData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recordList.setLayoutManager(linearLayoutManager);
        recordAdapter = new RecordAdapter(this);
        recordList.setAdapter(recordAdapter);

        // Placeholder rows cover the list until the first reply, when onEventMainThread hides
        // them.
        skeletonScreen = Skeleton.bind(recordList)
                .adapter(recordAdapter)
                .load(R.layout.skeleton_item)
                .shimmer(false)
                .color(R.color.skeleton_color)
                .show();
    }

    //初始化界面
    private void initView() {
        backButton.setOnClickListener(this);
        brandLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);

        //设置刷新布局属性
        refreshLayout.setEnableRefresh(false);//禁用下拉刷新
        refreshLayout.setEnableLoadMore(true);//启用上拉加载
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Moves forward one page and marks the next reply as an append. For example, after
                // page 1 the footer asks for page 2, and that reply is added to the end of the
                // list.
                page++;
                loadingMore = true;
                //联网获取数据
                requestRecords();
            }
        });
    }

    public void finishRefreshLayout() {
        // Ends whichever state is active, checking refresh first. When neither is active it does
        // nothing.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }else if (refreshLayout.isLoading()){
            refreshLayout.finishLoadMore();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent){
        String tag = msgEvent.getTag();
        Object msg = msgEvent.getMsg();

        // A chooseCity message carries the city name as a String. The cast throws for any other
        // type.
        if (tag.equals("chooseCity")){
            
            String city = (String) msg;
            cityText.setText(city);
            
            this.city = city;

            // As with a brand change, a new city restarts at page 1 and the reply replaces the
            // list.
            loadingMore = false;
            page = 1;
            //联网获取数据
            requestRecords();

        }
    }

    //解析缓存的地址数据，提取城市名
    private void parseCityNames(String result) {
        // Expects the cached address JSON to contain a regions array. Each region adds its
        // city_name, in the order given, after the list is cleared.
        AddressData addressData = gson.fromJson(result, AddressData.class);
        regions = addressData.getRegions();
        cityNames.clear();
        for (int i = 0; i < regions.size(); i++) {
            cityNames.add(regions.get(i).getCity_name());
        }
    }
}
