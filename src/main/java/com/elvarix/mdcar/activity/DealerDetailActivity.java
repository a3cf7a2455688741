/*
 * Shows one dealer's profile and a paged list of that dealer's cars. onCreate reads the saved
 * login token and the company_id extra. It then runs initView, which wires the buttons and the
 * collapsing-header effects, and initData, which sets up the list and sends two requests: one for
 * the car list and one for the dealer info. Replies come back as ResultEvent on the main thread
 * through EventBus, and onEventMainThread routes them by request URL either into carList and the
 * adapter or into the header views. The page and loadingMore fields are shared by the load
 * callbacks and the reply handler, so they must describe a list request before it is sent.
 */
package com.elvarix.mdcar.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.adapter.RetailCarListAdapter;
import com.elvarix.mdcar.callback.CollectionClickListener;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.data.DealerInfoData;
import com.elvarix.mdcar.data.RetailCarData;
import com.elvarix.mdcar.event.CollectionEvent;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.ProgressUtils;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.SpacesItemDecoration;
import com.elvarix.mdcar.utils.UIUtils;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.elvarix.mdcar.view.RoundCornerImageView;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 经销商详情界面
 */
public class DealerDetailActivity extends BaseActivity implements ItemClickListener, CollectionClickListener{

    // 顶部AppBarLayout
    @ViewInject(R.id.appBarLayout)
    private AppBarLayout appBarLayout;
    // 展示返回键的ImageView
    @ViewInject(R.id.iv_go_backFromDealerDetail)
    private ImageView backButton;
    // 展示标题的TextView
    @ViewInject(R.id.tv_pageTitle)
    private TextView titleView;
    // 展示公司名称的TextView
    @ViewInject(R.id.tv_companyNameFromDealerDetail)
    private TextView companyNameView;
    // 展示头像的RoundCornerImageView
    @ViewInject(R.id.iv_avatarFromDealerDetail)
    private RoundCornerImageView avatarView;
    // 展示联系人的TextView
    @ViewInject(R.id.tv_contactFromDealerDetail)
    private TextView contactNameView;
    // 展示经理拨打电话的TextView
    @ViewInject(R.id.tv_call)
    private TextView callButton;
    // 空布局
    @ViewInject(R.id.layoutEmptyFromDealerDetail)
    private RelativeLayout emptyLayout;
    // SmartRefreshLayout
    @ViewInject(R.id.refreshLayoutFromDealerDetail)
    private SmartRefreshLayout refreshLayout;
    // 在线车列表的RecyclerView
    @ViewInject(R.id.recyclerViewFromDealerDetail)
    private RecyclerView recyclerView;
    //在线车列表适配器
    private RetailCarListAdapter carAdapter;
    // Toolbar 滑动时改变背景色
    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    // 所有的车辆列表数据
    private List<RetailCarData.DataBean> carList;
    // 当前页
    private int page = 1;
    // Gson解析库
    private Gson gson;
    // 当前是否为加载更多
    private boolean loadingMore = false;
    // 在线车详情实体集
    private RetailCarData carListData;
    // 用户token
    private String token;
    // 公司 id
    private int companyId;
    // 经销商详情实例
    private DealerInfoData dealerInfo;
    // 是否喜欢
    boolean lastCollect;
    // 点击条目索引
    int collectPosition;

    /**
     * 请求在线车列表
     */
    private void requestCarList() {
        // Sends the current page with a fixed page size of 10 for this company. Nothing is
        // returned here; the reply arrives later as a ResultEvent tagged with this same URL, and
        // onEventMainThread reads page and loadingMore as they are at that moment.
        HttpRequest.postForJson(this, "https://api.carapp.example/muc/customer/retail/android/v1/company_car_list/", "token", token, "company_id", companyId, "page", page,
                "size", 10);
    }

    /**
     * 数据绑定
     */
    private void initData() {
        // 创建盛装条目的装载器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // 为RecyclerView设置装载器
        recyclerView.setLayoutManager(layoutManager);
        // Adds spacing between rows. It is added once per onCreate; adding it again would stack a
        // second decoration on the same RecyclerView.
        recyclerView.addItemDecoration(new SpacesItemDecoration(6));
        // 创建车辆列表适配器
        carAdapter = new RetailCarListAdapter(this);
        // 为RecyclerView设置适配器
        recyclerView.setAdapter(carAdapter);
        // The activity itself handles row taps in onItemClick and favourite taps in
        // onCollectionClick.
        carAdapter.setOnRecItemClickListener(this);
        carAdapter.setCollectionListener(this);
        // Pull-to-refresh is switched off, so only load-more is reachable by gesture, and the
        // first page comes from the direct request further down.
        refreshLayout.setEnableRefresh(false);
        // 设置刷新头
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        // 设置加载尾
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // 下拉刷新回调
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            // 刷新回调
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resets to the first page and marks the reply as a replace, so parseCarList swaps
                // carList instead of appending to it.
                page = 1;
                loadingMore = false;
                requestCarList();
            }
        });
        // 加载更多回调
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Advances the page before requesting. If the request fails, onEventMainThread steps
            // page back by one, so the same page is asked for again. Example: pages 1 and 2 are
            // loaded, load-more asks for 3, that fails, page returns to 2, and the next load-more
            // asks for 3 again.
            page += 1;
            loadingMore = true;
            requestCarList();
        });
        // 刷新在线车列表
        requestCarList();
        // 请求经销商信息
        HttpRequest.postForJson(this, "https://api.carapp.example/muc/cardealers/b2b/android/get_company_info/", "token", token, "company_id", companyId);
    }

    /**
     * 视图绑定
     */
    @SuppressLint("InlinedApi")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initView() {
        // 设置返回按钮点击事件
        backButton.setOnClickListener(v -> {
            finish();// 此Activity被销毁
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // 设置拨打经理电话按钮点击事件
        callButton.setOnClickListener(v -> {
            // Dials only after the dealer-info reply has been parsed and only if it has a
            // non-empty mobile. Before that reply arrives, dealerInfo is null and a tap only
            // records the click. ACTION_DIAL opens the dialer with the number filled in rather
            // than placing the call.
            if (dealerInfo != null && !ValidateUtil.isEmpty(dealerInfo.getData().getMobile())) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dealerInfo.getData().getMobile()));
                startActivity(intent);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // 滑动进度回调
        appBarLayout.addOnOffsetChangedListener((layout, offset) -> {
                    // offset is 0 when the header is fully expanded and minus the total scroll
                    // range when it is fully collapsed. The 13/20 threshold uses integer math:
                    // with a range of 400 px the switch happens at |offset| = 260. Past that point
                    // the status bar becomes opaque white; below it, the translucent flag is added
                    // back.
                    if (offset == 0) {
                        backButton.setImageResource(R.drawable.ic_back_white);
                    } else if (Math.abs(offset) >= layout.getTotalScrollRange() * 13 / 20) {
                        titleView.setTextColor(getResources().getColor(R.color.colorBlack));
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        // SDK 21以上，setStatusBarColor可以改变状态栏颜色
                        getWindow().setStatusBarColor(getResources().getColor(R.color.colorWhite));
                    } else if (Math.abs(offset) < layout.getTotalScrollRange() * 13 / 20) {
                        titleView.setTextColor(getResources().getColor(R.color.colorWhite));
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    } else if (Math.abs(offset * 1.0f) == layout.getTotalScrollRange()) {
                        backButton.setImageResource(R.drawable.ic_back_black);
                    }
                    // alpha grows from 0 when expanded to 1 when collapsed. For example, offset
                    // -200 over a range of 400 gives 0.5. The toolbar, title and back icon all
                    // fade by this amount. The title colour set here is applied last, so it is the
                    // colour the title shows after each callback.
                    float alpha = Math.abs(offset * 1.0f) / layout.getTotalScrollRange();
                    toolbar.setBackgroundColor(changeAlpha(Color.WHITE, alpha));
                    // 设置标题透明度渐变
                    titleView.setTextColor(changeAlpha(getResources().getColor(R.color.colorBlack), alpha));
                    // 设置返回按钮颜色透明度渐变
                    backButton.setColorFilter(changeAlpha(getResources().getColor(R.color.colorBlack), alpha));
                }
        );
    }

    /**
     * 按比例改变颜色的透明度
     */
    public int changeAlpha(int color, float fraction) {
        // Keeps the RGB channels and scales only the colour's own alpha by fraction, which is
        // expected to be between 0 and 1.
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // The cast truncates the result. White has alpha 255, so at fraction 0.5 it becomes (int)
        // 127.5 = 127.
        int newAlpha = (int) (Color.alpha(color) * fraction);
        return Color.argb(newAlpha, red, green, blue);
    }

    /**
     * 获取列表数据完毕后，结束刷新
     */
    public void finishRefreshLayout() {
        // 如果正在刷新，结束刷新
        if (refreshLayout.isRefreshing()) {
            // Ends only whichever of refresh or load-more is active. It is called for failed
            // replies too, so the indicator also stops after an error.
            refreshLayout.finishRefresh();
        }
        // 如果正在加载更多，结束加载更多
        else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * 在线车列表的收藏事件回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollectEvent(CollectionEvent event) {
        // Receives favourite changes posted anywhere, including those this activity posts after
        // its own collect reply. The row is therefore updated a second time here.
        // event.getResult() is cast to Integer, so posters must pass the car id as an int, and
        // carList must already be loaded.
        if (event.getTag().equals("key_change_collect")) {
            // 是否点击喜欢
            boolean isCollect = event.getCollection();
            // 传递过来的当前点击车辆id
            Object carId = event.getResult();
            // 找到相同id的车辆
            for (int i = 0; i < carList.size(); i++) {
                // Every row with a matching id is updated, not just the first match.
                if ((Integer) carId == carList.get(i).getId()) {
                    carAdapter.notifyCollect(i, isCollect);
                }
            }
        }
    }

    /**
     * 车辆列表点击喜欢事件
     */
    @Override
    public void onCollectionClick(int position, int carId, boolean isCollect) {
        // Stores the pre-tap state and the row index, because the collect reply is matched only by
        // URL and carries neither. The reply handler reads these two fields back. A tap on an
        // already-collected car (isCollect true) sends action 0; otherwise it sends action 1.
        lastCollect = isCollect;
        collectPosition = position;
        if (isCollect) {
            HttpRequest.postForJson(this, "https://api.carapp.example/muc/customer/retail/android/v1/retail_set_collect/", "token", token, "car_id", carId, "action", 0);
        } else {
            HttpRequest.postForJson(this, "https://api.carapp.example/muc/customer/retail/android/v1/retail_set_collect/", "token", token, "car_id", carId, "action", 1);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);// 设置状态栏字体颜色为黑色
        setContentView(R.layout.activity_dealer_detail);
        // Injection fills the @ViewInject fields, so it must run before initView and initData use
        // them.
        x.view().inject(this);
        // 注册EventBus
        EventBus.getDefault().register(this);
        // 实例化Gson解析器
        gson = new Gson();
        // 从本地Xml当中取出用户token
        token = SharedPrefsUtil.getValue(this, "login_token", "");
        // 经销商id
        companyId = getIntent().getIntExtra("company_id", -1);
        // 视图绑定
        initView();
        // 数据绑定
        initData();
    }


    @Override
    protected void onDestroy() {
        // Unregistering stops ResultEvent and CollectionEvent delivery once the activity is gone.
        super.onDestroy();
        //反注册EventBus
        EventBus.getDefault().unregister(this);
    }


    /**
     * 服务器回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        // 执行任务URL
        String url = event.getTag();
        // 结果json
        String result = event.getResult();
        // 如果回调是在线车列表
        if ("https://api.carapp.example/muc/customer/retail/android/v1/company_car_list/".equals(url)) {
            // 在线车列表响应，移除dialog
            if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                // The progress dialog is a shared static. It is dismissed and then cleared to
                // null, so a later list reply skips the dismiss.
                ProgressUtils.progressDialog.dismiss();
                ProgressUtils.progressDialog = null;
            }
            // 结束刷新或加载更多
            finishRefreshLayout();
            // 如果访问服务器失败，不必解析
            if (!result.equals("postError")) {
                // 解析车辆详情列表
                parseCarList(result);
            }
            // 失败的页在下次加载更多时重新请求
            else if (loadingMore || carList == null) {
                // postError marks a failed request. On a failed load-more, or when no list has
                // loaded yet, page is stepped back by one. For example, a failed first load moves
                // page from 1 to 0, so the next load-more asks for page 1 again. Because carList
                // is still null then, parseCarList takes the replace path.
                page -= 1;
            }
        }
        // 如果回调是经销商信息
        else if ("https://api.carapp.example/muc/cardealers/b2b/android/get_company_info/".equals(url)) {
            // A failed dealer-info reply is ignored. The header keeps its layout defaults and the
            // call button does nothing.
            if (!result.equals("postError")) {
                // 解析经销商详情
                showDealerInfo(result);
            }
        } else if (url.equals("https://api.carapp.example/muc/customer/retail/android/v1/retail_set_collect/")) {
            if (!result.equals("postError")) {
                // On success the row shows the new state, the opposite of lastCollect. A
                // CollectionEvent with the car id is also posted, so other subscribers and this
                // activity's onCollectEvent apply the same state.
                UIUtils.showToast(this, "操作成功");
                carAdapter.notifyCollect(collectPosition, !lastCollect);
                EventBus.getDefault().post(new CollectionEvent(carList.get(collectPosition).getId(), "key_change_collect", !lastCollect));
            } else {
                // On failure the row and any subscribers are set back to the state held before the
                // tap.
                carAdapter.notifyCollect(collectPosition, lastCollect);
                EventBus.getDefault().post(new CollectionEvent(carList.get(collectPosition).getId(), "key_change_collect", lastCollect));
                UIUtils.showToast(this, "操作失败");
            }
        }
    }

    /**
     * 解析车辆列表详情
     */
    public void parseCarList(String result) {
        // 解析result
        carListData = gson.fromJson(result, RetailCarData.class);
        // 向适配器设置数据，加载更多时追加
        carAdapter.setNewData(carListData, loadingMore, true);
        // 加载更多新数据
        if (loadingMore && carList != null) {
            // Appending keeps carList in the same order as the adapter rows, so positions from row
            // and favourite taps index into it directly.
            List<RetailCarData.DataBean> tempCarList = carListData.getData();
            carList.addAll(tempCarList);
        }
        // 刷新在线车列表
        else {
            // Only a first page or a replace decides between the list and the empty layout. An
            // empty load-more page leaves the visibility as it is.
            carList = carListData.getData();
            // 在线车为空
            if (carList.size() < 1) {
                // 隐藏在线车列表
                refreshLayout.setVisibility(View.GONE);
                // 显示空布局
                emptyLayout.setVisibility(View.VISIBLE);
            }
            // 在线车不为空
            else {
                refreshLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 解析经销商详情
     */
    private void showDealerInfo(String result) {
        // Kept in a field so the call button can read the mobile number later.
        dealerInfo = gson.fromJson(result, DealerInfoData.class);
        companyNameView.setText(dealerInfo.getData().getCompany_name());
        titleView.setText(dealerInfo.getData().getCompany_name());
        contactNameView.setText(dealerInfo.getData().getName());
        Glide.with(this)
                .load(dealerInfo.getData().getAvatar())
                .placeholder(R.drawable.pic_empty1)
                .error(R.drawable.pic_empty1)
                .into(avatarView);
        if (dealerInfo.getData().isIs_core()) {
            // For core dealers, a trailing space is added and then replaced by a star image span
            // on that last character. For a 4-character name the string length is 5, so the span
            // covers index 4 to 5.
            SpannableString ss = new SpannableString(dealerInfo.getData().getCompany_name() + " ");
            int end = ss.length();
            Drawable shopDrawable = ContextCompat.getDrawable(this, R.drawable.ic_star_24dp);
            // An ImageSpan draws its drawable at the drawable's bounds, so they are set to its
            // intrinsic size first.
            shopDrawable.setBounds(0, 0, shopDrawable.getIntrinsicWidth(), shopDrawable.getIntrinsicHeight());
            ImageSpan imageSpan = new ImageSpan(shopDrawable, ImageSpan.ALIGN_CENTER);
            ss.setSpan(imageSpan, end - 1, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            companyNameView.setText(ss);
        }
    }

    /**
     * 车辆点击事件: 入口
     */
    @Override
    public void onItemClick(int position) {
        // 意图对象:
        Intent intent = new Intent(this, CarDetailActivity.class);
        // 整个carList的长度
        if (position < carList.size()) {
            // id
            intent.putExtra("car_id", carList.get(position).getId());
            // The index and the car id at that position are passed to the detail screen.
            intent.putExtra("position", position);
        } else {
            // A position past the end of carList opens the first car with position 0 instead.
            intent.putExtra("car_id", carList.get(0).getId());
            intent.putExtra("position", 0);
        }
        startActivity(intent);
    }
}
