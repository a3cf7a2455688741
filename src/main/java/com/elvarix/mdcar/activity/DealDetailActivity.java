/*
 * Shows one used-car deal order to a dealer. onCreate reads the car id from the launching intent,
 * covers the screen with a skeleton placeholder and posts a request for the order. The response
 * comes back later as an EventBus ResultEvent on the main thread; it is parsed with Gson into
 * orderData, and bindOrderData fills the views from it. The status and voucherStatus values copied
 * during binding decide what the action button does, and the map chooser reads the shop's
 * coordinates from orderData, so both depend on a response having been bound. The EventBus
 * registration made in onCreate is undone in onDestroy.
 */
package com.elvarix.mdcar.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.ethanhua.skeleton.ViewSkeletonScreen;
import com.google.gson.Gson;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.data.CarOrderData;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.GetVersionUtils;
import com.elvarix.mdcar.utils.LogUtils;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.UIUtils;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.elvarix.mdcar.view.RoundCornerImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DealDetailActivity extends BaseActivity {

    @ViewInject(R.id.back_button)
    private TextView backButton;
    @ViewInject(R.id.car_image)
    private RoundCornerImageView carImage;
    @ViewInject(R.id.car_info_layout)
    private LinearLayout carDetailLayout;
    @ViewInject(R.id.car_num)
    private TextView carNumText;
    @ViewInject(R.id.car_attrs)
    private TextView carAttrsText;
    @ViewInject(R.id.register_info)
    private TextView registerInfoText;
    @ViewInject(R.id.deal_status_button)
    private TextView statusButton;
    @ViewInject(R.id.action_button)
    private TextView actionButton;
    @ViewInject(R.id.price_label)
    private TextView priceLabel;
    @ViewInject(R.id.deal_price)
    private TextView priceText;
    @ViewInject(R.id.service_charge)
    private TextView serviceChargeText;
    @ViewInject(R.id.deal_detail_text_0405)
    private TextView serviceChargeLabel;
    /**
     * Order status from the last bound response, still null before the first one; the action
     * button's click handler checks it with ValidateUtil.isEmpty before comparing it.
     */
    private String status;
    /**
     * Voucher status from the last bound response; bindOrderData and the click handler read it
     * only when status is CONFIRM.
     */
    private String voucherStatus;
    @ViewInject(R.id.delivery_time)
    private TextView deliveryTimeText;
    @ViewInject(R.id.location)
    private TextView locationText;
    private Gson gson;
    @ViewInject(R.id.normal_skeleton_layout)
    private LinearLayout skeletonLayout;
    /**
     * Created in initData and hidden when the order-detail response arrives, whether it succeeded
     * or failed.
     */
    private SkeletonScreen skeletonScreen;
    /**
     * Parsed response; stays null until onEventMainThread receives a successful result.
     */
    private CarOrderData orderData;
    /**
     * A new popup is built on every call to showMapChooser, and this field holds the latest one
     * for the click listeners to dismiss.
     */
    private PopupWindow mapPopup;
    /**
     * Read from the "car_id" extra with -1 as the default; sent as used_car_id in the request and
     * passed on to CarDetailActivity.
     */
    private int carId;

    @ViewInject(R.id.deal_type_text)
    private TextView recordTypeText;
    @ViewInject(R.id.deal_time_text)
    private TextView recordTimeText;
    @ViewInject(R.id.deal_order_number_text)
    private TextView recordOrderNumberText;

    @ViewInject(R.id.total_price_text)
    private TextView finalPriceText;
    @ViewInject(R.id.deal_detail_text_0406)
    private TextView preServiceChargeText;


    /**
     * Read only in onCreate, where it picks which branch reads the car id.
     */
    private String dealType;
    private CountDownTimer countDownTimer;

    @ViewInject(R.id.account_record_layout)
    private LinearLayout accountRecordLayout;

    @ViewInject(R.id.upload_icon)
    private ImageView uploadIcon;

    @ViewInject(R.id.deduction_layout)
    private RelativeLayout deductionLayout;
    @ViewInject(R.id.deduction_divider)
    private View deductionDivider;

    @ViewInject(R.id.remark_text)
    private TextView remarkText;

    @ViewInject(R.id.confirm_price_layout)
    private LinearLayout confirmPriceLayout;

    /**
     * Dims the window to 0.3 alpha and shows a bottom popup offering two map apps plus a cancel
     * entry. Each entry dismisses the popup, and the dismiss listener sets the alpha back to 1.0,
     * so the dimming is undone however the popup closes.
     */
    private void showMapChooser() {
        ValidateUtil.backgroundAlpha(this, 0.3f);

        View popView = View.inflate(this, R.layout.popup_map_layout, null);

        // The last constructor argument makes the popup focusable, so it takes input focus away
        // from the activity while it is shown.
        mapPopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mapPopup.setTouchable(true);

        TextView gaodeMapText = popView.findViewById(R.id.map_1);
        TextView baiduMapText = popView.findViewById(R.id.map_2);
        TextView cancelText = popView.findViewById(R.id.cancel_map);

        gaodeMapText.setText("高德地图");
        baiduMapText.setText("百度地图");

        gaodeMapText.setOnClickListener((view) -> {
            // Launches the map app only if its package is installed; otherwise it shows a toast,
            // and in both cases the popup is then dismissed.
            if (GetVersionUtils.isAvilible(DealDetailActivity.this, "com.autonavi.minimap")) { //传入指定应用包名
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);

                // The view URI is built from the shop name, latitude and longitude in orderData,
                // so this entry only works once an order has been bound.
                intent.setData(Uri.parse("androidamap://viewMap?sourceApplication=" + "carapp" + "&poiname=" + orderData.getData().getShop_dict().getName() + "&lat=" + orderData.getData().getShop_dict().getLatitude() + "&lon=" + orderData.getData().getShop_dict().getLongitude() + "&dev=0"));
                startActivity(intent);
            } else {
                UIUtils.showToast(DealDetailActivity.this, "未安装高德地图");
            }

            mapPopup.dismiss();
        });

        baiduMapText.setOnClickListener((view) -> {

            if (GetVersionUtils.isAvilible(DealDetailActivity.this, "com.baidu.BaiduMap")) { //传入指定应用包名

                // Shop name, coordinates and the name again as the address go into one destination
                // parameter; coord_type tells the map app which coordinate system the latitude and
                // longitude use.
                String mapUri = "baidumap://map/direction?destination=name:" + orderData.getData().getShop_dict().getName() + "|latlng:" + orderData.getData().getShop_dict().getLatitude() + "," + orderData.getData().getShop_dict().getLongitude() + "|addr:" + orderData.getData().getShop_dict().getName() + "&coord_type=bd09ll&mode=driving&src=andr.baidu.openAPIdemo";
                Intent intent = new Intent();

                intent.setData(Uri.parse(mapUri));
                startActivity(intent);
            } else {
                UIUtils.showToast(DealDetailActivity.this, "未安装百度地图");
            }

            mapPopup.dismiss();
        });

        cancelText.setOnClickListener((view) -> {
            mapPopup.dismiss();
        });

        mapPopup.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
        mapPopup.setOnDismissListener(() -> {
            ValidateUtil.backgroundAlpha(DealDetailActivity.this, 1.0f);
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The light-status-bar flag switches the status-bar icons to dark so they stay visible on
        // a light background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.activity_deal_detail);

        // Must run after setContentView and before initView, since initView attaches listeners to
        // the injected fields.
        x.view().inject(this);

        // Registered before initData posts the request, so the response event cannot arrive before
        // a subscriber exists.
        EventBus.getDefault().register(this);

        gson = new Gson();

        dealType = getIntent().getStringExtra("type");

        // Every branch reads car_id the same way. The only difference is that an opening with no
        // type but a non-empty action sends an analytics event carrying that action.
        if (ValidateUtil.isEmpty(dealType)) {
            String action = getIntent().getStringExtra("action");

            if (!ValidateUtil.isEmpty(action)) {
                carId = getIntent().getIntExtra("car_id", -1);

                Map<String, String> map = new HashMap<>();
                map.put("action", action);
                MobclickAgent.onEvent(DealDetailActivity.this, "b_push_informaltion_click", map);
            } else {
                carId = getIntent().getIntExtra("car_id", -1);
            }
        } else {
            carId = getIntent().getIntExtra("car_id", -1);
        }

        LogUtils.e("car_id", carId + "");

        // initView only attaches listeners; initData then shows the skeleton and starts the
        // request that leads to bindOrderData.
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops event delivery to the destroyed activity, matching the register call in onCreate.
        EventBus.getDefault().unregister(this);

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Runs on the main thread so that the views can be updated here directly. The handler only
     * reacts to events tagged with the order-detail request URL that initData posts to.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String result = event.getResult();

        if (event.getTag().equals("https://api.dealer-service.example/muc/cardealers/android/v2/used_car_order_detail/")) {
            skeletonScreen.hide();
            // "postError" is the failure result: the activity then closes without binding
            // anything.
            if (!result.equals("postError")) {
                orderData = gson.fromJson(result, CarOrderData.class);

                bindOrderData();
            } else {
                finish();
            }
        }
    }

    /**
     * Only replaces the intent returned by getIntent; carId and the shown order are still those
     * read and loaded in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Fills the header, the status-dependent price and status section, the optional account record
     * and the delivery details from orderData. Status values other than the four handled ones
     * leave the price and status views as they already were.
     */
    private void bindOrderData() {
        carNumText.setText(orderData.getData().getCar_num() + "");
        carAttrsText.setText(orderData.getData().getCar_attrs());
        // The mileage value is followed by the unit text 万公里 and joined to the register time with
        // " | ".
        registerInfoText.setText(orderData.getData().getRegister_time() + " | " + ValidateUtil.getValue(orderData.getData().getMile()) + "万公里");

        RequestBuilder<?> requestBuilder = Glide.with(DealDetailActivity.this).asDrawable();
        requestBuilder.load(orderData.getData().getLogo_image());

        // The placeholder drawable is shown while the logo loads and stays in place if loading
        // fails.
        requestBuilder.placeholder(R.drawable.car_image_placeholder).error(R.drawable.car_image_placeholder).into(carImage);

        status = orderData.getData().getStatus();
        voucherStatus = orderData.getData().getVoucher_status();

        // Labels, status badge and action text follow the order status and, once confirmed, the voucher status
        if (status.contains("PUBLISH") || status.equals("CANDIDATE")) {
            // PUBLISH is matched with contains, so any status that includes that word, as well as
            // exactly CANDIDATE, shows the bid price with the estimated service charge.
            confirmPriceLayout.setVisibility(View.GONE);
            serviceChargeLabel.setText("预估服务费：");
            priceLabel.setText("出价金额");

            statusButton.setText("待确定");

            priceText.setText(ValidateUtil.getValue(orderData.getData().getPrice()));
            serviceChargeText.setText(orderData.getData().getPre_service_charge());

            statusButton.setBackground(getResources().getDrawable(R.drawable.waitting_confirm));
            statusButton.setTextColor(getResources().getColor(R.color.main_red_color));

            actionButton.setText("等待客户选择中标");
            actionButton.setTextColor(getResources().getColor(R.color.main_red_color));
            actionButton.setVisibility(View.VISIBLE);

            uploadIcon.setVisibility(View.GONE);
        } else if (status.equals("DEAL")) {
            confirmPriceLayout.setVisibility(View.GONE);
            priceLabel.setText("出价金额");
            serviceChargeLabel.setText("预估服务费：");

            statusButton.setText("待成交");

            priceText.setText(ValidateUtil.getValue(orderData.getData().getPrice()));
            serviceChargeText.setText(orderData.getData().getPre_service_charge());

            statusButton.setBackground(getResources().getDrawable(R.drawable.stroke_round_mark_bg));
            statusButton.setTextColor(getResources().getColor(R.color.white_color));

            // Delivery time is put in front of the text asking the dealer to sign the contract on
            // site.
            actionButton.setText(orderData.getData().getDelivery_time() + "到现场签订合同");
            actionButton.setTextColor(getResources().getColor(R.color.main_green_color));
            actionButton.setVisibility(View.VISIBLE);

            uploadIcon.setVisibility(View.GONE);
        } else if (status.equals("CONFIRM")) {
            // Once confirmed, serviceChargeText shows the actual service charge and the
            // confirm-price section shows the estimated one next to the price.
            confirmPriceLayout.setVisibility(View.VISIBLE);
            serviceChargeLabel.setText("服务费：");
            priceLabel.setText("成交金额");

            priceText.setText(ValidateUtil.getValue(orderData.getData().getPrice()));
            serviceChargeText.setText(orderData.getData().getService_charge());

            finalPriceText.setText(ValidateUtil.getValue(orderData.getData().getPrice()));
            preServiceChargeText.setText(orderData.getData().getPre_service_charge());

            // BLANK and REVOKE show the upload icon and an upload label, and these are the only
            // two states in which the action button's click handler opens VoucherUpdateActivity.
            if (voucherStatus.equals("BLANK")) {
                statusButton.setText("待上传交易凭证");
                statusButton.setBackground(getResources().getDrawable(R.drawable.not_need_pay_bg));
                statusButton.setTextColor(getResources().getColor(R.color.white_color));

                actionButton.setText("立即上传");
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setTextColor(getResources().getColor(R.color.main_qing_lan_color));

                uploadIcon.setVisibility(View.VISIBLE);
            } else if (voucherStatus.equals("UPLOAD")) {
                statusButton.setText("交易凭证审核中");
                statusButton.setBackground(getResources().getDrawable(R.drawable.not_need_pay_bg));
                statusButton.setTextColor(getResources().getColor(R.color.white_color));

                actionButton.setVisibility(View.GONE);

                uploadIcon.setVisibility(View.GONE);
            } else if (voucherStatus.equals("REVOKE")) {
                statusButton.setText("交易凭证有误");
                statusButton.setBackground(getResources().getDrawable(R.drawable.not_need_pay_bg));
                statusButton.setTextColor(getResources().getColor(R.color.white_color));

                actionButton.setText("重新上传");
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setTextColor(getResources().getColor(R.color.main_qing_lan_color));

                uploadIcon.setVisibility(View.VISIBLE);
            } else if (voucherStatus.equals("AUDIT")) {
                statusButton.setText("已成交");
                statusButton.setBackground(null);
                statusButton.setTextColor(getResources().getColor(R.color.main_red_color));

                // Only this state shows final_price; every other price field here uses price.
                actionButton.setText("成交金额" + orderData.getData().getFinal_price() + "元");
                actionButton.setTextColor(getResources().getColor(R.color.deal_text_dark));
                actionButton.setVisibility(View.VISIBLE);

                uploadIcon.setVisibility(View.GONE);
            }
        } else if (status.equals("FAIL")) {
            confirmPriceLayout.setVisibility(View.GONE);
            priceLabel.setText("出价金额");
            serviceChargeLabel.setText("预估服务费：");

            statusButton.setText("交易取消");

            priceText.setText(ValidateUtil.getValue(orderData.getData().getPrice()));
            serviceChargeText.setText(orderData.getData().getPre_service_charge());

            statusButton.setBackground(null);
            statusButton.setTextColor(getResources().getColor(R.color.main_red_color));

            actionButton.setVisibility(View.GONE);

            uploadIcon.setVisibility(View.GONE);
        }

        // The account-record section is shown only when the response contains a record. The
        // deduction rows inside it appear only when the record type is exactly "扣除定金".
        if (orderData.getAccount_record() != null) {
            accountRecordLayout.setVisibility(View.VISIBLE);

            String recordType = orderData.getAccount_record().getRecord_type();

            if (!ValidateUtil.isEmpty(recordType) && recordType.equals("扣除定金")) {
                deductionLayout.setVisibility(View.VISIBLE);
                deductionDivider.setVisibility(View.VISIBLE);
                // The remark is set only on the deduction path, because its row is hidden
                // otherwise.
                remarkText.setText(orderData.getAccount_record().getRemark());
            } else {
                deductionLayout.setVisibility(View.GONE);
                deductionDivider.setVisibility(View.GONE);
            }

            recordTypeText.setText(orderData.getAccount_record().getRecord_type());
            recordTimeText.setText(orderData.getAccount_record().getCreate_time());
            recordOrderNumberText.setText(orderData.getAccount_record().getOrder_number());
        } else {
            accountRecordLayout.setVisibility(View.GONE);
        }
        // Delivery time and shop location are filled in whatever the status is; the location text
        // is also what opens the map chooser.
        deliveryTimeText.setText(orderData.getData().getDelivery_time());
        locationText.setText(orderData.getData().getShop_dict().getLocation());
    }

    private void initView() {
        backButton.setOnClickListener((view) -> {
            finish();
        });

        locationText.setOnClickListener((view) -> {
            showMapChooser();
        });

        // Opens the car detail screen with the id from the intent and the fixed type "dealing".
        carDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DealDetailActivity.this, CarDetailActivity.class);
                intent.putExtra("car_id", carId);
                intent.putExtra("type", "dealing");
                startActivity(intent);
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click does something only in CONFIRM with voucher BLANK or REVOKE, matching
                // the states in which bindOrderData labels the button as an upload action; in all
                // other states it is ignored.
                if (!ValidateUtil.isEmpty(status) && status.equals("CONFIRM")) {
                    if (voucherStatus.equals("BLANK") || voucherStatus.equals("REVOKE")) {
                        Intent intent = new Intent(DealDetailActivity.this, VoucherUpdateActivity.class);
                        intent.putExtra("carDesc", orderData.getData().getCar_attrs());
                        // Passes the order data's own id as car_id, not the carId field read from
                        // the intent.
                        intent.putExtra("car_id", orderData.getData().getId());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Overlays skeletonLayout with a non-shimmering skeleton until onEventMainThread hides it,
     * then posts the order request.
     */
    private void initData() {
        ViewSkeletonScreen.Builder builder = Skeleton.bind(skeletonLayout);

        builder.load(R.layout.normal_skeleton_layout);
        builder.duration(3000);
        builder.shimmer(false);
        builder.color(R.color.skeleton_bg);
        builder.angle(30);

        skeletonScreen = builder.show();

        // The token is the saved login token (empty string if none is stored). The same URL is the
        // tag that onEventMainThread compares to pick out this response.
        HttpRequest.post(this, "https://api.dealer-service.example/muc/cardealers/android/v2/used_car_order_detail/", "token", SharedPrefsUtil.getValue(this, "login_token", ""), "used_car_id", carId);
    }
}
