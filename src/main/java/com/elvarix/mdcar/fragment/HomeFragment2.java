/*
 * Runs the home screen: a banner carousel with a hand-built indicator cursor, and a paged list of
 * retail cars with pull-to-refresh, load-more and favorite toggling. Requests go out through
 * HttpRequest, and their replies come back as ResultEvent posts on EventBus, tagged with the
 * request URL. onEventMainThread dispatches each reply by that tag, but only while the fragment is
 * resumed. pageIndex and loadingMore decide whether a list reply replaces or extends the rows.
 * collectPosition and collected remember a pending favorite toggle so its reply can confirm or
 * roll it back. A login reply stores the session, registers a push alias and loads the profile,
 * which in turn reloads the car list from page one.
 */
package com.elvarix.mdcar.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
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
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import cn.jpush.android.api.JPushInterface;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.activity.CarDetailActivity;
import com.elvarix.mdcar.activity.MainActivity;
import com.elvarix.mdcar.adapter.BannersAdapter;
import com.elvarix.mdcar.adapter.RetailCarListAdapter;
import com.elvarix.mdcar.callback.CollectionClickListener;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.data.CLoginData;
import com.elvarix.mdcar.data.HomeBannerData;
import com.elvarix.mdcar.data.RetailCarData;
import com.elvarix.mdcar.data.SellUserInfoData;
import com.elvarix.mdcar.event.CollectionEvent;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.DensityUtils;
import com.elvarix.mdcar.utils.GetVersionUtils;
import com.elvarix.mdcar.utils.ProgressUtils;
import com.elvarix.mdcar.utils.SensorsUtils;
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

public class HomeFragment2 extends BaseFragment implements View.OnClickListener , ItemClickListener, CollectionClickListener {

	private View rootView;
	/**
	 * Stays null until a banner reply parses with non-null data; onResume uses that null to choose
	 * between fetching and redrawing.
	 */
	private List<HomeBannerData.DataBean> bannerData;

	private RecyclerView recyclerView;
	private RetailCarListAdapter carListAdapter;

    private SmartRefreshLayout refreshLayout;
	private MainActivity mainActivity;
	/**
	 * Mirrors the adapter's rows so clicks and collect events can map a position to a car id. A
	 * refresh replaces the reference, and load-more appends to it.
	 */
	private List<RetailCarData.DataBean> carList = new ArrayList<>();

    /**
     * Set by onCollectionClick and read when the collect reply arrives; only the latest toggle is
     * remembered, so overlapping taps share these two fields.
     */
    private int collectPosition = 0;
	private boolean collected = false;

	private Gson gson;

	private Banner banner;
	private View indicatorCursor;
	private LinearLayout indicatorLayout;

	/**
	 * Pixel distance between two indicator dots, measured after layout; it stays 0 until then,
	 * which keeps the cursor at the left edge.
	 */
	private int bannerStepPx;

	private AppBarLayout appBarLayout;

	private Toolbar toolbar;

	private TextView titleView, subtitleView;

	/**
	 * One-based page number sent with every list request; refresh resets it to 1 and load-more
	 * increments it before sending.
	 */
	private int pageIndex = 1;

	private boolean loadingMore = false;

	/**
	 * True between onResume and onPause; result events outside that window are dropped, not
	 * queued.
	 */
	private boolean resumed;

	@SuppressLint("ClickableViewAccessibility")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initViews(){
		indicatorLayout = rootView.findViewById(R.id.indicator_layout);
		indicatorCursor = rootView.findViewById(R.id.indicator_cursor_iv);
		refreshLayout = rootView.findViewById(R.id.refresh_layout);
		recyclerView = rootView.findViewById(R.id.rec_view);
		banner = rootView.findViewById(R.id.banner);
		toolbar = rootView.findViewById(R.id.toolbar);
		titleView = rootView.findViewById(R.id.title_tv);
		subtitleView = rootView.findViewById(R.id.subtitle_tv);
		appBarLayout = rootView.findViewById(R.id.appbar);


		// verticalOffset is 0 when the app bar is fully expanded and grows negative as it
		// collapses. The branch only runs away from the expanded position.
		appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				if (verticalOffset != 0){

					// Threshold uses integer math: with a scroll range of 400 it is 400*13/20 =
					// 260, so an offset of -300 switches to the collapsed look and -200 keeps the
					// expanded one.
					if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() * 13 / 20){
						subtitleView.setVisibility(View.GONE);
						titleView.setTextColor(getResources().getColor(R.color.colorPrimary));
						toolbar.setBackgroundColor(getResources().getColor(R.color.white));
						banner.setVisibility(View.GONE);
					}else if (Math.abs(verticalOffset) < appBarLayout.getTotalScrollRange() * 13 / 20){
						subtitleView.setVisibility(View.VISIBLE);
						titleView.setTextColor(getResources().getColor(R.color.white));
						banner.setVisibility(View.VISIBLE);
					}
				}


				// Collapse fraction from 0 to 1, e.g. -200/400 gives 0.5. It runs after the branch
				// on every offset, so the toolbar background and title colour set here override
				// those set just above.
				float alpha = (Math.abs(verticalOffset * 1f)) / appBarLayout.getTotalScrollRange();
				toolbar.setBackgroundColor(applyAlpha(Color.WHITE, alpha));
				titleView.setTextColor(applyAlpha(getResources().getColor(R.color.colorPrimary), alpha));
			}
		});


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
			default:
				break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollectEvent(CollectionEvent collectEvent){

        if (collectEvent.getTag().equals("key_change_collect")){
            boolean isCollect = collectEvent.getCollection();

            // The event result is cast straight to int, so it must carry an Integer for this tag.
            int carId = (int) collectEvent.getResult();

            for (int i = 0; i < carList.size(); i++){
                if (carId == carList.get(i).getId()){
                    carListAdapter.notifyCollect(i, isCollect);
                }
            }
        }
    }

    @Override
    public void onCollectionClick(int position, int id, boolean isCollected) {
        boolean isLogin = SharedPrefsUtil.getBooleanValue(mainActivity, "isLogin", false);
        if (isLogin){
            collectPosition = position;
            this.collected = isCollected;
            String token = SharedPrefsUtil.getValue(mainActivity, "login_token", "");

			Map<String, String> params = new HashMap<>();
            if (isCollected){
                HttpRequest.postForJson(mainActivity, "https://api.usedcars.example/muc/customer/retail/android/v1/retail_set_collect/", "token", token, "car_id", id, "action", 0);
                params.put("type", "cancel_collection");
            }else {
                HttpRequest.postForJson(mainActivity, "https://api.usedcars.example/muc/customer/retail/android/v1/retail_set_collect/", "token", token, "car_id", id, "action", 1);
                params.put("type", "add_collection");
            }

            //添加友盟统计 收藏／取消收藏车辆车辆
            MobclickAgent.onEvent(mainActivity, "b_idx_collect_click", params);

        }else {
            // A logged-out user is sent to the activity's login flow and nothing is sent to the
            // server.
            mainActivity.loginWithJg();
        }
    }

    @Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a MainActivity, or this cast throws ClassCastException.
		mainActivity = (MainActivity) getActivity();
		// Registered for the whole fragment lifetime, so events also arrive while no view exists;
		// the resumed flag filters them.
		EventBus.getDefault().register(this);
		gson = new Gson();
	}

	@Nullable
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_new, container, false);
        // initViews must run first because initList uses the refresh layout and recycler view
        // found there. initList also sends the first list request.
        initViews();

        initList();
        return  rootView;
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ResultEvent event){
		String tag = event.getTag();
		String result = event.getResult();

		if (!resumed){
			return;
		}

		// Each case is the URL the request was posted to. "postError" is the failure result
		// checked in every case.
		switch (tag){
			case "https://api.carservice.example/muc/customer/android/v1/login/":
				if (!result.equals("postError")){
					// Stores the session that later requests read from preferences, then picks a
					// push channel by device brand.
					CLoginData cLoginData = gson.fromJson(result, CLoginData.class);
					SharedPrefsUtil.putValue(mainActivity, "isLogin", true);
					SharedPrefsUtil.putValue(mainActivity, "login_token", cLoginData.getToken());
					SharedPrefsUtil.putValue(mainActivity, "user_id", cLoginData.getId());
					SharedPrefsUtil.putValue(mainActivity, "phone", cLoginData.getMobile());

					String manufacturer = GetVersionUtils.getDeviceBrand();
					// Brand matching is case-insensitive through toLowerCase; unmatched brands
					// fall through to the JPush branch.
					if (manufacturer.toLowerCase().contains("xiaomi") || manufacturer.toLowerCase().contains("redmi")){
						MiPushClient.setAlias(mainActivity, cLoginData.getMobile(), null);

					}else if (manufacturer.toLowerCase().contains("huawei") || manufacturer.toLowerCase().contains("honor") ){
						if (GetVersionUtils.getHWEMUI() < 10){
							//emui10以下
							JPushInterface.resumePush(mainActivity);
							// The alias sequence is characters 1 to 4 of the mobile number parsed
							// as an int, e.g. "13812345678" gives "3812" and sequence 3812.
							JPushInterface.setAlias(mainActivity, Integer.parseInt(cLoginData.getMobile().substring(1, 5)), cLoginData.getMobile());

						}else{
							//emui10以上
							mainActivity.getToken();
						}

					}else {
						JPushInterface.resumePush(mainActivity);
						JPushInterface.setAlias(mainActivity, Integer.parseInt(cLoginData.getMobile().substring(1, 5)), cLoginData.getMobile());
					}

                    // Starts the chain login, then profile, then a list reload from page one.
                    loadUserProfile();

					//神策SDK登录打点
					SensorsUtils.setUserId(mainActivity);
					SensorsUtils.setLogin(mainActivity);
					SensorsUtils.setLoginEvent(cLoginData.getMobile(), "手机号", true, true, "");

				}

				break;

			case "https://api.usedcars.example/muc/customer/android/v1/customer_profile/":
				// The progress dialog is a shared static; it is dismissed and cleared so the next
				// request can create a new one.
				if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()){
					ProgressUtils.progressDialog.dismiss();
					ProgressUtils.progressDialog = null;
				}
				if (!result.equals("postError")){
					// The raw profile JSON is cached; on failure the cached copy is used, so the
					// list still reloads when the network call fails but a profile was saved
					// before.
					SharedPrefsUtil.putValue(mainActivity, "user_info", result);
                    onProfileLoaded(result);
				}else {
					String userInfo = SharedPrefsUtil.getValue(mainActivity, "user_info", "");
					if (!ValidateUtil.isEmpty(userInfo)){
                        onProfileLoaded(userInfo);
                    }
				}
				break;
            case "https://api.usedcars.example/muc/customer/retail/android/v1/retail_car_list/":
				if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()){
					ProgressUtils.progressDialog.dismiss();
					ProgressUtils.progressDialog = null;
				}
                // Called on success and on failure alike, so the refresh or load-more spinner
                // always stops.
                finishRefresh();
                if (!result.equals("postError")){
                    showCarList(result);
                }
                break;
            case "https://api.usedcars.example/muc/customer/retail/android/v1/retail_set_collect/":
                if (!result.equals("postError")){
                    // On success the row flips to the opposite of the state saved at tap time; on
                    // failure the saved state is applied again.
                    carListAdapter.notifyCollect(collectPosition, !collected);
                    UIUtils.showToast(mainActivity, "操作成功");
                }else {
                    UIUtils.showToast(mainActivity, "操作失败");
                    carListAdapter.notifyCollect(collectPosition, collected);
                }
                break;

            case "https://api.usedcars.example/muc/customer/v1/get_banner/":
                if (!result.equals("postError")){
                    // Cached so loadBanner can draw banners at once on the next launch before the
                    // network replies.
                    SharedPrefsUtil.putValue(mainActivity, "home_banner", result);
                    onBannerLoaded(result);
                }
                break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(int position) {
        boolean isLogin = SharedPrefsUtil.getBooleanValue(mainActivity, "isLogin", false);
        if (isLogin){
        	Map<String, String> params = new HashMap<>();
            Intent intent = new Intent(mainActivity, CarDetailActivity.class);
            // A position past the list end falls back to the first car and position 0.
            if (position < carList.size()) {
                intent.putExtra("car_id", carList.get(position).getId());
                intent.putExtra("position", position);
				params.put("car_id", "" + carList.get(position).getId());
            } else {
                intent.putExtra("car_id", carList.get(0).getId());
                intent.putExtra("position", 0);
                params.put("car_id", "" + carList.get(0).getId());
            }
            intent.putExtra("type", "dealing");
            startActivity(intent);

			//添加友盟统计 真实车辆车辆点击
			MobclickAgent.onEvent(mainActivity, "b_idx_cardetail_click", params);
        }else {
        	if (mainActivity!=null){
				mainActivity.loginWithJg();
			}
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

		//从缓存或服务器加载banner
		if (bannerData == null){
			loadBanner();
		}else {
			showBanners(bannerData);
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
		if (isVisibleToUser){
			JAnalyticsInterface.onPageStart(mainActivity, HomeFragment2.class.getCanonicalName());
        }else {
			JAnalyticsInterface.onPageEnd(mainActivity, HomeFragment2.class.getCanonicalName());
        }
	}

    private void loadUserProfile() {
		String token = SharedPrefsUtil.getValue(mainActivity, "login_token", "");
		HttpRequest.postForJson(mainActivity, "https://api.usedcars.example/muc/customer/android/v1/customer_profile/", "token", token);
	}

	/**
	 * Draws any cached banners at once, then always asks the server; the reply redraws through
	 * onBannerLoaded, so banners can be shown twice.
	 */
	private void loadBanner(){
		String homeBannerStr = SharedPrefsUtil.getValue(mainActivity, "home_banner", "");
		if (!ValidateUtil.isEmpty(homeBannerStr)){
			onBannerLoaded(homeBannerStr);
		}

		HttpRequest.post(mainActivity, "https://api.usedcars.example/muc/customer/v1/get_banner/", "app_name", "muc-apk-c");
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	private void initList(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(mainActivity);
        recyclerView.setLayoutManager(layoutManager);
        SpacesItemDecoration decoration = new SpacesItemDecoration(6);
		recyclerView.addItemDecoration(decoration);

		carListAdapter = new RetailCarListAdapter(mainActivity);
        recyclerView.setAdapter(carListAdapter);
        carListAdapter.setOnRecItemClickListener(this);
        carListAdapter.setCollectionListener(this);

        //刷新控件
        refreshLayout.setRefreshHeader(new ClassicsHeader(mainActivity));
        refreshLayout.setRefreshFooter(new ClassicsFooter(mainActivity));
        // A pull resets to page 1 with loadingMore false, so the reply replaces the list.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
            	pageIndex = 1;
				loadingMore = false;
                loadCarList();
            }
        });
		// Load-more sets loadingMore before the request so showCarList appends the reply.
		refreshLayout.setOnLoadMoreListener(layout -> {//加载更多
			pageIndex ++ ;
			loadingMore = true;
			loadCarList();
		});

		loadCarList();
	}


	private void loadCarList(){
		String token = SharedPrefsUtil.getValue(mainActivity, "login_token", "");
		// Ten cars per page, with the token read from preferences on every call.
		HttpRequest.postForJson(mainActivity, "https://api.usedcars.example/muc/customer/retail/android/v1/retail_car_list/", "token", token, "page", pageIndex, "size", 10);
	}


    /**
     * The parsed profile is not kept; the call resets to page 1 and reloads the list so it
     * reflects the current token.
     */
    private void onProfileLoaded(String result) {
        SellUserInfoData infoData = gson.fromJson(result, SellUserInfoData.class);
        //重新加载车辆列表
        pageIndex = 1;
        loadingMore = false;
        loadCarList();
	}



	private void showCarList(String response){
        RetailCarData carData = gson.fromJson(response, RetailCarData.class);
        // The adapter gets the loadingMore flag too, so its rows and carList are extended or
        // replaced together.
        carListAdapter.setNewData(carData, loadingMore, true);

		if (loadingMore){
			carList.addAll(carData.getData());
		}else {
			carList = carData.getData();
		}
	}

    private void onBannerLoaded(String result){
        HomeBannerData bannerData = gson.fromJson(result, HomeBannerData.class);
        // A null data list leaves the field null, so the next onResume fetches again.
        this.bannerData = bannerData.getData();
        if (this.bannerData != null) {
            showBanners(this.bannerData);
        }
    }

	private void showBanners(final List<HomeBannerData.DataBean> banners){
    	// Only with two or more banners is a dot row built: each dot is 13x3 dp, and every dot
    	// after the first gets a 3 dp left margin.
    	if (banners.size() > 1){
			// 初始化指示器
			indicatorLayout.removeAllViews();
			for (int i = 0; i < banners.size(); i++) {
				View view = new View(mainActivity);
				view.setId(i);
				view.setBackgroundResource(R.drawable.ic_indicator_cursor_off);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dpTopx(mainActivity, 13), DensityUtils.dpTopx(mainActivity, 3));
				view.setLayoutParams(params);
				if (i > 0)
					params.leftMargin = DensityUtils.dpTopx(mainActivity, 3);

				indicatorLayout.addView(view);
			}


			// Child positions are only valid after layout, so the step is measured once in a
			// global layout listener that removes itself on first call. For example, 13 dp dots
			// with a 3 dp gap give a step of 16 dp in pixels.
			indicatorLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					indicatorLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					if (banners.size() > 1){
						bannerStepPx = indicatorLayout.getChildAt(1).getLeft() - indicatorLayout.getChildAt(0).getLeft();
					}else {
						bannerStepPx = DensityUtils.dpTopx(mainActivity, 3);
					}

				}
			});
		}else {
    		// With zero or one banner both the dot row and the cursor are hidden.
    		indicatorLayout.setVisibility(View.GONE);
    		indicatorCursor.setVisibility(View.GONE);
		}

		//加载广告
		banner.addBannerLifecycleObserver(mainActivity)
				.setAdapter(new BannersAdapter(mainActivity, banners))
				.setIndicator(new CircleIndicator(mainActivity), false);

		//点击广告，进入车辆详情页面
		banner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mainActivity, CarDetailActivity.class);
				startActivity(intent);
			}
		});

		// 设置“滚动监听器”
		banner.addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Moves the cursor by whole steps, e.g. page 2 with a 48 px step gives a 96 px
				// left margin. The cast requires the cursor to sit in a RelativeLayout.
				int leftMargin = position * bannerStepPx;
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicatorCursor.getLayoutParams();
				params.leftMargin = leftMargin;
				indicatorCursor.setLayoutParams(params);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Ends whichever gesture is active; when neither is active nothing happens.
	 */
	public void finishRefresh(){
    	if (refreshLayout.isRefreshing()){
			refreshLayout.finishRefresh();
		}else if (refreshLayout.isLoading()){
			refreshLayout.finishLoadMore();
		}
	}

	/**
	 * Scales the colour's own alpha rather than replacing it, e.g. opaque white at 0.5 gives
	 * 255*0.5 truncated to 127; the RGB channels are kept.
	 */
	public int applyAlpha(int color, float alpha) {
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		int colorAlpha = Color.alpha(color);
		int newAlpha = (int) (colorAlpha * alpha);
		return Color.argb(newAlpha, red, green, blue);
	}

}
