/*
 * Shows the delivery record of one used car and lets the owner rate the service, call the shop or
 * start navigation to it. onCreate reads the fr, eid, used_car_id and action extras, wires the
 * clicks and reports an analytics event when action is present. It then calls initData, which
 * sends an optional message-log request and the detail request. Replies arrive on the main thread
 * as ResultEvent through EventBus and are routed by URL. The detail reply fills deliveryData,
 * which the phone, map and evaluation paths all read. The rating dialog is rebuilt on each opening
 * and shares score with onClick, and a successful evaluation closes the activity.
 */
package com.elvarix.mdcar.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.data.DeliveryData;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.GetVersionUtils;
import com.elvarix.mdcar.utils.SensorsUtils;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.UIUtils;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 交车信息界面
 */
public class DeliveryCarActivity extends BaseActivity implements View.OnClickListener {

    // 车辆详情_返回按钮
    @ViewInject(R.id.iv_go_backFromDeliveryCar)
    private TextView backButton;
    // 车辆详情_创建时间
    @ViewInject(R.id.tv_createTimeFromDeliveryCar)
    private TextView createTimeView;
    // 车辆详情_价格
    @ViewInject(R.id.tv_priceFromDeliveryCar)
    private TextView priceView;
    // 车辆详情_交车日期
    @ViewInject(R.id.tv_deliveryTimeFromDeliveryCar)
    private TextView deliveryTimeView;
    // 车辆详情_门店地址
    @ViewInject(R.id.tv_locationFromDeliveryCar)
    private TextView locationView;
    // 车辆详情_评价按钮
    @ViewInject(R.id.tv_evaluateButton)
    private TextView evaluateButton;
    // 车辆详情_联系门店电话按钮
    @ViewInject(R.id.bt_phoneManager)
    private TextView phoneButton;
    // 车辆详情_关闭评价按钮
    private ImageView closeButton;
    // 评价内容输入框
    private EditText contentEdit;
    // 车辆详情_1星
    private ImageView ratingStar1;
    // 车辆详情_2星
    private ImageView ratingStar2;
    // 车辆详情_3星
    private ImageView ratingStar3;
    // 车辆详情_4星
    private ImageView ratingStar4;
    // 车辆详情_5星
    private ImageView ratingStar5;
    // 车辆详情_提交服务评价按钮
    private Button submitButton;
    // 车辆详情_评价
    private AlertDialog evaluateDialog;
    // 评分文字展示
    private TextView ratingText;
    // 评分
    private int score = 5;
    // 来源 fr
    private String source;
    // 车辆详情
    private DeliveryData deliveryData;
    // 车辆id
    private int usedCarId;
    /**
     * Holds the map-choice popup. A new one is created on each showMapPopup call.
     */
    private PopupWindow mapPopup;
    // 事件id
    private String eventId;
    private Gson gson;

    /**
     * 展示评价窗口
     */
    private void showEvaluateDialog() {
        // 创建评价布局
        View dialogView = View.inflate(this, R.layout.dialog_evaluate, null);
        // 获取组件
        closeButton = dialogView.findViewById(R.id.iv_closeDialog);
        // The dialog views are looked up in the freshly inflated layout and stored in fields, so
        // onClick can recolour the stars and read the text. Each opening replaces them with the
        // new dialog's views.
        contentEdit = dialogView.findViewById(R.id.et_content);
        TextView contactView = dialogView.findViewById(R.id.tv_contactFromDealerDetail);
        ratingText = dialogView.findViewById(R.id.tv_ratingText);
        ratingStar1 = dialogView.findViewById(R.id.iv_ratingStar1);
        ratingStar2 = dialogView.findViewById(R.id.iv_ratingStar2);
        ratingStar3 = dialogView.findViewById(R.id.iv_ratingStar3);
        ratingStar4 = dialogView.findViewById(R.id.iv_ratingStar4);
        ratingStar5 = dialogView.findViewById(R.id.iv_ratingStar5);
        submitButton = dialogView.findViewById(R.id.btn_evaluateButton);
        // 创建弹窗对象
        evaluateDialog = new AlertDialog.Builder(this).create();
        // 绑定视图
        evaluateDialog.setView(dialogView);
        // 显示提示框
        evaluateDialog.show();
        // With cancelable off, the back key and outside taps don't close the dialog; only the
        // close icon or a submit does. The window attributes below are changed after show(): full
        // display width, placed at the bottom.
        evaluateDialog.setCancelable(false);
        // 获取屏幕的宽高
        Display display = getWindowManager().getDefaultDisplay();
        // 获取对话框当前的参数值
        WindowManager.LayoutParams params = evaluateDialog.getWindow().getAttributes();
        // 宽为当前屏幕的宽
        params.width = display.getWidth();
        // 底部显示
        params.gravity = Gravity.BOTTOM;
        // 设置生效
        evaluateDialog.getWindow().setAttributes(params);
        // A transparent window background leaves only the layout's own background visible.
        evaluateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 提示内容
        contactView.setText("请对 " + deliveryData.getData().getName() + " 的服务进行评价");
        // 关闭评价弹窗
        closeButton.setOnClickListener(this);
        // 1 星评价
        ratingStar1.setOnClickListener(this);
        // 2 星评价
        ratingStar2.setOnClickListener(this);
        // 3 星评价
        ratingStar3.setOnClickListener(this);
        // 4 星评价
        ratingStar4.setOnClickListener(this);
        // 5 星评价
        ratingStar5.setOnClickListener(this);
        // 提交评价按钮
        submitButton.setOnClickListener(this);
    }

    /**
     * 展示地图选择
     */
    private void showMapPopup() {
        // Dims the activity to 0.3 alpha while the popup is open. The dismiss listener below
        // restores 1 on any dismissal, and every button here dismisses the popup.
        ValidateUtil.backgroundAlpha(this, 0.3f);
        View contentView = View.inflate(this, R.layout.popup_mapsoft, null);
        // 宽为屏幕的宽，高自适应
        mapPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置可触碰的
        mapPopup.setTouchable(true);
        TextView gdTextView = contentView.findViewById(R.id.tv_gd);
        TextView bdTextView = contentView.findViewById(R.id.tv_bd);
        TextView cancelTextView = contentView.findViewById(R.id.tv_cancel);
        gdTextView.setText("高德地图");
        bdTextView.setText("百度地图");

        // 高德导航
        gdTextView.setOnClickListener(view -> {
            // Checks that the app with this package is installed before building its view intent.
            // The URI carries the shop name, latitude and longitude from deliveryData as query
            // values.
            if (GetVersionUtils.isAvilible(DeliveryCarActivity.this, "com.autonavi.minimap")) {// 检查是否安装高德地图
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("androidamap://" +
                        "viewMap?sourceApplication=" +
                                "demoapp" +
                                "&poiname=" + deliveryData.getData().getShop_dict().getName() +
                                "&lat=" + deliveryData.getData().getShop_dict().getLatitude() +
                                "&lon=" + deliveryData.getData().getShop_dict().getLongitude() + "&dev=0"));
                startActivity(intent);
            } else {
                //未安装，提示用户
                UIUtils.showToast(this, "未安装高德地图");
            }
            // Dismissal runs whether or not the app was found, which also undoes the dimming.
            mapPopup.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // 百度导航
        bdTextView.setOnClickListener(view -> {
            if (GetVersionUtils.isAvilible(DeliveryCarActivity.this, "com.baidu.BaiduMap")) { // 检查是否安装百度地图
                // The second option builds a driving-direction URI: the shop name, then its
                // latitude and longitude, then the name again as the address. coord_type names the
                // coordinate system the latitude and longitude values are in.
                String url = "baidumap://map/direction?destination=" +
                        "name:" + deliveryData.getData().getShop_dict().getName() +
                        "|latlng:" + deliveryData.getData().getShop_dict().getLatitude() + "," +
                        deliveryData.getData().getShop_dict().getLongitude() +
                        "|addr:" + deliveryData.getData().getShop_dict().getName() +
                        "&coord_type=bd09ll" +
                        "&mode=driving" +
                        "&src=andr.baidu.openAPIdemo";
                Intent intent = new Intent();
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } else {
                //未安装，提示用户
                UIUtils.showToast(this, "未安装百度地图");
            }
            // Like the first option, this dismisses the popup whether or not the app is installed.
            mapPopup.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // 取消
        cancelTextView.setOnClickListener(view -> {
            mapPopup.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        mapPopup.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        //添加pop窗口关闭事件
        mapPopup.setOnDismissListener(() -> {
            // Runs on every dismissal path, so the background never stays dimmed after the popup
            // closes.
            ValidateUtil.backgroundAlpha(DeliveryCarActivity.this, 1f);
        });
    }

    /**
     * 数据绑定
     */
    private void initData() {
        // The message-log request is sent only when an eid extra came with the intent, together
        // with the fr value. onEventMainThread has no branch for its reply.
        if (!ValidateUtil.isEmpty(eventId)) {
            HttpRequest.post(this, "https://api.carapp.example/muc/mp/v1/msglog/", "token", SharedPrefsUtil.getValue(this, "login_token", ""), "fr", source, "eid", eventId);
        }
        // 获取交车详情
        HttpRequest.post(this, "https://api.carapp.example/muc/customer/android/v1/owner_detail/", "token", SharedPrefsUtil.getValue(this, "login_token", ""), "used_car_id", usedCarId);
    }

    /**
     * 视图绑定
     */
    private void initView() {
        // 返回按钮监听
        backButton.setOnClickListener(this);
        // 评价按钮监听
        evaluateButton.setOnClickListener(this);
        // 拨打电话监听
        phoneButton.setOnClickListener(this);
        // 展示门店监听
        locationView.setOnClickListener(this);
    }

    /**
     * 按钮监听器
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // One listener serves the page buttons and, once the dialog is open, its close, star and
        // submit views. Every branch falls through to the click tracking at the end.
        switch (view.getId()) {
            // 返回按钮
            case R.id.iv_go_backFromDeliveryCar:
                finish();
                break;
            //评价按钮：弹出评价对话框
            case R.id.tv_evaluateButton:
                showEvaluateDialog();
                break;
            //展示电话：拨打门店电话
            case R.id.bt_phoneManager:
                // Phone and map taps are ignored until the detail reply has set deliveryData.
                if (deliveryData == null) {
                    break;
                }
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + deliveryData.getData().getShop_dict().getMobile()));
                startActivity(intent);
                break;
            // 展示门店：弹出地图选择
            case R.id.tv_locationFromDeliveryCar:
                if (deliveryData == null) {
                    break;
                }
                showMapPopup();
                break;
            // 关闭评价对话框
            case R.id.iv_closeDialog:
                evaluateDialog.dismiss();
                break;
            //提交服务评价
            case R.id.btn_evaluateButton:
                // Submits the current score, which is 5 unless a star was tapped, with the entered
                // text. The dialog closes at once without waiting for the reply; a successful
                // reply later shows a toast and finishes the activity.
                HttpRequest.post(this, "https://api.carapp.example/muc/customer/android/v1/add_serviceeva/", "token", SharedPrefsUtil.getValue(this, "login_token", ""),
                        "cust_user_id", deliveryData.getData().getCust_user_id(), "used_car_id", usedCarId,
                        "content", contentEdit.getText().toString(), "score", score);
                evaluateDialog.dismiss();
                break;
            // 1 星
            case R.id.iv_ratingStar1:
                // Each star sets score to its own number and turns that many stars yellow and the
                // rest gray. For example, star 3 gives score 3 with stars 1 to 3 yellow and 4 to 5
                // gray.
                score = 1;
                ratingText.setText("非常不满意");
                ratingStar1.setImageResource(R.drawable.ic_star_yellow_24dp);
                ratingStar2.setImageResource(R.drawable.ic_star_gray_24dp);
                ratingStar3.setImageResource(R.drawable.ic_star_gray_24dp);
                ratingStar4.setImageResource(R.drawable.ic_star_gray_24dp);
                ratingStar5.setImageResource(R.drawable.ic_star_gray_24dp);
                break;
            // 2 星
            case R.id.iv_ratingStar2:
                score = 2;
                ratingText.setText("不太满意");
                ratingStar1.setImageResource(R.drawable.ic_star_yellow_24dp);
                ratingStar2.setImageResource(R.drawable.ic_star_yellow_24dp);
                ratingStar3.setImageResource(R.drawable.ic_star_gray_24dp);
                ratingStar4.setImageResource(R.drawable.ic_star_gray_24dp);
                ratingStar5.setImageResource(R.drawable.ic_star_gray_24dp);
                break;
            // 3 星
            case R.id.iv_ratingStar3:
                score = 3;
                ratingText.setText("感觉一般");
                ratingStar1.setImageResource(R.drawable.ic_star_yellow_24dp);
                ratingStar2.setImageResource(R.drawable.ic_star_yellow_24dp);
                ratingStar3.setImageResource(R.drawable.ic_star_yellow_24dp);
                ratingStar4.setImageResource(R.drawable.ic_star_gray_24dp);
                ratingStar5.setImageResource(R.drawable.ic_star_gray_24dp);
                break;
            // 4 星
            case R.id.iv_ratingStar4:
                score = 4;
                ratingText.setText("比较满意");
                ratingStar1.setImageResource(R.drawable.ic_star_yellow_24dp);
                ratingStar2.setImageResource(R.drawable.ic_star_yellow_24dp);
                ratingStar3.setImageResource(R.drawable.ic_star_yellow_24dp);
                ratingStar4.setImageResource(R.drawable.ic_star_yellow_24dp);
                ratingStar5.setImageResource(R.drawable.ic_star_gray_24dp);
                break;
            // 5 星
            case R.id.iv_ratingStar5:
                score = 5;
                ratingText.setText("非常满意");
                ratingStar1.setImageResource(R.drawable.ic_star_yellow_24dp);
                ratingStar2.setImageResource(R.drawable.ic_star_yellow_24dp);
                ratingStar3.setImageResource(R.drawable.ic_star_yellow_24dp);
                ratingStar4.setImageResource(R.drawable.ic_star_yellow_24dp);
                ratingStar5.setImageResource(R.drawable.ic_star_yellow_24dp);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * 交车信息界面
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);// 设置状态栏字体颜色为黑色
        // The layout must be set before injection so the @ViewInject lookups find their views.
        setContentView(R.layout.activity_delivery_car);
        // 注入初始化
        x.view().inject(this);
        // 实例化Gson
        gson = new Gson();
        // 注册eventBus
        EventBus.getDefault().register(this);
        // fr and eid are used only by the message-log request in initData.
        source = getIntent().getStringExtra("fr");
        eventId = getIntent().getStringExtra("eid");
        // 获取车辆id
        usedCarId = getIntent().getIntExtra("used_car_id", 0);
        // 视图绑定
        initView();
        // When an action extra is present, it is reported to the analytics agent as an attribute
        // of this event.
        String action = getIntent().getStringExtra("action");
        if (!ValidateUtil.isEmpty(action)) {
            Map<String, String> pushInformaltionClickMap = new HashMap<>();
            pushInformaltionClickMap.put("action", action);
            MobclickAgent.onEvent(this, "b_push_informaltion_click", pushInformaltionClickMap);
        }
        // 数据绑定
        initData();
        // Reports the button name to the analytics helper each time the screen is created.
        SensorsUtils.setCarSellProcessButtonsNameEvent("查看交车信息");
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops ResultEvent delivery once the activity is gone.
        super.onDestroy();
        //反注册EventBus
        EventBus.getDefault().unregister(this);
    }

    /**
     * 服务器回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        // 任务地址
        String url = event.getTag();
        // 返回值
        String result = event.getResult();
        // 车辆详情
        if (url.equals("https://api.carapp.example/muc/customer/android/v1/owner_detail/")) {
            // A failed detail request finishes the screen, since the phone, map and evaluation
            // actions all rely on deliveryData.
            if (!result.equals("postError")) {
                // 解析车辆详情
                deliveryData = gson.fromJson(result, DeliveryData.class);
                // 渲染
                createTimeView.setText(deliveryData.getData().getCreate_time().substring(0, 10));
                priceView.setText(ValidateUtil.getValue(deliveryData.getData().getPrice()));
                deliveryTimeView.setText(deliveryData.getData().getDelivery_time());
                locationView.setText(deliveryData.getData().getShop_dict().getLocation());
                // The evaluate button appears only for CONFIRM status. When is_evaluation is true
                // it is active, labelled 评价, with a ring icon on the right. When false it is
                // disabled and labelled 已评价.
                if (deliveryData.getData().getStatus().equals("CONFIRM")) {
                    evaluateButton.setVisibility(View.VISIBLE);
                    if (deliveryData.getData().isIs_evaluation()) {
                        evaluateButton.setText("评价");
                        evaluateButton.setTextColor(getResources().getColor(R.color.colorBlack));
                        evaluateButton.setEnabled(true);
                        Drawable drawable = getResources().getDrawable(R.drawable.bg_orange_ring);
                        // setCompoundDrawables uses the drawable's bounds as given, so they are
                        // set to its minimum size first; without them the icon would not show.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        evaluateButton.setCompoundDrawables(null, null, drawable, null);
                    } else {
                        evaluateButton.setText("已评价");
                        evaluateButton.setTextColor(getResources().getColor(R.color.colorBlack_06));
                        evaluateButton.setEnabled(false);
                    }
                } else {
                    evaluateButton.setVisibility(View.GONE);
                }

            } else {
                finish();
            }
        }
        // 评价结果
        else if (url.equals("https://api.carapp.example/muc/customer/android/v1/add_serviceeva/")) {
            // A failed submission shows nothing and leaves the screen open. Success shows a toast
            // and finishes the activity.
            if (!result.equals("postError")) {
                UIUtils.showToast(this, "提交成功");
                finish();
            }
        }
    }
}
