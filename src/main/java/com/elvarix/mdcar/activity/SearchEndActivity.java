/*
 * Implements a car-search results screen that also keeps a local, newest-first search history in
 * shared preferences. Each search posts a paged request; the response comes back asynchronously as
 * a ResultEvent on the main thread, which either replaces or extends the result list. The fields
 * page and loadingMore are shared between the load-more listener, search() and the event handler,
 * so each response knows whether it is a first page or an appended page. searchHistory is kept
 * reversed, newest first, for display, and is flipped back to stored order whenever it is saved.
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
import com.elvarix.mdcar.adapter.SearchEndAdapter;
import com.elvarix.mdcar.callback.CollectionClickListener;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.callback.HistoryClickListener;
import com.elvarix.mdcar.data.SearchCarData;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.DensityUtils;
import com.elvarix.mdcar.utils.LogUtils;
import com.elvarix.mdcar.utils.ProgressUtils;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.UIUtils;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Acts as its own listener for buttons, result rows, collection toggles and history chips.
 */
public class SearchEndActivity extends BaseActivity implements View.OnClickListener, ItemClickListener, CollectionClickListener, HistoryClickListener {
	@ViewInject(R.id.back_bt)
	private TextView backButton;
	@ViewInject(R.id.search_edit)
	private EditText searchEdit;
	@ViewInject(R.id.search_bt)
	private TextView searchButton;
	@ViewInject(R.id.history_layout)
	private LinearLayout historyLayout;
	@ViewInject(R.id.clear_history)
	private ImageView clearHistoryButton;
	@ViewInject(R.id.history_recycler)
	private RecyclerView historyRecycler;
	@ViewInject(R.id.refreshLayout)
	private SmartRefreshLayout refreshLayout;
	@ViewInject(R.id.result_recycler)
	private RecyclerView resultRecycler;
	@ViewInject(R.id.empty_layout)
	private RelativeLayout emptyLayout;
	@ViewInject(R.id.empty_text)
	private TextView emptyText;
	@ViewInject(R.id.more_layout)
	private LinearLayout moreLayout;
	@ViewInject(R.id.more_bt)
	private TextView moreButton;
	@ViewInject(R.id.more_icon)
	private ImageView moreIcon;
	
	private HistoryAdapter historyAdapter;
	private SearchEndAdapter resultAdapter;
	/**
	 * Held in display order, newest first; the stored JSON is oldest first.
	 */
	private ArrayList<String> searchHistory;
	private String keyword;
	private String address;
	private SearchCarData searchCarData;
	/**
	 * Accumulates every loaded page, so adapter positions index straight into it for onItemClick.
	 */
	private List<SearchCarData.DataBean> dataBeans;
	private Gson gson;
	/**
	 * One-based page of the current query; a failed load-more rolls it back.
	 */
	private int page = 1;
	/**
	 * True while a response is for an appended page rather than a fresh search; showSearchResult
	 * and the error path both branch on it.
	 */
	private boolean loadingMore = false;
	/**
	 * Whether the history grid is shown at full height instead of capped at 85dp.
	 */
	private boolean historyExpanded = false;
	
	@RequiresApi(api = Build.VERSION_CODES.M)
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_search_end);
		// Views must be injected before initView and initData touch any of the annotated fields.
		x.view().inject(this);
		// Registration lets onEventMainThread receive HTTP results; it is undone in onDestroy.
		EventBus.getDefault().register(this);
		gson = new Gson();
		
		address = getIntent().getStringExtra("address");
		keyword = getIntent().getStringExtra("searchStr");
		// initView runs before initData so the search box already holds the keyword when the first
		// search is sent.
		initView();
		initData();
	}
	
	private void initData() {
		// Wraps history chips left to right onto as many rows as needed.
		FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
		flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
		flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
		flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
		flexboxLayoutManager.setAlignItems(AlignItems.FLEX_START);
		historyRecycler.setLayoutManager(flexboxLayoutManager);
		historyAdapter = new HistoryAdapter(this);
		historyRecycler.setAdapter(historyAdapter);
		historyAdapter.setSearchHistoryListener(this);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		resultRecycler.setLayoutManager(linearLayoutManager);
		resultAdapter = new SearchEndAdapter(this);
		resultRecycler.setAdapter(resultAdapter);
		resultAdapter.setOnRecItemClickListener(this);
		resultAdapter.setCollectionListener(this);
		// loadHistory must run before search, because search reorders and saves searchHistory,
		// which would otherwise still be null.
		loadHistory();
		search(keyword);
	}
	
	private void initView() {
		// keyword may be missing from the intent; then the box stays empty and the search in
		// initData only shows a toast.
		if (!ValidateUtil.isEmpty(keyword)) {
			searchEdit.setText(keyword);
		}
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		clearHistoryButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		
		// Returning false lets the editor run its default action handling after the search starts.
		searchEdit.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				hideSoftKeyboard();
				String keyword = searchEdit.getText().toString().trim();
				search(keyword);
			}
			return false;
		});
		
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus brings the history back over the results and collapses the grid to
				// its capped height.
				if (hasFocus) {
					loadHistory();
					if (historyExpanded) {
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpTopx(SearchEndActivity.this, 85));
						historyRecycler.setLayoutParams(params);
						moreButton.setText("更多历史搜索");
						moreIcon.setImageResource(R.drawable.arrow_down);
						historyExpanded = false;
					}
				}
			}
		});
		
		refreshLayout.setEnableRefresh(false);
		refreshLayout.setEnableLoadMore(true);
		refreshLayout.setRefreshFooter(new ClassicsFooter(this));
		// Asks for the next page with the last searched keyword, not the current text in the box.
		// loadingMore tells the response handler to append.
		refreshLayout.setOnLoadMoreListener(layout -> {
			page++;
			loadingMore = true;
			HttpRequest.post(SearchEndActivity.this, "https://api.dealerapp.example/muc/cardealers/android/v2/used_car_search_list/",
				"token", SharedPrefsUtil.getValue(SearchEndActivity.this, "login_token", ""),
				"size", 10, "page", page, "region", address, "keyword", keyword, "search_type", 2);
		});
		
		// One-shot check after the first layout: the listener removes itself, then caps the grid
		// at 85dp and shows the more toggle when the full grid is taller than 100dp.
		historyRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				historyRecycler.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				LogUtils.e("height", DensityUtils.pxTodp(SearchEndActivity.this, historyRecycler.getHeight()) + "");
				if ((int) DensityUtils.pxTodp(SearchEndActivity.this, historyRecycler.getHeight()) > 100) {
					moreLayout.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dpTopx(SearchEndActivity.this, 85));
					historyRecycler.setLayoutParams(params);
				}
			}
		});
	}
	
	/**
	 * Empty input only shows a toast and sends nothing. Otherwise it resets to page 1 and sends
	 * the request. It then moves the keyword to the newest history slot.
	 */
	private void search(String keyword) {
		if (!ValidateUtil.isEmpty(keyword)) {
			this.keyword = keyword;
			page = 1;
			loadingMore = false;
			ProgressUtils.setProgress(this, "正在加载...");
			HttpRequest.post(this, "https://api.dealerapp.example/muc/cardealers/android/v2/used_car_search_list/",
				"token", SharedPrefsUtil.getValue(this, "login_token", ""),
				"size", 10, "page", page, "region", address, "keyword", keyword, "search_type", 2);
			
			// History is shown newest first; restore the stored order before updating it
			Collections.reverse(searchHistory);
			for (int i = 0; i < searchHistory.size(); i++) {
				if (searchHistory.get(i).equals(keyword)) {
					searchHistory.remove(i);
				}
			}
			searchHistory.add(keyword);
			SharedPrefsUtil.putValue(SearchEndActivity.this, "search_history", gson.toJson(searchHistory));
			// Flips back to newest first so the in-memory list matches the display order again.
			Collections.reverse(searchHistory);
		} else {
			UIUtils.showToast(this, "请输入搜索内容");
		}
	}
	
	/**
	 * Does nothing when no view has focus, since there is no window token to pass.
	 */
	public void hideSoftKeyboard() {
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Replaces searchHistory with a fresh parse each call. A non-empty history hides results and
	 * the empty view so the history panel is on top.
	 */
	private void loadHistory() {
		String history = SharedPrefsUtil.getValue(SearchEndActivity.this, "search_history", "");
		searchHistory = gson.fromJson(history, new TypeToken<ArrayList<String>>() {
		}.getType());
		if (searchHistory != null) {
			if (searchHistory.size() > 0) {
				historyLayout.setVisibility(View.VISIBLE);
				refreshLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
			}
			Collections.reverse(searchHistory);
			historyAdapter.setNewData(searchHistory);
		} else {
			searchHistory = new ArrayList<>();
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ResultEvent event) {
		String tag = event.getTag();
		String result = event.getResult();
		if (tag.equals("https://api.dealerapp.example/muc/cardealers/android/v2/used_car_search_list/")) {
			// The dialog is dismissed and nulled for both success and failure, so a later search
			// can open a fresh one.
			if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
				ProgressUtils.progressDialog.dismiss();
				ProgressUtils.progressDialog = null;
			}
			finishRefreshLayout();
			if (!result.equals("postError")) {
				showSearchResult(result);
			} else {
				UIUtils.showToast(SearchEndActivity.this, "搜索失败，请重试！");
				// Undoes the increment from the load-more listener so the next attempt asks for
				// the same page again.
				if (loadingMore) {
					page--;
				}
			}
		}
	}
	
	@Override
	public void onHistoryClick(String keyword) {
		searchEdit.setText(keyword);
		// Resetting here matches what search does; the box text is set first so it shows the
		// chosen entry.
		page = 1;
		loadingMore = false;
		search(keyword);
	}
	
	@Override
	public void onItemClick(int position) {
		Intent intent = new Intent(SearchEndActivity.this, CarDetailActivity.class);
		// position must be within dataBeans, which holds every appended page.
		intent.putExtra("car_id", dataBeans.get(position).getId());
		intent.putExtra("type", "dealing");
		startActivity(intent);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		//获取当前获得焦点的View(软键盘相关)
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			//判断软键盘相关View是否应该隐藏(软键盘相关)
			if (isShouldHideInput(v, ev)) {
				// Clearing focus also stops the focus listener from reopening history until the
				// box is tapped again.
				searchEdit.clearFocus();
				//如果应该隐藏,则调用InputMethodManager中的hideSoftInputFromWindow()隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v != null ? v.getWindowToken() : null, 0);
				}
			}
			// Only ACTION_DOWN is checked for hiding the keyboard; other actions go straight to
			// the window, then to onTouchEvent.
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}
	
	/**
	 * Returns true only when the focused view is an EditText and the touch falls outside its
	 * on-window bounds. Edges count as outside because the tests are strict. Any other focused
	 * view, or none, returns false.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if ((v != null) && (v instanceof EditText)) {
			int[] location = {0, 0};
			// Window coordinates are compared with event coordinates, which at activity dispatch
			// level are also relative to the window.
			v.getLocationInWindow(location);
			int left = location[0];
			int top = location[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			return !(event.getX() > left) || !(event.getX() < right)
				|| !(event.getY() > top) || !(event.getY() < bottom);
		}
		return false;
	}
	
	@Override
	public void onCollectionClick(int position, int carId, boolean isCollection) {
		String token = SharedPrefsUtil.getValue(SearchEndActivity.this, "login_token", "");
		if (isCollection) {
			HttpRequest.post(SearchEndActivity.this, "https://api.dealerapp.example/muc/cardealers/android/v1/cancel_collection/", "token", token, "used_car_id", carId);
		} else {
			HttpRequest.post(SearchEndActivity.this, "https://api.dealerapp.example/muc/cardealers/android/v1/add_collection/", "token", token, "used_car_id", carId);
		}
	}
	
	/**
	 * Always switches from history to the result list. A fresh search replaces dataBeans and
	 * toggles the empty view; a load-more appends to it and leaves the empty view as it was.
	 */
	private void showSearchResult(String result) {
		historyLayout.setVisibility(View.GONE);
		refreshLayout.setVisibility(View.VISIBLE);
		searchCarData = this.gson.fromJson(result, SearchCarData.class);
		// The adapter gets the loadingMore flag so it can append or replace in step with
		// dataBeans.
		resultAdapter.setNewData(searchCarData, loadingMore);
		if (!loadingMore) {
			dataBeans = searchCarData.getData();
			if (dataBeans.size() < 1) {
				emptyLayout.setVisibility(View.VISIBLE);
				emptyText.setText("该车型暂无上架");
			} else {
				emptyLayout.setVisibility(View.GONE);
			}
		} else {
			List<SearchCarData.DataBean> addBeans = searchCarData.getData();
			dataBeans.addAll(addBeans);
		}
	}
	
	/**
	 * Stops whichever footer or header animation is running so the layout accepts the next pull.
	 */
	public void finishRefreshLayout() {
		if (refreshLayout.isRefreshing()) {
			refreshLayout.finishRefresh();
		} else if (refreshLayout.isLoading()) {
			refreshLayout.finishLoadMore();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_bt:
				finish();
				break;
			case R.id.search_bt:
				// Same path as the keyboard search action, with trimmed text.
				search(searchEdit.getText().toString().trim());
				break;
			case R.id.clear_history:
				// Persists an empty JSON list rather than removing the key, so later parses give
				// an empty list.
				searchHistory.clear();
				SharedPrefsUtil.putValue(SearchEndActivity.this, "search_history", gson.toJson(searchHistory));
				historyLayout.setVisibility(View.GONE);
				break;
			// Toggles between the 85dp capped height and the full wrapped height, with matching
			// label and arrow.
			case R.id.more_bt:
				if (historyExpanded) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpTopx(this, 85));
					historyRecycler.setLayoutParams(params);
					moreButton.setText("更多历史搜索");
					moreIcon.setImageResource(R.drawable.arrow_down);
					historyExpanded = false;
				} else {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					historyRecycler.setLayoutParams(params);
					moreButton.setText("收起历史搜索");
					moreIcon.setImageResource(R.drawable.up);
					historyExpanded = true;
				}
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is released after the base teardown, then the EventBus registration from
		// onCreate is removed.
		resultAdapter.destroy();
		EventBus.getDefault().unregister(this);
	}
}
