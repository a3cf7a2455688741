/*
 * Lists the user's own used cars ten at a time, showing a skeleton placeholder on first load and
 * loading more pages at the bottom. Every onStart resets to page 1 and reloads, so the list is
 * refreshed each time the screen comes back into view, while load-more increments page and sets
 * loadingMore. Both requests are answered as ResultEvent on the main thread: the response either
 * replaces carList or is appended to it, and a failed load-more page is rolled back. Tapping an
 * item opens the draft editor or the published-car detail depending on its status.
 */
package com.elvarix.mdcar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.RecyclerViewSkeletonScreen;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.google.gson.Gson;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.adapter.CarHistoryAdapter;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.data.CarHistoryData;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CarHistoryActivity extends BaseActivity implements ItemClickListener {

    @ViewInject(R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;

    @ViewInject(R.id.title_back_text)
    private TextView titleText;

    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;

    @ViewInject(R.id.empty_layout)
    private RelativeLayout emptyLayout;

    /**
     * Recorded in onStart before each reload; it is used only when the reloaded list turns out
     * empty.
     */
    private int firstVisiblePosition = 0;
    /**
     * Server page number starting at 1; advanced before each load-more request and rolled back if
     * that request fails.
     */
    private int page = 1;
    /**
     * True while the pending response belongs to a load-more; onStart clears it so the next
     * response replaces the list.
     */
    private boolean loadingMore = false;

    private String token;

    private SkeletonScreen skeletonScreen;
    private Gson gson;
    /**
     * Null until the first successful response, and also serves as the first-load marker for
     * hiding the skeleton.
     */
    private List<CarHistoryData.DataBean> carList;
    private LinearLayoutManager layoutManager;
    private CarHistoryAdapter adapter;


    /**
     * The adapter must be attached before the skeleton binds to it; the item layout fills the
     * placeholder rows until the skeleton is hidden.
     */
    private void initData() {
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CarHistoryAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);
        RecyclerViewSkeletonScreen.Builder builder = Skeleton.bind(recyclerView);
        builder.adapter(adapter);
        builder.load(R.layout.adapter_car_history_item);
        builder.shimmer(false);
        builder.color(R.color.skeleton_highlight_color);
        skeletonScreen = builder.show();
    }

    private void initView() {
        titleText.setText("我的车");
        titleText.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Pull-to-refresh is off; the list is reloaded in onStart instead.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // After pages 1 and 2 have loaded, this pull requests page 3.
        refreshLayout.setOnLoadMoreListener(layout -> {
            //底部刷新
            page++;
            loadingMore = true;
            HttpRequest.postForJson(this, "https://api.usedcars.example/muc/customer/android/v1/customer_used_car_list/", "token", token, "size", 10, "page", page);
        });
    }



    /**
     * Stops whichever indicator is running; called on every list response, success or failure.
     */
    public void finishRefreshLayout() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_car_history);
        x.view().inject(this);
        EventBus.getDefault().register(this);
        gson = new Gson();
        token = SharedPrefsUtil.getValue(this, "login_token", "");
        initView();
        initData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        if (tag.equals("https://api.usedcars.example/muc/customer/android/v1/customer_used_car_list/")) {
            finishRefreshLayout();
            // The skeleton is hidden only while no list has been stored yet.
            if(carList==null){
                skeletonScreen.hide();
            }
            // A failure leaves carList untouched. If page 3 fails, page drops back to 2, and the
            // next pull asks for 3 again.
            if (!result.equals("postError")) {
                CarHistoryData carHistoryData = gson.fromJson(result, CarHistoryData.class);
                // The adapter receives the loadingMore flag together with the new data.
                adapter.setNewData(carHistoryData, loadingMore);
                // A fresh load replaces carList and a load-more appends to it, keeping its
                // positions in step with the adapter for onItemClick.
                if (!loadingMore || carList == null) {
                    carList = carHistoryData.getData();
                    if (carList.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                        recyclerView.scrollToPosition(firstVisiblePosition);
                    }
                } else {
                    carList.addAll(carHistoryData.getData());
                }
            } else if (loadingMore || carList == null) {
                //失败的页下次加载更多时重新获取
                page--;
            }
        }
    }

    /**
     * carList must already hold the tapped position. Status "DRAFT" opens PublishCarActivity with
     * the car id; any other status opens PublishCarDetailActivity.
     */
    @Override
    public void onItemClick(int position) {
        if(carList.get(position).getStatus().equals("DRAFT")){
            Intent intent =new Intent(this, PublishCarActivity.class);
            intent.putExtra("car_id",carList.get(position).getId());
            startActivity(intent);
        }else{
            Intent intent =new Intent(this, PublishCarDetailActivity.class);
            intent.putExtra("car_id",carList.get(position).getId());
            startActivity(intent);
        }
    }

    /**
     * Also runs on first display, after onCreate has built layoutManager, so the first list
     * request is sent from here rather than from onCreate.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (layoutManager != null) {
            firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        }
        //重新加载从第一页开始
        page = 1;
        loadingMore = false;
        HttpRequest.postForJson(this, "https://api.usedcars.example/muc/customer/android/v1/customer_used_car_list/", "token", token, "page", page, "size", 10);

    }
}
