/*
 * Shows a paged list of account records, ten per page. The "list_type" extra chooses the list and
 * the title. initData shows the first page cached under "money_detail" behind a skeleton, then
 * requests page 1. Each load-more gesture increments page and sets loadingMore, so later responses
 * are appended instead of replacing the list. The records list mirrors the adapter's content so
 * that onItemClick can map a position to a record id.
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
import com.elvarix.mdcar.adapter.MoneyDetailAdapter;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.data.MoneyDetailData;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.LogUtils;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.ValidateUtil;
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

public class MoneyDetailActivity extends BaseActivity implements ItemClickListener {

    @ViewInject(R.id.back_button)
    private TextView backButton;
    @ViewInject(R.id.title_text)
    private TextView titleText;
    @ViewInject(R.id.refresh_layout)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;
    @ViewInject(R.id.empty_layout)
    private RelativeLayout emptyLayout;

    private SkeletonScreen skeletonScreen;
    private Gson gson;
    private MoneyDetailAdapter adapter;
    /**
     * This is a 1-based page number sent with each request. After the first load-more it is 2.
     */
    private int page = 1;
    private String loginToken;
    /**
     * Replaced on a first-page response and appended to on later pages. onItemClick indexes into
     * it by adapter position.
     */
    private List<MoneyDetailData.DataBean> records;
    private String listType;
    /**
     * Once the first load-more sets this, the shown code never clears it, so every later response
     * is treated as an append.
     */
    private boolean loadingMore = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_money_detail);
        x.view().inject(this);
        EventBus.getDefault().register(this);
        gson = new Gson();
        loginToken = SharedPrefsUtil.getValue(this, "login_token", "");
        listType = getIntent().getStringExtra("list_type");
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The load-more footer is stopped on every matching response. The skeleton is hidden only for
     * first-page responses, and a "postError" closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        if (tag.equals("https://api.cardealer.example/muc/cardealers/android/v2/cust_account_records/")) {
            finishRefreshLayout();
            if (!loadingMore){
                skeletonScreen.hide();
            }
            if (!result.equals("postError")) {
                showRecords(result);
            } else {
                finish();
            }
        }
    }

    /**
     * The loadingMore flag tells the adapter whether to replace or append. Only a first page is
     * cached, and only a first page decides whether the empty view shows (it shows when there are
     * no records).
     */
    private void showRecords(String result) {
        MoneyDetailData detailData = gson.fromJson(result, MoneyDetailData.class);
        adapter.setNewData(detailData, loadingMore);
        if (!loadingMore) {
            SharedPrefsUtil.putValue(this, "money_detail", result);
            records = detailData.getData();
            if (records.size() < 1) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
        } else {
            List<MoneyDetailData.DataBean> dataBeans = detailData.getData();
            records.addAll(dataBeans);
        }
    }

    private void initData() {
        //布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is created here, before the skeleton, because the skeleton builder wraps it
        // and shows its placeholder rows until hide is called.
        adapter = new MoneyDetailAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);

        RecyclerViewSkeletonScreen.Builder builder = Skeleton.bind(recyclerView);
        builder.adapter(adapter);
        builder.load(R.layout.activity_money_detail_skeleton);
        builder.shimmer(false);
        builder.color(R.color.text_color_bbbbbb);
        skeletonScreen = builder.show();

        // Cached data is rendered into the real adapter while the skeleton still covers it, and
        // the network request that follows replaces it.
        String money = SharedPrefsUtil.getValue(this, "money_detail", "");
        if (!ValidateUtil.isEmpty(money)) {
            showRecords(money);
        }
        HttpRequest.post(this, "https://api.cardealer.example/muc/cardealers/android/v2/cust_account_records/", "token",
                loginToken, "size", "10", "page", page + "", "list_type", listType);
    }

    private void initView() {
        backButton.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Only "0" and "1" set a title; any other value keeps the layout's title text.
        if (!ValidateUtil.isEmpty(listType)) {
            if (listType.equals("0")) {
                titleText.setText("交易明细");
            } else if (listType.equals("1")) {
                titleText.setText("定金明细");
            }
        }

        // Pull-to-refresh is off, so only the load-more footer triggers requests. The listener
        // increments page and sets loadingMore before posting, so the handler can tell the reply
        // is an additional page.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnLoadMoreListener(layout -> {
            page++;
            loadingMore = true;
            LogUtils.e("page", page + "");
            HttpRequest.post(this, "https://api.cardealer.example/muc/cardealers/android/v2/cust_account_records/", "token",
                    loginToken, "size", "10", "page", page + "", "list_type", listType);
        });
    }
    /**
     * With refresh disabled, the load-more branch is the one that normally applies; finishing it
     * stops the footer animation.
     */
    public void finishRefreshLayout() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * The record's id is passed as the "id" extra, which MoneyBillActivity reads as its record_id.
     */
    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(this, MoneyBillActivity.class);
        intent.putExtra("id", records.get(position).getId());
        startActivity(intent);
    }
}
