/*
 * Lets a seller pick one buyer from the dealer offers passed in the intent, adjust the delivery
 * time and submit the choice. onCreate reads the offer data, the hours value and the stored login
 * token, then initView wires the clicks and initData fills the list and logs a click event.
 * Tapping a row updates the shared static price and carId along with selectedCustUserId. Confirm
 * opens a dialog that posts the selection, and the reply comes back through the EventBus handler,
 * which closes the page on success. Leaving the page first shows a reason dialog, once per car,
 * unless a reason was already submitted for it.
 */
package com.elvarix.mdcar.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvarix.mdcar.R;
import com.elvarix.mdcar.adapter.ChooseDealerAdapter;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.data.DealerPriceData;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.fragment.ReasonFragment;
import com.elvarix.mdcar.utils.GetVersionUtils;
import com.elvarix.mdcar.utils.SensorsUtils;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.TimeUtils;
import com.elvarix.mdcar.utils.UIUtils;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.elvarix.mdcar.view.widget.CustomDatePicker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Describe:选择买家页面
 */

public class ChooseDealerActivity extends BaseActivity implements View.OnClickListener, ItemClickListener {

    private ChooseDealerAdapter adapter;
    private int hours;
    private String token;
    /**
     * Static, so getPrice gives other classes the price of the row tapped last; it keeps that
     * value across instances of this page.
     */
    private static String price;
    /**
     * Confirm only opens the submit dialog once a row has replaced this -1.
     */
    private int selectedCustUserId = -1; // 选中买家的用户id，-1表示还未选择
    /**
     * Static and read through getCarId; it starts as the first entry's car id in initData and then
     * follows the tapped row. It also keys the stored reason flag.
     */
    private static int carId;
    /**
     * Set when the reason dialog opens, so the next back press closes the page instead of showing
     * the dialog again.
     */
    private boolean reasonShown; // 是否显示过不选原因弹框
    private PopupWindow mapPopup;
    private DealerPriceData dealerPriceData;
    public static int getCarId() {
        return carId;
    }

    public static String getPrice() {
        return price;
    }

    @ViewInject(R.id.dealer_list)
    private RecyclerView dealerList;
    @ViewInject(R.id.address_view)
    private TextView addressView;
    @ViewInject(R.id.phone_view)
    private TextView phoneView;
    @ViewInject(R.id.delivery_time_view)
    private TextView deliveryTimeView;
    @ViewInject(R.id.back_button)
    private TextView closeButton;
    @ViewInject(R.id.confirm_button)
    private Button confirmButton;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_new_delear);
        x.view().inject(this);
        // Must happen before any request is posted, because replies arrive as ResultEvent posts;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);
        // Defaults to 4 when the extra is absent, and it is only forwarded to the reason dialog.
        hours = getIntent().getIntExtra("hours",4);
        dealerPriceData = (DealerPriceData) getIntent().getSerializableExtra("dealerPriceData");
        // Empty string when no login token is stored; it is sent with every request this page
        // makes.
        token = SharedPrefsUtil.getValue(this, "login_token", "");
        initView();
        initData();
    }


    private void initView() {
        closeButton.setOnClickListener(this);
        deliveryTimeView.setOnClickListener(this);
        addressView.setOnClickListener(this);
        phoneView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

    }

    private void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        dealerList.setLayoutManager(layoutManager);
        adapter = new ChooseDealerAdapter(this);
        dealerList.setAdapter(adapter);
        // The adapter shows every offer, and the shop location and delivery time fill the header
        // labels.
        adapter.setNewData(dealerPriceData.getData());
        deliveryTimeView.setText(dealerPriceData.getDelivery_time());
        addressView.setText(dealerPriceData.getShop_dict().getLocation());
        adapter.setOnRecItemClickListener(this);

        // The list must hold at least one entry, since get(0) reads the first. Until a row is
        // tapped, the click event and the reason flag use this id.
        carId = dealerPriceData.getData().get(0).getUsed_car_id(); // 默认取第一个的车源id
        HttpRequest.post(this, "https://api.carapp.example/muc/customer/android/v1/add_click_event/", "token", token,
                "event_type", "选择买家", "used_car_id", carId);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button: // 不选原因弹窗，已显示过或已提交过则直接关闭
                // The flag is stored per car id, so a reason submitted earlier for this car skips
                // the dialog even on a new visit.
                if (reasonShown || SharedPrefsUtil.getBooleanValue(this, "reason" + carId, false)) {
                    finish(); // 关闭页面
                } else {
                    showReasonFragment();
                }
                break;
            case R.id.confirm_button: // 确定
                // Without a selection only a toast appears, so no request can go out with -1 as
                // the buyer id.
                if (selectedCustUserId != -1) {
                    showConfirmDialog();
                    SensorsUtils.setCarSellProcessButtonsNameEvent("选择买家");
                } else {
                    UIUtils.showToast(this, "请选择买家");
                }
                break;
            case R.id.delivery_time_view: // 日期选择
                showDatePicker();
                break;
            case R.id.address_view: // 地图选择
                showMapPopup();
                break;
            case R.id.phone_view: // 打电话
                // ACTION_DIAL only opens the dialer with the shop number filled in and does not
                // place the call.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dealerPriceData.getShop_dict().getMobile()));
                startActivity(dialIntent);
                break;
            default:
                break;
        }
        // Runs for every branch, so each click is tracked once, after its action.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 确定提交买家弹窗
     */
    private void showConfirmDialog() {
        View dialogView = View.inflate(this, R.layout.custom_dialog, null);
        TextView title = dialogView.findViewById(R.id.dialog_title_view);
        TextView subTitle = dialogView.findViewById(R.id.sub_title_view);
        TextView cancelButton = dialogView.findViewById(R.id.cancel_button);
        TextView confirmButton = dialogView.findViewById(R.id.positive_button);
        // Built around a custom layout, so the title and both buttons are this layout's own views,
        // not the dialog's built-in ones.
        AlertDialog dialog = new AlertDialog.Builder(ChooseDealerActivity.this).create(); // 创建AlertDialog对象
        dialog.setView(dialogView);
        dialog.show(); //  显示对话框
        subTitle.setVisibility(View.GONE);
        title.setText("选定买家后无法更改");
        Display display = getWindowManager().getDefaultDisplay();
        // 获取对话框当前的参数值
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The dialog is sized to 80% of the screen width, for example 864 px on a 1080 px wide
        // display.
        params.width = (int) (display.getWidth() * 0.80);
        dialog.getWindow().setAttributes(params);
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cancelButton.setOnClickListener(v -> {
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        confirmButton.setOnClickListener(v -> {
            SensorsUtils.setCarSellProcessButtonsNameEvent("确定提交买家");
            // The delivery time is whatever the label shows, either the server value or the last
            // picker choice, trimmed.
            HttpRequest.post(this, "https://api.carapp.example/muc/customer/android/v5/select_deal_user/", "token", token, "used_car_id", carId,
                    "cust_user_id", selectedCustUserId, "delivery_time", deliveryTimeView.getText().toString().trim());
            // Dismisses without waiting for the reply; success is handled in onEventMainThread,
            // which then closes the page.
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void showDatePicker() {
        // The picked time is written straight into the label, so the confirm request later sends
        // it.
        CustomDatePicker datePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                deliveryTimeView.setText(time);
            }
        }, TimeUtils.getCurrentDate(), TimeUtils.getYearData());
        datePicker.showSpecificTime(true);
        datePicker.setIsLoop(false);
        // The picker opens on the label's current text, so reopening starts from the previous
        // choice.
        datePicker.show(deliveryTimeView.getText().toString());
    }

    private void showMapPopup() { // 地址选择
        // Dims the page behind the popup; the dismiss listener below restores full opacity.
        ValidateUtil.backgroundAlpha(ChooseDealerActivity.this, 0.3f);
        View popupView = View.inflate(this, R.layout.layout_popup_share, null);
        // A new popup is built on each call and stored in mapPopup so the click handlers can
        // dismiss it. The last argument makes it focusable.
        mapPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mapPopup.setTouchable(true);
        TextView gaodeMap = popupView.findViewById(R.id.sharecircle_textview);
        TextView baiduMap = popupView.findViewById(R.id.sharefriend_textview);
        TextView cancelButton = popupView.findViewById(R.id.cancel_button);
        gaodeMap.setText("高德地图");
        baiduMap.setText("百度地图");

        gaodeMap.setOnClickListener(view -> { // 点击启用高德地图
            // The app is launched only if its package is installed; otherwise a toast tells the
            // user it is missing.
            if (GetVersionUtils.isAvilible(ChooseDealerActivity.this, "com.autonavi.minimap")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // Opens the shop's position in the first map app, passing the shop name, latitude
                // and longitude.
                intent.setData(Uri.parse("androidamap://viewMap?sourceApplication=carapp" +
                        "&poiname=" + dealerPriceData.getShop_dict().getName() + "&lat=" + dealerPriceData.getShop_dict().getLatitude() + "&lon=" + dealerPriceData.getShop_dict().getLongitude() + "&dev=0"));
                startActivity(intent);
            } else {
                UIUtils.showToast(ChooseDealerActivity.this, "未安装高德地图");
            }
            // Every button path ends in dismiss, so the dismiss listener always restores the
            // background.
            mapPopup.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        baiduMap.setOnClickListener(view -> { // 点击启用百度地图
            if (GetVersionUtils.isAvilible(ChooseDealerActivity.this, "com.baidu.BaiduMap")) {
                // Asks the second map app for driving directions to the shop's coordinates,
                // labelled with the shop name.
                String uri = "baidumap://map/direction?destination=name:" + dealerPriceData.getShop_dict().getName() + "|latlng:" + dealerPriceData.getShop_dict().getLatitude() + "," + dealerPriceData.getShop_dict().getLongitude()
                        + "|addr:" + dealerPriceData.getShop_dict().getName() + "&coord_type=bd09ll&mode=driving&src=andr.baidu.openAPIdemo";
                Intent intent = new Intent();
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            } else {
                UIUtils.showToast(ChooseDealerActivity.this, "未安装百度地图");
            }
            mapPopup.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        cancelButton.setOnClickListener(view -> {
            mapPopup.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        mapPopup.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        // Registered after showing; it fires on any dismissal, including the button handlers
        // above.
        mapPopup.setOnDismissListener(() -> ValidateUtil.backgroundAlpha(ChooseDealerActivity.this, 1f));
    }

    private void showReasonFragment() {
        // Sets the flag before showing, so even if the reason is never submitted, a second back
        // press closes the page.
        SensorsUtils.setPopupNotChooseBuyeEvent();
        reasonShown = true;
        ReasonFragment reasonFragment = new ReasonFragment();
        // Not cancelable, so back and outside touches do not close it; it must close through its
        // own controls.
        reasonFragment.setCancelable(false);
        Bundle bundle = new Bundle();
        // The car id passed is the one current at this moment: the tapped row's, or the first
        // entry's if none was tapped.
        bundle.putInt("car_id", carId);
        bundle.putInt("hours", hours);
        reasonFragment.setArguments(bundle);
        reasonFragment.show(getSupportFragmentManager(), "price");
        // Dims the page while the dialog is up; this method does not restore the opacity.
        ValidateUtil.backgroundAlpha(ChooseDealerActivity.this, 0.3f);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        // Replies are told apart by their tag, compared against each request URL; any other tag is
        // ignored.
        String tag = event.getTag();
        String result = event.getResult();

        if (tag.equals("https://api.carapp.example/muc/customer/android/v5/select_deal_user/")) {
            // "postError" marks a failed request; on failure nothing happens and the page stays
            // open.
            if (!result.equals("postError")) {
                UIUtils.showToast(this, "选择车商成功");
                // Reports the final choice with the selected price and car id before the page
                // closes.
                SensorsUtils.setChooseBuyerOKSubmitEvent(PublishCarDetailActivity.getCarStatus(), price, true, "", carId);
                finish();
            }
        } else if (tag.equals("https://api.carsale.example/muc/customer/android/v1/unselected_owner/")) {
            if (!result.equals("postError")) {
                // Stores the per-car flag that makes later back presses for this car skip the
                // reason dialog.
                SharedPrefsUtil.putValue(this, "reason" + carId, true);
                UIUtils.showToast(ChooseDealerActivity.this, "提交成功");
            }
        } else if (tag.equals("https://api.carsale.example/muc/customer/android/v1/set_auction_time/")) {
            if (!result.equals("postError")) {
                UIUtils.showToast(this, "延长竞价成功");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so replies no longer reach a destroyed page.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(int pos) {
        // All three values come from the same tapped entry, so price, car and buyer always match.
        price = dealerPriceData.getData().get(pos).getPrice();
        carId = dealerPriceData.getData().get(pos).getUsed_car_id();
        selectedCustUserId = dealerPriceData.getData().get(pos).getCust_user_id();
        adapter.setSelectPosition(pos);
        // A full refresh lets the adapter redraw both the new selection and the old one.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeats the back-button rule, so the hardware back key cannot skip the reason dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (reasonShown || SharedPrefsUtil.getBooleanValue(this, "reason" + carId, false)) {
                finish();
            } else {
                showReasonFragment();
            }
            // Returning true consumes the key, so the default back handling never closes the page
            // here.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
