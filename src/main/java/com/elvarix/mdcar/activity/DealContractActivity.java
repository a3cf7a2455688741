/*
 * Lists the user's signed contracts ten per page and opens an electronic contract in the signing
 * page. Requests go out through HttpRequest with the stored login token. Their results come back
 * as ResultEvent on the main thread and are matched by tag against the request URL, with
 * "postError" marking a failed request. Scrolling to the footer fetches the next page and appends
 * it.
 */
package com.elvarix.mdcar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belretra.esignsdk.h5.H5Activity;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.adapter.DealContractAdapter;
import com.elvarix.mdcar.data.DealContractData;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.google.gson.Gson;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 交易合同：已签约合同列表，点"查看合同"取电子合同地址并在签约页打开
 */
public class DealContractActivity extends BaseActivity {

    @ViewInject(R.id.back_button)
    private TextView backButton;
    @ViewInject(R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;
    @ViewInject(R.id.empty_layout)
    private View emptyLayout;

    /**
     * Page number, starting at 1 and raised before each load-more request.
     */
    private int page = 1;
    /**
     * Set on the first load-more and never cleared, so every later list response is appended
     * instead of replacing the list.
     */
    private boolean loadingMore = false;
    private String token;
    private Gson gson;
    private DealContractAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_deal_contract);
        x.view().inject(this);
        // Registered before the first request so that its ResultEvent has a subscriber; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        gson = new Gson();
        // An empty token is sent when no login token is stored.
        token = SharedPrefsUtil.getValue(this, "login_token", "");
        initView();
        HttpRequest.postForJson(this, "https://api.carapp.example/muc/customer/android/v1/deal_contract_list/", "token", token, "page", page, "size", 10);
    }

    private void initView() {
        backButton.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DealContractAdapter(this);
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh is off, so the list only grows through the footer.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnLoadMoreListener(layout -> {
            //底部加载更多
            page++;
            loadingMore = true;
            HttpRequest.postForJson(this, "https://api.carapp.example/muc/customer/android/v1/deal_contract_list/", "token", token, "page", page, "size", 10);
        });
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
        // Every ResultEvent reaches this screen, so results of other requests are told apart by
        // tag and ignored.
        if (tag.equals("https://api.carapp.example/muc/customer/android/v1/deal_contract_list/")) {
            // The footer is stopped whether the request succeeded or failed.
            refreshLayout.finishLoadMore();
            if (!result.equals("postError")) {
                DealContractData dealContractData = gson.fromJson(result, DealContractData.class);
                adapter.setNewData(dealContractData, loadingMore);
                if (!loadingMore) {
                    // Only the first page decides the empty view: zero items there shows it, and
                    // later pages never change it.
                    emptyLayout.setVisibility(dealContractData.getData().size() > 0 ? View.GONE : View.VISIBLE);
                }
            }
        } else if (tag.equals("https://api.carapp.example/muc/customer/android/v1/get_e_contract/")) {
            // 电子合同地址在签约页打开
            if (!result.equals("postError")) {
                try {
                    // The response must hold data.url; a missing field throws JSONException, which
                    // is logged, and nothing opens.
                    String url = new JSONObject(result).getJSONObject("data").getString("url");
                    H5Activity.startActivity(this, url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
