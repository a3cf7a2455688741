/*
 * Shows the dealer's deal records as a paged list with a filter drop-down, loading pages of ten
 * from the record_list endpoint. onCreateView reads the login token, builds the views and sends
 * the first page request. Load-more and filter picks send further requests through requestList,
 * which posts key/value pairs and passes successful replies to parseDeals. page, loadingMore and
 * search_type are shared fields that each trigger sets before calling requestList. Each request
 * snapshots loadingMore and search_type, so its reply is dropped, replaces the list, or is
 * appended to it; tapping a row opens the deal detail screen, and the adapter's position callback
 * opens a bottom dialog of other auction prices.
 */
package com.elvarix.mdcar.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.google.gson.Gson;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.activity.DealDetailActivity;
import com.elvarix.mdcar.adapter.DealAdapter;
import com.elvarix.mdcar.adapter.DealChooseAdapter;
import com.elvarix.mdcar.adapter.PriceAdapter;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.callback.PositionClickListener;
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
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DealAllFragment extends BaseFragment implements ItemClickListener, PositionClickListener {

    private View rootView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    private Activity activity;
    private DealAdapter adapter;
    /**
     * Pages are 1-based. Load-more increments this before sending its request, a failed load-more
     * steps it back, and choosing a filter or a new view resets it to 1.
     */
    private int page = 1;
    /**
     * Decides whether a request's response replaces the list (false) or is appended to it (true);
     * each request keeps the value it was sent with. The skeleton call in each callback is also
     * skipped when it is true.
     */
    private boolean loadingMore = false;
    private DealData2 dealData;
    private Gson gson;
    private List<DealData2.DataBean> deals;
    private String token;
    private TextView filterText;
    /**
     * Text of the last picked filter option, null until the first pick; it is passed to the popup
     * adapter with the options each time the popup opens.
     */
    private String selectedFilter;

    private PopupWindow filterPopup;
    private List<String> filterOptions;
    /**
     * A popup pick sets this to the picked position plus one, and replies to requests sent under
     * an older value are ignored.
     */
    private String search_type = "1";   // search_type=1（全部），search_type=2（待确认），search_type=3（待成交）
    private SkeletonScreen skeletonScreen;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once and used as the context for views, requests, dialogs and the preferences
        // read; it is also the activity finished on a first-page network error.
        activity = getActivity();
        gson = new Gson();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_deal_all, container, false);
        // When no token was saved, the empty default is still sent as the token header.
        token = SharedPrefsUtil.getValue(activity, "login_token", "");
        // initViews must run first: initList uses recyclerView, and the callbacks of the request
        // it sends call finishRefresh, which needs refreshLayout.
        initViews();
        initList();
        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
    }

    @Override
    public void onItemClick(int position) {
        // position indexes deals, which parseDeals keeps in step with the adapter rows: a first
        // page replaces it and each load-more extends it.
        Intent intent = new Intent(activity, DealDetailActivity.class);
        intent.putExtra("car_id", deals.get(position).getId());
        intent.putExtra("type", "dealEnd");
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
        // Paired with the unregister in onPause, so ResultEvent posts reach this fragment only
        // while it is resumed.
        EventBus.getDefault().register(this);
    }

    private void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DealAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);
        // This fragment is also the adapter's position callback, answered by onPositionClick with
        // the other-auctions dialog.
        adapter.setDealEndListener(this);

        // 加载骨架屏
        skeletonScreen = Skeleton.bind(recyclerView)
                .adapter(adapter)                 // 设置Adapter
                .load(R.layout.item_deal)     // 设置骨架屏View
                .shimmer(false)
                .color(R.color.graywhite)     // 加载动画的颜色
                .show();           // 显示骨架屏

        // Page 1 with loadingMore false makes the first reply replace the adapter contents and set
        // deals.
        page = 1;
        loadingMore = false;
        // Page size is fixed at 10, and search_type starts at "1".
        requestList(activity, "https://api.dealer.example/muc/cardealers/android/v2/record_list/", "token", token, "search_type", search_type, "size", "10", "page", page + "");
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        filterText = rootView.findViewById(R.id.filter_text);

        // Pull-to-refresh is off, so the footer's load-more is the only gesture that sends a
        // request.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        // Each footer pull asks for the next page under the current filter; loadingMore stays true
        // until a filter pick or initList resets it.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                page++;
                loadingMore = true;
                requestList(activity, "https://api.dealer.example/muc/cardealers/android/v2/record_list/", "token", token, "search_type", search_type, "size", "10", "page", page + "");
            }
        });

        filterText.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                showFilterPopup();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    // 显示筛选弹窗
    private void showFilterPopup() {
        View popupView = LayoutInflater.from(activity).inflate(R.layout.dialog_record_list, null);
        // A new popup is built on every tap, full width and as high as its content; the last
        // argument makes it focusable.
        filterPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        filterPopup.setTouchable(true);
        RecyclerView recyclerView = popupView.findViewById(R.id.record_list_0902b8);

        // The popup is on screen before its list is set up; the grid has two columns.
        filterPopup.showAsDropDown(filterText);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        DealChooseAdapter adapter = new DealChooseAdapter(activity);
        recyclerView.setAdapter(adapter);
        // The option order fixes the search_type sent: position 0 "全部" gives "1", position 3
        // "待上传凭证" gives "4", position 4 "已成交" gives "5".
        filterOptions = new ArrayList<>();
        filterOptions.add("全部");
        filterOptions.add("待确认");
        filterOptions.add("待成交");
        filterOptions.add("待上传凭证");
        filterOptions.add("已成交");
        adapter.setNewData(filterOptions, selectedFilter);
        adapter.setOnRecItemClickListener(position -> {
            adapter.setSelectPosition(position);
            adapter.notifyDataSetChanged();
            selectedFilter = filterOptions.get(position);
            filterText.setText(selectedFilter);
            // Resetting loadingMore and page before sending makes this reply replace the list from
            // page 1; the new search_type also makes any reply still pending under the old filter
            // be dropped.
            loadingMore = false;
            page = 1;
            // The progress dialog opened here is closed by finishRefresh when the reply arrives,
            // fails or is cancelled.
            ProgressUtils.setProgress(activity, "正在加载...");
            search_type = (position + 1) + "";
            requestList(activity, "https://api.dealer.example/muc/cardealers/android/v2/record_list/", "token", token, "search_type", search_type, "size", "10", "page", page + "");
            // The popup is dismissed right after the request is sent; the reply arrives later on
            // the callback.
            filterPopup.dismiss();
        });
    }

    @Override
    public void onPositionClick(int position) {
        showOtherAuctions(position);
    }

    /**
     * strings holds alternating keys and values, so an odd count makes strings[i + 1] run past the
     * end. Each key must be a String; the value for "token" goes into a header and must be a
     * String, while every other value is added to the body as given.
     */
    public void requestList(Activity activity, String url, Object... strings) {
        // The reply is handled with the filter and append flag this request was sent with, and
        // dropped once another filter has been chosen.
        final boolean append = loadingMore;
        final String type = search_type;
        RequestParams requestParams = new RequestParams(BackendHost.url(url));
        for (int i = 0; i < strings.length; i += 2) {
            if (strings[i].equals("token")) {
                requestParams.setHeader((String) strings[i], (String) strings[i + 1]);
            } else {
                requestParams.addBodyParameter((String) strings[i], strings[i + 1]);
            }
        }
        // The app version name is added after the caller's pairs on every request.
        requestParams.addBodyParameter("version", GetVersionUtils.getVersionName(activity));
        // Connection timeout in milliseconds, here 10 seconds.
        requestParams.setConnectTimeout(10000);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // For example, a page-1 request sent with type "1" is dropped if the user has
                // since picked "待确认", which makes search_type "2". A reply to an earlier request
                // under the same filter is still handled.
                if (!type.equals(search_type)) {
                    return;
                }
                finishRefresh();
                if (!append) {
                    skeletonScreen.hide();
                }
                LogUtils.e("onSuccess", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A body that isn't JSON, or has no errcode, throws JSONException and is only
                    // logged; the footer and skeleton are already finished by then.
                    int code = jsonObject.getInt("errcode");
                    if (code == 0) {
                        parseDeals(result, append);
                    } else {
                        // Any nonzero errcode passes the whole body to CodeUtils instead of
                        // parsing it.
                        CodeUtils.code(activity, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!type.equals(search_type)) {
                    return;
                }
                finishRefresh();
                if (!append) {
                    skeletonScreen.hide();
                }
                CodeUtils.code(activity, ex.toString());
                // A transport error on the first page closes the host activity, not just this list.
                // A failed load-more keeps the loaded pages and asks for the same page next time.
                if (append) {
                    page--;
                } else {
                    DealAllFragment.this.activity.finish();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // Cancellation is not checked against the filter: it always finishes the footer
                // and progress dialog, and hides the skeleton unless the request was a load-more.
                cex.printStackTrace();
                finishRefresh();
                if (!append) {
                    skeletonScreen.hide();
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * append comes from the request's snapshot, so a reply is applied the way it was requested
     * even if loadingMore has changed since.
     */
    private void parseDeals(String result, boolean append) {
        dealData = gson.fromJson(result, DealData2.class);
        adapter.setNewData(dealData, append);
        if (!append) {
            deals = dealData.getData();
            // The empty view is toggled only when the list is replaced; load-more pages leave it
            // as the last first page set it.
            if (deals.size() < 1) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
        } else {
            // deals must already hold a list here, which an earlier non-append reply provides.
            deals.addAll(dealData.getData());
        }
    }

    private void showOtherAuctions(int position) {
        // Looked up by adapter position in deals, so this relies on deals matching the adapter
        // rows.
        List<DealData2.DataBean.OtherAuctionsBean> otherAuctions = deals.get(position).getOther_auctions();
        View view = View.inflate(activity, R.layout.dialog_deal_price, null);
        ImageView back = view.findViewById(R.id.iv_back);
        RecyclerView recyclerView = view.findViewById(R.id.rec);
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setView(view);
        // The dialog is shown first, and the width, gravity and background below are then applied
        // to its window.
        dialog.show();

        WindowManager m = activity.getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // Full display width plus bottom gravity makes the dialog span the screen along its lower
        // edge.
        p.width = d.getWidth();    //宽度为屏幕宽度
        p.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(p);     //设置生效
        // Transparent so only the inflated layout's own background is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        back.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new PriceAdapter(activity, otherAuctions));
    }

    private void finishRefresh() {
        // Finishes whichever of refresh or load-more is in progress and leaves the layout alone if
        // neither is.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
        // ProgressUtils.progressDialog is a static shared dialog; it is dismissed only when it
        // exists and is showing, so replies to requests that opened no dialog change nothing here.
        if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()){
            ProgressUtils.progressDialog.dismiss();
        }
    }
}
