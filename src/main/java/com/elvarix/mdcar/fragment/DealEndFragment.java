/*
 * Shows deal records for search_type "4" as a list loaded ten per page from the record_list
 * endpoint, with load-more paging and no filter. onCreateView reads the login token and builds the
 * views, and initList sends page 1; each load-more increments page and sends the next. Every
 * callback reads the shared loadingMore field at the time the reply arrives, and parseDeals uses
 * it to choose between replacing the list and appending to deals. Tapping a row opens the detail
 * screen with the type extra "dealing".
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DealEndFragment extends BaseFragment implements ItemClickListener {

    private View rootView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    private Activity activity;
    private DealAdapter adapter;
    /**
     * 1-based page. Load-more increments it before each request, a failed load-more steps it back,
     * and a new view starts again from 1.
     */
    private int page = 1;
    /**
     * False until the first load-more. From then on every response is appended to the list, until a
     * new view loads its first page again.
     */
    private boolean loadingMore = false;
    private DealData2 dealData;
    private Gson gson;
    private List<DealData2.DataBean> deals;
    private String token;
    private SkeletonScreen skeletonScreen;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once and used as the context for views, requests and preferences; it is also
        // the activity finished on a first-page network error.
        activity = getActivity();
        gson = new Gson();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_deal_end, container, false);
        token = SharedPrefsUtil.getValue(activity, "login_token", "");
        // initViews must come first because initList uses recyclerView, and its request's
        // callbacks use refreshLayout.
        initViews();
        initList();
        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(activity, DealDetailActivity.class);
        // position indexes deals, which a first page replaces and each load-more extends, so it
        // matches the adapter rows.
        intent.putExtra("car_id", deals.get(position).getId());
        intent.putExtra("type", "dealing");
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so events reach this fragment only while it is
        // resumed.
        EventBus.getDefault().register(this);
    }

    private void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DealAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);

        // 加载骨架屏
        skeletonScreen = Skeleton.bind(recyclerView)
                .adapter(adapter)                 // 设置Adapter
                .load(R.layout.item_deal)     // 设置骨架屏View
                .shimmer(false)
                .color(R.color.graywhite)     // 加载动画的颜色
                .show();           // 显示骨架屏

        // Page 1 with loadingMore false makes the first reply replace the list and set deals.
        page = 1;
        loadingMore = false;
        // search_type is fixed at "4" here and in load-more, with 10 rows per page.
        requestList(activity, "https://api.dealer.example/muc/cardealers/android/v2/record_list/", "token", token, "search_type", "4", "size", "10", "page", page + "");
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        emptyLayout = rootView.findViewById(R.id.empty_layout);

        // Pull-to-refresh is off, so only the footer's load-more sends further requests.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                page++;
                // Since loadingMore stays true from here on, later replies skip the skeleton hide
                // and are appended.
                loadingMore = true;
                requestList(activity, "https://api.dealer.example/muc/cardealers/android/v2/record_list/", "token", token, "search_type", "4", "size", "10", "page", page + "");
            }
        });
    }

    /**
     * Keys and values alternate in strings, so an odd count makes strings[i + 1] run past the end.
     * Keys must be Strings; "token" becomes a header whose value must be a String, and other
     * values go into the body as given, followed by the app version.
     */
    public void requestList(Activity activity, String url, Object... strings) {
        LogUtils.d("post", url);
        RequestParams requestParams = new RequestParams(BackendHost.url(url));
        for (int i = 0; i < strings.length; i += 2) {
            if (strings[i].equals("token")) {
                requestParams.setHeader((String) strings[i], (String) strings[i + 1]);
            } else {
                requestParams.addBodyParameter((String) strings[i], strings[i + 1]);
            }
        }
        requestParams.addBodyParameter("version", GetVersionUtils.getVersionName(activity));
        // 10-second connect timeout.
        requestParams.setConnectTimeout(10000);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // loadingMore is read when the reply arrives, not when the request was sent, so
                // its current value decides whether the skeleton is hidden.
                if (!loadingMore) {
                    skeletonScreen.hide();
                }
                finishRefresh();

                LogUtils.e("onSuccess", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A body that isn't JSON, or has no errcode, is only logged; a nonzero errcode
                    // passes the body to CodeUtils.
                    int code = jsonObject.getInt("errcode");
                    if (code == 0) {
                        parseDeals(result);
                    } else {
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
                finishRefresh();
                CodeUtils.code(activity, ex.toString());
                // A transport error on the first page closes the host activity. A failed load-more
                // keeps the loaded pages and asks for the same page next time.
                if (loadingMore) {
                    page--;
                } else {
                    DealEndFragment.this.activity.finish();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // A cancelled request finishes the footer and progress dialog and leaves page
                // unchanged.
                cex.printStackTrace();
                finishRefresh();
                if (!loadingMore) {
                    skeletonScreen.hide();
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void parseDeals(String result) {
        dealData = gson.fromJson(result, DealData2.class);

        // The current loadingMore decides both how the adapter takes the data and whether deals is
        // replaced or extended. After one load-more, page 2's reply is appended after page 1's
        // rows.
        adapter.setNewData(dealData, loadingMore);
        if (!loadingMore) {
            deals = dealData.getData();
            // The empty view is updated only on the replacing path.
            if (deals.size() < 1) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
        } else {
            // deals must already be set by an earlier non-append reply.
            deals.addAll(dealData.getData());
        }
    }

    private void finishRefresh() {
        // Finishes whichever of refresh or load-more is in progress, and does nothing to the
        // layout if neither is.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
        // The shared static progress dialog is dismissed only when it exists and is showing.
        if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
            ProgressUtils.progressDialog.dismiss();
        }
    }
}
