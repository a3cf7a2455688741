/*
 * Shows the signed-in user's car list and opens an edit screen for a tapped car. On create it
 * reads the stored login token, shows a skeleton placeholder, logs a message open when "eid" is
 * present, and posts the car list request. The reply arrives as a ResultEvent whose tag is the
 * request URL. A MsgEvent tagged "updateSuc" that carries a car id lets the adapter refresh that
 * car's status. When an "fr" extra is present, leaving the screen starts MainActivity before
 * finishing.
 */
package com.elvarix.mdcar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.RecyclerViewSkeletonScreen;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.google.gson.Gson;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.adapter.VoucherAdapter;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.data.VoucherData;
import com.elvarix.mdcar.event.MsgEvent;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VoucherActivity extends BaseActivity implements View.OnClickListener, ItemClickListener {

    @ViewInject(R.id.backButton)
    private TextView backButton;

    @ViewInject(R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;

    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;

    @ViewInject(R.id.empty_view)
    private RelativeLayout emptyView;

    private VoucherAdapter adapter;
    private String token;
    /**
     * When non-empty, both back paths start MainActivity before finishing.
     */
    private String from;
    /**
     * Message id; when present, a msglog request is posted with it, the token and from.
     */
    private String eventId;
    private Gson gson;

    /**
     * Set only by showCars and null until the list reply arrives. onItemClick indexes into it, so
     * its order must match the adapter's data.
     */
    private List<VoucherData.CarsBean> cars;

    private SkeletonScreen skeletonScreen;

    /**
     * Parses the reply and gives the whole VoucherData to the adapter, keeping cars for click
     * lookups. The empty view is shown only when the list has no cars.
     */
    private void showCars(String content) {
        VoucherData voucherData = gson.fromJson(content, VoucherData.class);

        cars = voucherData.getCars();

        adapter.setNewData(voucherData, false);

        if (cars.size()>0){
            emptyView.setVisibility(View.GONE);
        }else {
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    private void initData() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VoucherAdapter(this);
        recyclerView.setAdapter(adapter);

        adapter.setOnRecItemClickListener(this);

        // Skeleton rows stand in for the adapter until the list reply arrives and
        // onEventMainThread hides them.
        RecyclerViewSkeletonScreen.Builder builder = Skeleton.bind(recyclerView);
        builder.adapter(adapter);

        builder.load(R.layout.skeleton_home_categroy);//item 的布局
        builder.shimmer(false);
        builder.color(R.color.skeleton_shimmer_color);//动画的颜色
        skeletonScreen = builder.show();

        if (!ValidateUtil.isEmpty(eventId)){
            HttpRequest.post(this
                    , "https://api.service.example/muc/mp/v1/msglog/"
                    , "token", token
                    , "fr", from
                    , "eid", eventId);
        }

        // The reply to this request is matched by this same URL in onEventMainThread.
        HttpRequest.post(this
                , "https://api.service.example/muc/cardealers/android/v1/my_car_list/"
                , "token", token);

    }

    private void initView(){
        backButton.setOnClickListener(this);

        // Pull-to-refresh and load-more are both off, so the empty load-more listener is not
        // triggered while load-more stays disabled.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

            }
        });

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.backButton:

                // Same back rule as onKeyDown, so the toolbar button and the system back key
                // behave alike.
                if (!ValidateUtil.isEmpty(from)){
                    startActivity(new Intent(VoucherActivity.this, MainActivity.class));
                }
                finish();
                break;

            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = VoucherActivity.this.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_voucher);

        // Injection must come before initView and initData, which both use the injected views.
        x.view().inject(this);

        // Registered before initData posts its requests, so the list reply is delivered.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        from = intent.getStringExtra("fr");
        eventId = intent.getStringExtra("eid");

        gson = new Gson();

        // Empty string when no token is stored; the requests are still sent with it.
        token = SharedPrefsUtil.getValue(VoucherActivity.this, "login_token", "");

        initView();

        initData();

        String action = getIntent().getStringExtra("action");
        // The push-click analytics event is logged only when the intent carries an action.
        if (!ValidateUtil.isEmpty(action)){
            Map<String, String> loginType = new HashMap<>();//开始装配数据
            loginType.put("action", action);
            MobclickAgent.onEvent(VoucherActivity.this,"b_push_informaltion_click",loginType);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String aim = event.getTag();
        String msg = event.getResult();

        if (aim.equals("https://api.service.example/muc/cardealers/android/v1/my_car_list/")) {

            // The skeleton is hidden on any reply. An empty body closes the screen instead of
            // showing an empty list.
            skeletonScreen.hide();
            if (!ValidateUtil.isEmpty(msg)){
                showCars(msg);
            }else {
                finish();
            }

        }

    }

    @Override
    public void onItemClick(int position) {

        // The position comes from the adapter, and showCars filled both cars and the adapter from
        // the same reply.
        VoucherData.CarsBean car = cars.get(position);

        Intent intent = new Intent(VoucherActivity.this,VoucherUpdateActivity.class);
        intent.putExtra("carDesc",car.getCar_attrs());
        intent.putExtra("car_id",car.getId());
        startActivity(intent);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Consumes the back key so the fr rule applies; other keys fall through to the default
            // handling.
            case KeyEvent.KEYCODE_BACK:

                if (!ValidateUtil.isEmpty(from)){
                    startActivity(new Intent(VoucherActivity.this, MainActivity.class));
                }

                finish();
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        String aim = event.getTag();
        Object carId = event.getMsg();

        // The message payload must be an Integer car id, or the cast throws ClassCastException.
        if (aim.equals("updateSuc")) {
            adapter.notifyStatus((Integer) carId);
        }

    }

}
