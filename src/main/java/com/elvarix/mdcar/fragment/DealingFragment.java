/*
 * Lists deal records requested with search_type "2", ten per page, and loads further pages as the
 * user pulls up. Setup binds the views, shows a skeleton and requests page 1. Each pull-up
 * increments pageNumber and calls requestData. On errcode 0, parseData feeds the page to the
 * adapter and keeps dataList in step with it. The shared loadingMore flag decides whether the
 * callbacks treat a response as the first load or as an appended page.
 */
package com.elvarix.mdcar.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.RecyclerViewSkeletonScreen;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.google.gson.Gson;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.activity.DealDetailActivity;
import com.elvarix.mdcar.adapter.DealAdapter;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.data.DealData2;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.GetVersionUtils;
import com.elvarix.mdcar.utils.LogUtils;
import com.elvarix.mdcar.utils.ProgressUtils;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.httpUtil.CodeUtils;
import com.elvarix.mdcar.utils.httpUtil.BackendHost;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DealingFragment extends BaseFragment implements ItemClickListener {

    private View rootView;
    private Activity activity;
    private Gson gson;

    /**
     * Covers the list only during the first load; the callbacks hide it only when loadingMore is
     * false.
     */
    private SkeletonScreen skeletonScreen;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    private String loginToken;
    private DealAdapter adapter;
    private DealData2 dealData;
    /**
     * Used by onItemClick to look up the record id for a position; the first page assigns it and
     * later pages extend it.
     */
    private List<DealData2.DataBean> dataList;

    private int pageNumber = 1;// 设置当前的页面，从1开始，方便接口调用，往后一页一页的增加
    /**
     * Set to true by the first pull-up and not cleared afterwards; only initRecyclerView resets it
     * to false.
     */
    private boolean loadingMore = false;//用于判断上拉加载更多和下拉刷新


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored for the init methods and the HTTP callbacks; it must be set before onCreateView,
        // which runs after onCreate.
        activity = getActivity();
        gson = new Gson();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list, container, false);

        // Read when the view is created and reused as the token header for every page.
        loginToken = SharedPrefsUtil.getValue(activity, "login_token", "");

        // Must run first, because it finds recyclerView and emptyLayout, which initRecyclerView
        // needs.
        initRefreshLayout();
        initRecyclerView();

        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(activity, DealDetailActivity.class);
        // Looks up the tapped row in dataList, so dataList and the adapter must hold the rows in
        // the same order.
        intent.putExtra("car_id", dataList.get(position).getId());
        intent.putExtra("type", "dealing");
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the register in onResume, so events are received only while the fragment is
        // resumed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new DealAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);

        //骨架屏
        RecyclerViewSkeletonScreen.Builder builder = Skeleton.bind(recyclerView);
        builder.adapter(adapter);
        builder.load(R.layout.item_find_car_skeleton);
        builder.shimmer(false);
        builder.color(R.color.skeleton);
        // Shown before the request goes out, so placeholder rows appear until the first response.
        skeletonScreen = builder.show();

        //请求数据
        pageNumber = 1;
        // A fresh load: the callbacks hide the skeleton, and parseData replaces dataList.
        loadingMore = false;
        // Key/value pairs: "token" goes into a header and the others into the form body, here page
        // "1".
        requestData(activity, "https://api.dealer-records.example/muc/cardealers/android/v2/record_list/", "token", loginToken,
                "search_type", "2", "size", "10", "page", "" + pageNumber);
    }

    /**
     * 初始化刷新控件
     */
    private void initRefreshLayout() {
        //刷新
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        emptyLayout = rootView.findViewById(R.id.empty_layout);

        refreshLayout.setEnableRefresh(false);//设置是否启用下拉刷新功能
        refreshLayout.setEnableLoadMore(true);//设置是否启用上拉加载更多功能
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        //上拉触发加载更多的回调
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                //上拉加载更多
                pageNumber++;
                loadingMore = true;
                requestData(activity, "https://api.dealer-records.example/muc/cardealers/android/v2/record_list/", "token", loginToken,
                        "search_type", "2", "size", "10", "page", "" + pageNumber);
            }
        });
    }

    public void requestData(final Activity activity, String url, Object... keyAndValue) {
        LogUtils.d("post", url);
        RequestParams requestParams = new RequestParams(BackendHost.url(url));
        // Reads the arguments two at a time, key then value; every key must be a String and the
        // count must be even.
        for (int i = 0; i < keyAndValue.length; i = i + 2) {
            // "token" is the only key sent as a header; every other pair is added as a body
            // parameter.
            if (keyAndValue[i].equals("token")) {
                requestParams.setHeader((String) keyAndValue[i], (String) keyAndValue[i + 1]);
            } else {
                requestParams.addBodyParameter((String) keyAndValue[i], keyAndValue[i + 1]);
            }
        }
        // The version name is added to every request, after the caller's pairs.
        requestParams.addBodyParameter("version", GetVersionUtils.getVersionName(activity));
        // The value is in milliseconds, so the connect timeout is 10 seconds.
        requestParams.setConnectTimeout(10 * 1000);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Only the first load has a skeleton to hide; pull-up loads use the footer
                // instead.
                if (!loadingMore) {
                    skeletonScreen.hide();
                }
                hideLoading();
                LogUtils.e("onSuccess", result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing or non-numeric errcode throws JSONException; the error is printed
                    // and the list is not touched.
                    int errcode = jsonObject.getInt("errcode");

                    if (errcode == 0) {
                        parseData(result);
                    } else {
                        // Any errcode other than 0 hands the raw body to CodeUtils, and parseData
                        // is skipped.
                        CodeUtils.code(activity, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!loadingMore) {
                    skeletonScreen.hide();
                }
                hideLoading();
                CodeUtils.code(activity, ex.toString());
                if (loadingMore) {
                    pageNumber--;//加载更多失败，保留已加载的数据，下次重新请求这一页
                } else {
                    // When the first page fails, the host activity is closed; a failed pull-up
                    // keeps the rows already shown.
                    DealingFragment.this.activity.finish();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Only the loading UI is cleared; pageNumber keeps its incremented value.
                cex.printStackTrace();
                hideLoading();
                if (!loadingMore) {
                    skeletonScreen.hide();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 解析数据,首次加载时替换列表数据，上拉加载更多时把数据追加到dataList
     */
    private void parseData(String result) {
        // Gson reads the same body that onSuccess has already checked for errcode 0.
        dealData = gson.fromJson(result, DealData2.class);
        // The adapter gets the flag that also decides, below, whether dataList is replaced or
        // extended.
        adapter.setNewData(dealData, loadingMore);

        if (!loadingMore) {
            dataList = dealData.getData();
            // The empty view is decided only by the first page.
            if (dataList.size() < 1) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
        } else {
            // Depends on an earlier first-page success having assigned dataList.
            dataList.addAll(dealData.getData());
        }
    }

    /**
     * 隐藏加载中的动画
     */
    private void hideLoading() {
        // Pull-down refresh is turned off, so this normally ends the load-more footer.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
        // The static progress dialog in ProgressUtils may have been shown elsewhere, so it is
        // dismissed only if it is showing.
        if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
            ProgressUtils.progressDialog.dismiss();
        }
    }
}
