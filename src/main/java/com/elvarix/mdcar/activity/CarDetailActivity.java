/*
 * Shows one retail used car's details, fetched by the car_id intent extra, and lets the user call
 * the seller, open the dealer page or mark the car as a favourite. onCreate reads the extras and
 * the stored token, covers the content with a skeleton placeholder and sends the requests.
 * Responses come back on the main thread as ResultEvent through EventBus and are told apart by
 * request URL. The detail response is parsed into carDetail and carImages, then bound to the
 * banner, the picture list and the text fields. Toggling the favourite is split between onClick,
 * which disables the control and sends the request, and the event handler, which re-enables it and
 * commits the new state.
 */
package com.elvarix.mdcar.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.ethanhua.skeleton.ViewSkeletonScreen;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.adapter.CarDetailBannersAdapter2;
import com.elvarix.mdcar.adapter.CarPicAdapter;
import com.elvarix.mdcar.data.RetailCarDetailData;
import com.elvarix.mdcar.event.CollectionEvent;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnPageChangeListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CarDetailActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.publish_button)
    private Button callButton;

    @ViewInject(R.id.collect_layout)
    private LinearLayout collectLayout;

    @ViewInject(R.id.back_button)
    private ImageView backButton;

    @ViewInject(R.id.top_back_layout)
    private RelativeLayout topBackLayout;

    @ViewInject(R.id.banner)
    private Banner banner;

    @ViewInject(R.id.pages_indicator)
    private TextView pageIndicator;

    @ViewInject(R.id.car_id_text)
    private TextView carIdText;

    @ViewInject(R.id.title_text)
    private TextView titleText;

    @ViewInject(R.id.collect_icon)
    private ImageView collectIcon;

    @ViewInject(R.id.miles_text)
    private TextView milesText;

    @ViewInject(R.id.register_time_text)
    private TextView registerTimeText;

    @ViewInject(R.id.price_text)
    private TextView priceText;

    @ViewInject(R.id.displacement_text)
    private TextView displacementText;

    @ViewInject(R.id.emission_text)
    private TextView emissionText;

    @ViewInject(R.id.location_text)
    private TextView locationText;

    @ViewInject(R.id.energy_text)
    private TextView energyText;

    @ViewInject(R.id.region_text)
    private TextView regionText;

    @ViewInject(R.id.transfer_count_text)
    private TextView transferCountText;

    @ViewInject(R.id.gearbox_text)
    private TextView gearboxText;

    @ViewInject(R.id.content_layout)
    private LinearLayout contentLayout;

    @ViewInject(R.id.app_bar_layout)
    private AppBarLayout appBarLayout;

    @ViewInject(R.id.pics_recycler)
    private RecyclerView picRecycler;

    @ViewInject(R.id.top_bar_layout)
    private LinearLayout topBarLayout;

    @ViewInject(R.id.header_title_text)
    private TextView headerTitleText;

    @ViewInject(R.id.describe_layout)
    private LinearLayout describeLayout;

    @ViewInject(R.id.describe_text)
    private TextView describeText;

    @ViewInject(R.id.dealer_text)
    private TextView dealerText;

    /**
     * Placeholder laid over contentLayout from initView until the first detail response arrives,
     * whether that response succeeds or fails.
     */
    private SkeletonScreen skeletonScreen;


    /**
     * -1 when the intent carries no car_id; that value is still sent to the server as is.
     */
    private int carId;
    /**
     * Null until the first successful detail response; the dealer and call clicks check for null
     * before reading it.
     */
    private RetailCarDetailData carDetail;
    private List<RetailCarDetailData.DataBean.CarImgBean> carImages;
    private String token;

    private CountDownTimer countDownTimer;
    private Gson gson;
    /**
     * Follows the server's is_collect flag and is flipped only after a set-collect request
     * succeeds, so it tracks the confirmed state rather than the icon.
     */
    private boolean collected;
    /**
     * A non-empty "fr" extra drives the extra analytics event, the message-log request and the
     * launch of MainActivity on every exit path.
     */
    private String from;
    private String eventId;


    /**
     * Must run after carImages is set and sorted, because the vertical picture list and the banner
     * are both built from that same list.
     */
    private void initPicViews() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        picRecycler.setLayoutManager(layoutManager);
        CarPicAdapter adapter = new CarPicAdapter(this, carImages);
        picRecycler.setAdapter(adapter);
        banner.addBannerLifecycleObserver(this)//添加生命周期观察者
                .setAdapter(new CarDetailBannersAdapter2(this, carImages))
                .setIndicator(new CircleIndicator(this), false);
        banner.addOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Banner positions are zero-based, so the label adds one: the third of five images
                // reads "3/5".
                pageIndicator.setText((position + 1) + "/" + carImages.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

    }


    /**
     * Copies the parsed detail into the views; every line dereferences getData(), and several also
     * dereference getRetail_info(), so both must be non-null.
     */
    private void bindCarDetail() {
        // The page-change callback only fires on later page changes, so the counter for the first
        // page is set here.
        pageIndicator.setText("1/" + carImages.size());
        titleText.setText(carDetail.getData().getBrand() + " " + carDetail.getData().getSeries() + " " + carDetail.getData().getModel());
        headerTitleText.setText(carDetail.getData().getBrand() + " " + carDetail.getData().getSeries() + " " + carDetail.getData().getModel());
        carIdText.setText(carDetail.getData().getId() + "");
        priceText.setText(ValidateUtil.getValue(carDetail.getData().getRetail_info().getPrice()));
        // The icon and the collected flag are set together from the server value, so the next tap
        // sends the opposite action.
        if (carDetail.getData().isIs_collect()) {
            collectIcon.setImageResource(R.drawable.icon_collect3);
            collected = true;
        } else {
            collectIcon.setImageResource(R.drawable.icon_collect2);
            collected = false;
        }
        // When the description text is empty, the whole block is hidden rather than shown as a
        // blank section.
        if (!ValidateUtil.isEmpty(carDetail.getData().getRetail_info().getDescribe())) {
            describeLayout.setVisibility(View.VISIBLE);
            describeText.setText(carDetail.getData().getRetail_info().getDescribe());
        } else {
            describeLayout.setVisibility(View.GONE);
        }
        // Mileage gets a ten-thousand-kilometre unit suffix, so a server value of 3.5 is shown as
        // 3.5万公里.
        milesText.setText(ValidateUtil.getValue(carDetail.getData().getMiles()) + "万公里");
        // Keeps only the first seven characters of the registration time; a shorter value throws
        // StringIndexOutOfBoundsException.
        registerTimeText.setText(carDetail.getData().getRegister_time().substring(0, 7));
        emissionText.setText(carDetail.getData().getExhaust_emission());
        locationText.setText(carDetail.getData().getLocation());
        regionText.setText(carDetail.getData().getRegion());
        // Energy type is shown through ValidateUtil.getFuel; an empty value, like empty
        // displacement or gearbox below, shows the "未知" placeholder instead.
        if (!ValidateUtil.isEmpty(carDetail.getData().getEnergy_type())){
            energyText.setText(ValidateUtil.getFuel(carDetail.getData().getEnergy_type()));
        }else {
            energyText.setText("未知");
        }
        if (!ValidateUtil.isEmpty(carDetail.getData().getDisplacement())) {
            displacementText.setText(carDetail.getData().getDisplacement());
        }else{
            displacementText.setText("未知");
        }
        if(!ValidateUtil.isEmpty(carDetail.getData().getTransfer_count()+"")){
            transferCountText.setText(String.valueOf (carDetail.getData().getTransfer_count()));
        }else{
            transferCountText.setText("未知");
        }
        if (!ValidateUtil.isEmpty(carDetail.getData().getGearbox())) {
            gearboxText.setText(carDetail.getData().getGearbox());
        }else{
            gearboxText.setText("未知");
        }
    }

    /**
     * The message-log request goes out only when an "eid" extra came with the intent. The detail
     * request is always sent, and its response is handled in onEventMainThread.
     */
    private void initData() {
        if(!ValidateUtil.isEmpty(eventId)){
            HttpRequest.postForJson(this, "https://api.usedcars.example/muc/mp/v1/msglog/", "token", token, "fr", from, "eid", eventId);
        }
        HttpRequest.postForJson(this, "https://api.usedcars.example/muc/customer/retail/android/v1/retail_car_detail/", "token", token, "car_id", carId);
    }

    /**
     * Builds the skeleton placeholder and wires the click and header-collapse listeners;
     * setStatusBarColor below is why API 21 is required.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initView() {
        ViewSkeletonScreen.Builder builder = Skeleton.bind(contentLayout);
        builder.load(R.layout.skeleton_car_detail);
        builder.duration(3000);
        builder.shimmer(false);
        builder.color(R.color.skeleton_highlight_color);
        builder.angle(30);
        // The skeleton stays up until skeletonScreen.hide() runs in the detail response handler.
        skeletonScreen = builder.show();
        backButton.setOnClickListener(this);
        topBackLayout.setOnClickListener(this);
        dealerText.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        callButton.setOnClickListener(this);
        // Switches between the transparent header and the solid top bar at four-fifths of the
        // total scroll range. Integer math with a range of 500 gives a threshold of 400: an offset
        // of -400 shows the bar and -399 hides it. An offset of 0 (fully expanded) is skipped, so
        // the last state stays in place.
        appBarLayout.addOnOffsetChangedListener((layout, verticalOffset) -> {
                if (verticalOffset != 0) {
                    if (Math.abs(verticalOffset) >= layout.getTotalScrollRange() * 4 / 5) {
                        // The translucent-status flag has to be cleared, or the status bar colour
                        // set on the next line has no effect.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        getWindow().setStatusBarColor(getResources().getColor(R.color.sheet_top));
                        topBarLayout.setVisibility(View.VISIBLE);
                    } else if (Math.abs(verticalOffset) < layout.getTotalScrollRange() * 4 / 5) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        topBarLayout.setVisibility(View.INVISIBLE);
                    }
                }

        });

    }

    /**
     * Dispatches by view id; every click, including ignored ones, ends with the Sensors Data
     * tracking call after the switch.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
            case R.id.top_back_layout:
                // Starts MainActivity before finishing when the screen was opened with an "fr"
                // extra, so there is a main screen underneath to return to.
                if(!ValidateUtil.isEmpty(from)){
                    startActivity(new Intent(this, MainActivity.class));
                }
                finish();
                break;
            case R.id.dealer_text:
                // Before the detail has loaded there is no company id or contact number, so the
                // tap does nothing.
                if (carDetail == null) {
                    break;
                }
                Intent intent = new Intent(this, DealerDetailActivity.class);
                intent.putExtra("company_id",carDetail.getData().getCompany());
                startActivity(intent);
                break;
            case R.id.publish_button:
                if (carDetail == null) {
                    break;
                }
                // ACTION_DIAL only opens the dialer with the seller's number filled in and places
                // no call by itself.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + carDetail.getData().getRetail_info().getContact())));
                break;
            // The icon changes at once, and the control stays disabled until the set-collect
            // response re-enables it, so a second tap cannot send a conflicting request; action 1
            // adds the car and 0 removes it.
            case R.id.collect_layout:
                Map<String, String> map = new HashMap<>();
                collectLayout.setEnabled(false);
                if (collected) {
                    collectIcon.setImageResource(R.drawable.icon_collect2);
                    HttpRequest.postForJson(this, "https://api.usedcars.example/muc/customer/retail/android/v1/retail_set_collect/", "token", token, "car_id", carId, "action", 0);
                    map.put("type", "cancel_collection");
                } else {
                    collectIcon.setImageResource(R.drawable.icon_collect3);
                    HttpRequest.postForJson(this, "https://api.usedcars.example/muc/customer/retail/android/v1/retail_set_collect/", "token", token, "car_id", carId, "action", 1);
                    map.put("type", "add_collection");
                }
                // The Umeng event records whether this tap was an add or a cancel.
                MobclickAgent.onEvent(this, "b_cardetail_Collect_click", map);
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_car_detail);
        // Fields marked @ViewInject stay null until this injection, so it must come before
        // initView.
        x.view().inject(this);
        // Registering before initData means the detail response, delivered as a ResultEvent,
        // always has a subscriber.
        EventBus.getDefault().register(this);
        from = getIntent().getStringExtra("fr");
        eventId = getIntent().getStringExtra("eid");
        carId = getIntent().getIntExtra("car_id", -1);
        // Logs which push action opened the screen, and only when "fr" is present.
        if(!ValidateUtil.isEmpty(from)){
            String action = getIntent().getStringExtra("action");
            Map<String, String> map = new HashMap<>();
            map.put("action", action);
            MobclickAgent.onEvent(this, "b_push_informaltion_click", map);
        }
        // Falls back to an empty string when no login token is stored; the requests still go out
        // with it.
        token = SharedPrefsUtil.getValue(this, "login_token", "");
        gson = new Gson();
        initView();
        initData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops responses that are still in flight from being delivered to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Treats the event tag as the request URL and a result of "postError" as a failed request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String result = event.getResult();
        String tag = event.getTag();
        if (tag.equals("https://api.usedcars.example/muc/customer/retail/android/v1/retail_car_detail/")) {
            // The skeleton is hidden on both success and failure, before the result is checked.
            skeletonScreen.hide();
            if (!result.equals("postError")) {
                showCarDetail(result);
            }else{
                // A failed detail load closes the screen, starting MainActivity first when the
                // screen came from a push.
                if(!ValidateUtil.isEmpty(from)){
                    startActivity(new Intent(this, MainActivity.class));
                }
                finish();
            }
        }else if(tag.equals("https://api.usedcars.example/muc/customer/retail/android/v1/retail_set_collect/")){
            // Re-enabled whatever the outcome; on success collected flips, and a CollectionEvent
            // carrying the car id and new state is posted for other subscribers.
            collectLayout.setEnabled(true);
            if(!result.equals("postError")){
                collected = !collected;
                EventBus.getDefault().post(new CollectionEvent(carId, "key_change_collect", collected));
                if (collected) {
                    collectIcon.setImageResource(R.drawable.icon_collect3);
                } else {
                    collectIcon.setImageResource(R.drawable.icon_collect2);
                }
            }
        }
    }

    /**
     * Handles the back key directly so that a push-launched screen lands on MainActivity;
     * returning true consumes the key event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(!ValidateUtil.isEmpty(from)){
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When this activity is reused for another car, setIntent makes later getIntent calls see the
     * new extras, and the detail is fetched again. Its response rebuilds the adapters through
     * showCarDetail; from and eventId are not re-read.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        carId = getIntent().getIntExtra("car_id", -1);
        HttpRequest.postForJson(this, "https://api.usedcars.example/muc/customer/retail/android/v1/retail_car_detail/", "token", token, "car_id", carId);
    }


    /**
     * Collections.sort reorders carImages in place by ascending rank before any view is built;
     * ranks 3, 1, 2 become 1, 2, 3, so both the banner and the list start with rank 1.
     */
    private void showCarDetail(String result) {
        carDetail = gson.fromJson(result, RetailCarDetailData.class);
        carImages = carDetail.getData().getCar_img();
        Collections.sort(carImages, (car1, car2) -> car1.getRank() - car2.getRank());
        initPicViews();
        bindCarDetail();
    }

}
