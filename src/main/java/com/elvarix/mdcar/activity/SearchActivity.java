/*
 * Runs a used-car keyword search screen. It keeps a search history, stored in shared preferences
 * as a JSON string array with the oldest entry first, and shows results in pages of 10. Requests
 * go out through HttpRequest.post, and replies come back as ResultEvent on EventBus. They are
 * routed by tag, the request URL, either to result display or to collection-state updates on
 * SearchAdapter. The load-more listener, doSearch and the event handler share page, isLoadMore and
 * keyword. onCollectionClick and the reply handler share collectPosition.
 */
package com.elvarix.mdcar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.adapter.HistoryAdapter;
import com.elvarix.mdcar.adapter.SearchAdapter;
import com.elvarix.mdcar.callback.CollectionClickListener;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.callback.HistoryClickListener;
import com.elvarix.mdcar.data.SearchCarData;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.DensityUtils;
import com.elvarix.mdcar.utils.ProgressUtils;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.UIUtils;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The activity is the click listener for its own views, the item and collection callback for
 * SearchAdapter, and the history callback for HistoryAdapter.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, ItemClickListener, CollectionClickListener, HistoryClickListener {

    @ViewInject(R.id.search_edit)
    private EditText searchEdit;
    @ViewInject(R.id.cancel_btn)
    private TextView backView;
    @ViewInject(R.id.search_text_view)
    private TextView searchTextView;
    @ViewInject(R.id.history_layout)
    private LinearLayout historyLayout;
    @ViewInject(R.id.clear_history_icon)
    private ImageView clearHistoryIcon;
    @ViewInject(R.id.history_recycler)
    private RecyclerView historyRecycler;
    @ViewInject(R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.result_recycler)
    private RecyclerView resultRecycler;
    @ViewInject(R.id.hint_layout)
    private LinearLayout hintLayout;
    @ViewInject(R.id.advanced_search_button)
    private Button advancedSearchButton;
    @ViewInject(R.id.empty_layout)
    private RelativeLayout emptyLayout;
    @ViewInject(R.id.empty_text_view)
    private TextView emptyTextView;
    @ViewInject(R.id.more_history_layout)
    private LinearLayout moreHistoryLayout;
    @ViewInject(R.id.expand_history_text)
    private TextView expandHistoryText;
    @ViewInject(R.id.expand_history_icon)
    private ImageView expandHistoryIcon;

    private Gson gson;
    /**
     * Holds the most recently parsed page of results, replaced on every successful search reply.
     */
    private SearchCarData searchResult;
    /**
     * loadSearchHistory leaves this list newest-first. Storage holds it oldest-first. It is
     * non-null once loadSearchHistory has run.
     */
    private ArrayList<String> searchHistory;
    /**
     * Holds every car received for the current keyword: a new search replaces it with the first
     * page, and each load-more appends to it. onItemClick indexes into it.
     */
    private List<SearchCarData.DataBean> carList;
    private HistoryAdapter historyAdapter;
    private SearchAdapter searchAdapter;
    /**
     * Comes from the "address" intent extra and may be null. It is sent with every search request
     * and passed on to advanced search.
     */
    private String region;
    /**
     * Holds the last submitted keyword, which load-more reuses so later pages match the first.
     */
    private String keyword;
    /**
     * Page numbers start at 1: a new search resets it to 1, load-more raises it before posting,
     * and a failed load-more lowers it again.
     */
    private int page = 1;
    /**
     * Tells showSearchResult and the adapter whether a reply extends the list or replaces it.
     */
    private boolean isLoadMore = false;
    private boolean isHistoryExpanded = false;

    /**
     * Needs API 23 because of the light status bar flag. Views must be injected before initView
     * touches them, and EventBus must be registered before any request so that replies are
     * received.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏亮色
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        //设置windowSoftInputMode属性
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_search);
        x.view().inject(this);
        EventBus.getDefault().register(this);
        gson = new Gson();
        // Read before initView and initData so the first search already carries the region.
        region = getIntent().getStringExtra("address");
        initView();
        initData();
    }

    /**
     * History chips wrap into rows that start at the left. The adapters are created before the
     * final loadSearchHistory call, because that call hands the stored list to historyAdapter.
     */
    private void initData() {
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        layoutManager.setAlignItems(AlignItems.FLEX_START);
        historyRecycler.setLayoutManager(layoutManager);
        historyAdapter = new HistoryAdapter(this);
        historyRecycler.setAdapter(historyAdapter);
        historyAdapter.setSearchHistoryListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        resultRecycler.setLayoutManager(linearLayoutManager);
        searchAdapter = new SearchAdapter(this);
        resultRecycler.setAdapter(searchAdapter);
        searchAdapter.setOnRecItemClickListener(this);
        searchAdapter.setCollectionListener(this);
        //每次进入该页面都加载所有的搜索记录
        loadSearchHistory();
    }

    private void initView() {
        backView.setOnClickListener(this);
        searchTextView.setOnClickListener(this);
        clearHistoryIcon.setOnClickListener(this);
        advancedSearchButton.setOnClickListener(this);
        expandHistoryText.setOnClickListener(this);

        // Only the IME search action triggers a search. Returning false leaves the editor's
        // default handling in place.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideSoftKeyboard();
                doSearch(searchEdit.getText().toString().trim());
            }
            return false;
        });

        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus reloads the history, which also switches the screen back from
                // results to the history view when history exists. An expanded list is collapsed
                // back to 85dp.
                if (hasFocus){
                    // History is reloaded from storage on every focus gain.
                    loadSearchHistory();
                    //如果历史搜索展开，在获取焦点的时候，应该收起历史搜索记录
                    if (isHistoryExpanded) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpTopx(SearchActivity.this, 85));
                        historyRecycler.setLayoutParams(params);
                        expandHistoryText.setText("更多历史搜索");
                        expandHistoryIcon.setImageResource(R.drawable.icon_store_arrow_down);
                        isHistoryExpanded = false;
                    }
                }
            }
        });

        // Pull-to-refresh is off, so finishRefreshLayout in practice only ends a load-more.
        refreshLayout.setEnableRefresh(false);//是否启用下拉刷新功能
        refreshLayout.setEnableLoadMore(true);//是否启用上拉加载功能
        refreshLayout.setRefreshFooter(new ClassicsFooter(SearchActivity.this));
        // The page is raised before posting. If the reply is "postError", onEventMainThread lowers
        // it so the same page is requested next time.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            //加载更多获取的数据
            page += 1;
            isLoadMore = true;
            // Repeats doSearch's request except for page, so size, region and keyword stay
            // consistent across pages. The token falls back to a default when no login token is
            // stored.
            HttpRequest.post(SearchActivity.this, "https://api.dealer.example/muc/cardealers/android/v2/used_car_search_list/", "token",
                    SharedPrefsUtil.getValue(this, "login_token", ""), "size",
                    10, "page", page, "region", region, "keyword",
                    keyword, "search_type", 1);
        });
        //获取历史搜索RecyclerView高度，当高度超过100dp时显示更多历史
        historyRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // Removing the listener first means this runs only once, after the first layout. If
            // the history is taller than 100dp, the toggle row is shown and the list is clamped to
            // 85dp; for example, 300px at density 2 is 150dp, so it is clamped.
            @Override
            public void onGlobalLayout() {
                //在onGlobalLayout方法回调中，View树已经绘制完成，可以获取到View的高宽
                historyRecycler.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if((int) DensityUtils.pxTodp(SearchActivity.this,historyRecycler.getHeight()) > 100){
                    moreHistoryLayout.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            DensityUtils.dpTopx(SearchActivity.this, 85));
                    historyRecycler.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * Hides the history and shows the result list. The parsed page goes to the adapter with
     * isLoadMore deciding append or replace. Only a first page can show the empty notice; a later
     * page just extends carList.
     */
    private void showSearchResult(String msg) {
        historyLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        searchResult = gson.fromJson(msg, SearchCarData.class);
        searchAdapter.setNewData(searchResult, isLoadMore);
        if (!isLoadMore) {
            carList = searchResult.getData();
            if (carList.size() < 1) {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyTextView.setText("该车型暂无上架");
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
        } else {
            List<SearchCarData.DataBean> dataList = searchResult.getData();
            carList.addAll(dataList);
        }
    }

    /**
     * On ACTION_DOWN, a touch outside the focused EditText clears its focus and hides the
     * keyboard; the event is then dispatched normally. Other actions go to the window first and
     * fall back to onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //获得当前得到焦点的View
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                // Clearing focus here means the next tap on the field fires onFocusChange again,
                // reloading the history.
                searchEdit.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v != null ? v.getWindowToken() : null,
                            0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * 完成刷新
     */
    public void finishRefreshLayout() {
        // Ends whichever of refresh or load-more is in progress, and does nothing if neither is.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftKeyboard() {
        // Does nothing when no view has focus. HIDE_NOT_ALWAYS leaves a keyboard that was
        // explicitly forced open.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Compares the touch with the field's bounds in window coordinates, and edges count as
        // outside. For example, a field at left 40, top 100, 600 wide and 80 tall gives right 640
        // and bottom 180: a touch at (300,150) returns false, while one at (300,200) returns true.
        // A null or non-EditText focus returns false.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            // keyword is the last submitted search and stays null until one is made.
            case R.id.advanced_search_button:
                //高级搜索
                Intent intent = new Intent(SearchActivity.this, SearchEndActivity.class);
                intent.putExtra("address", region);
                intent.putExtra("searchStr", keyword);
                startActivity(intent);
                break;
            case R.id.cancel_btn:
                finish();
                break;
            case R.id.search_text_view:
                doSearch(searchEdit.getText().toString().trim());
                break;
            // Saves an empty JSON array, so the next load produces an empty list, and hides both
            // history rows.
            case R.id.clear_history_icon:
                UIUtils.showToast(SearchActivity.this, "清除记录");
                searchHistory.clear();
                SharedPrefsUtil.putValue(this, "search_history", gson.toJson(searchHistory));
                historyLayout.setVisibility(View.GONE);
                moreHistoryLayout.setVisibility(View.GONE);
                break;
            // Toggles between the 85dp collapsed height and the full content height, keeping the
            // label, arrow and flag in step.
            case R.id.expand_history_text:
                if (isHistoryExpanded) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpTopx(SearchActivity.this, 85));
                    historyRecycler.setLayoutParams(params);
                    expandHistoryText.setText("更多历史搜索");
                    expandHistoryIcon.setImageResource(R.drawable.icon_store_arrow_down);
                    isHistoryExpanded = false;
                } else {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    historyRecycler.setLayoutParams(params);
                    expandHistoryText.setText("收起历史搜索");
                    expandHistoryIcon.setImageResource(R.drawable.icon_store_arrow_up);
                    isHistoryExpanded = true;
                }
                break;
            default:
                break;
        }
        // Runs after the switch, so every click is tracked, including ignored ids.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops replies that arrive late from reaching a destroyed activity.
        super.onDestroy();
        searchAdapter.destroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus订阅者，处理网络请求结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String msg = event.getResult();
        if (tag.equals("https://api.dealer.example/muc/cardealers/android/v2/used_car_search_list/")){
            // The dialog is shared static state set by doSearch, so it is dismissed and its
            // reference cleared here.
            if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                ProgressUtils.progressDialog.dismiss();
                ProgressUtils.progressDialog = null;
            }
            // The footer stops before the result is applied, whether the request succeeded or
            // failed.
            finishRefreshLayout();
            if (!msg.equals("postError")) {
                showSearchResult(msg);
            } else {
                UIUtils.showToast(SearchActivity.this, "搜索失败，请重试！");
                // The next load-more asks for the failed page again.
                if (isLoadMore) {
                    page -= 1;
                }
            }
        } else if (tag.equals("https://api.dealer.example/muc/cardealers/android/v1/add_collection/")) {
            // On success the row is marked collected. On failure it is marked uncollected, which
            // reverses the state the tap requested.
            if (!msg.equals("postError")) {
                searchAdapter.notifyColl(collectPosition, "add_collection");
            } else {
                searchAdapter.notifyColl(collectPosition,"cancel_collection");
            }
        } else if (tag.equals("https://api.dealer.example/muc/cardealers/android/v1/cancel_collection/")) {
            // This mirrors the add case: on failure the row goes back to collected.
            if (!msg.equals("postError")) {
                searchAdapter.notifyColl(collectPosition,"cancel_collection");
            } else {
                searchAdapter.notifyColl(collectPosition,"add_collection");
            }
        }
    }

    /**
     * 进行查询
     */
    private void doSearch(String keyword) {
        // A new keyword always restarts paging at page 1 and replaces the list instead of
        // appending.
        if (!ValidateUtil.isEmpty(keyword)) {
            //新的搜索从第一页开始
            page = 1;
            isLoadMore = false;
            Map<String, String> map = new HashMap<>();
            map.put("searchStr", keyword);
            MobclickAgent.onEvent(SearchActivity.this, "b_search_submit", map);
            SearchActivity.this.keyword = keyword;
            // The dialog opened here is dismissed in onEventMainThread when the search reply
            // arrives.
            ProgressUtils.setProgress(SearchActivity.this, "正在加载...");
            //提交搜索的关键字
            HttpRequest.post(SearchActivity.this, "https://api.dealer.example/muc/cardealers/android/v2/used_car_search_list/", "token",
                    SharedPrefsUtil.getValue(this, "login_token", ""), "size",
                    10, "page", page, "region", region, "keyword",
                    keyword, "search_type", 1);
            //将搜索的关键字记录到列表中
            Collections.reverse(searchHistory);
            // The history is reversed to oldest-first, earlier copies of the keyword are removed,
            // and the keyword is appended as newest. For example, ["b","a"] with "a" becomes
            // ["a","b"], then ["b"], then ["b","a"] saved, then ["a","b"] in memory.
            for (int i = 0; i < searchHistory.size(); i++) {
                if (searchHistory.get(i).equals(keyword)) {
                    searchHistory.remove(i);
                }
            }
            searchHistory.add(keyword);
            //然后转成json保存到本地
            SharedPrefsUtil.putValue(this, "search_history", gson.toJson(searchHistory));
            // Back to newest-first, as loadSearchHistory leaves it, for the next search.
            Collections.reverse(searchHistory);
        } else {
            // A blank keyword sends no request and leaves paging state untouched.
            UIUtils.showToast(SearchActivity.this, "请输入搜索内容");
        }
    }

    @Override
    public void onItemClick(int position) {
        // position must index carList, which holds every page received so far for the current
        // keyword.
        Intent intent = new Intent(SearchActivity.this, CarDetailActivity.class);
        intent.putExtra("car_id", carList.get(position).getId());
        intent.putExtra("type", "dealing");
        startActivity(intent);
    }

    //点击历史搜索记录进行重新搜索数据
    @Override
    public void onHistoryClick(String text) {
        page = 1;
        isLoadMore = false;
        // The tapped text goes through doSearch, which also moves it to the newest history slot.
        doSearch(text);
    }

    /**
     * 加载搜索历史记录
     */
    private void loadSearchHistory() {
        //搜索进入页面时就必须把历史记录重新获取一遍
        String history = SharedPrefsUtil.getValue(this, "search_history", "");
        // When the stored value parses to null, the list starts empty, so later calls to clear,
        // add and reverse still work.
        searchHistory = gson.fromJson(history, new TypeToken<ArrayList<String>>() {}.getType());
        if (searchHistory != null) {
            // Non-empty history takes over the screen, hiding the results, empty notice and hint.
            if(searchHistory.size() > 0) {
                historyLayout.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                hintLayout.setVisibility(View.GONE);
            }
            // The list is stored oldest-first, and this turns it newest-first for display and for
            // doSearch.
            Collections.reverse(searchHistory);
            historyAdapter.setNewData(searchHistory);
        } else {
            searchHistory = new ArrayList<>();
        }
    }

    /**
     * Set on each collection tap and read when the reply arrives. A reply therefore updates the
     * row tapped most recently.
     */
    int collectPosition = 0;

    //点击收藏和取消收藏
    @Override
    public void onCollectionClick(int position, int carId, boolean isCollection) {
        collectPosition = position;
        String token = SharedPrefsUtil.getValue(this, "login_token", "");
        // isCollection is the row's current state, so true sends the cancel request and false
        // sends the add request.
        if (isCollection) {
            //已收藏，点击后就是取消收藏操作
            HttpRequest.post(this, "https://api.dealer.example/muc/cardealers/android/v1/cancel_collection/", "token",
                    token, "used_car_id", carId);
        } else {
            //未收藏，点击后就是添加收藏操作
            HttpRequest.post(this, "https://api.dealer.example/muc/cardealers/android/v1/add_collection/", "token",
                    token, "used_car_id", carId);
        }
    }
}
