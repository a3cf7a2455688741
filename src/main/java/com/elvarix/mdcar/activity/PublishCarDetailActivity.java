/*
 * Detail screen for one of the user's published cars, keyed by the "car_id" extra. Each onStart
 * requests the car detail and the dealer bid list; both answers arrive as ResultEvent in either
 * order and fill separate views. The detail's status and the bids together decide whether the
 * choose-buyer button shows, and that button passes the bids and the auction length to
 * ChooseDealerActivity.
 */
package com.elvarix.mdcar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elvarix.mdcar.R;
import com.elvarix.mdcar.adapter.PulishCarDetailBannersAdapter;
import com.elvarix.mdcar.data.DealerPriceData;
import com.elvarix.mdcar.data.EditCarData;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.TimeUtils;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.youth.banner.Banner;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我发布的车辆详情：车辆信息、状态和车商出价；竞价结束后去选择买家
 */
public class PublishCarDetailActivity extends BaseActivity {

    /**
     * Static, so it is shared by every instance and read through getCarStatus; it is null from
     * onCreate until a detail arrives.
     */
    private static String carStatus; // 车辆状态，埋点用

    public static String getCarStatus() {
        return carStatus;
    }

    @ViewInject(R.id.back_button)
    private TextView backButton;
    @ViewInject(R.id.banner)
    private Banner banner;
    @ViewInject(R.id.car_desc_text)
    private TextView carDescText;
    @ViewInject(R.id.car_info_text)
    private TextView carInfoText;
    @ViewInject(R.id.status_text)
    private TextView statusText;
    @ViewInject(R.id.dealer_price_text)
    private TextView dealerPriceText;
    @ViewInject(R.id.choose_dealer_button)
    private Button chooseDealerButton;

    /**
     * 0 when the extra is missing.
     */
    private int carId;
    private String token;
    private Gson gson;
    /**
     * null until the bid list arrives; putExtra needs it to be Serializable or Parcelable, and a
     * null value is passed on as it is.
     */
    private DealerPriceData dealerPriceData;
    /**
     * null before the detail arrives, and "" when the detail lacks the field.
     */
    private String auctionStartTime, auctionEndTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_publish_car_detail);
        x.view().inject(this);
        EventBus.getDefault().register(this);
        gson = new Gson();
        token = SharedPrefsUtil.getValue(this, "login_token", "");
        carId = getIntent().getIntExtra("car_id", 0);
        // Cleared so that a status from an earlier instance is not reported before this car's
        // detail loads.
        carStatus = null;
        banner.addBannerLifecycleObserver(this);
        String eventId = getIntent().getStringExtra("eid");
        if (!ValidateUtil.isEmpty(eventId)) { // 从推送打开
            // Reports the open with the push's fr and eid extras; the reply is not handled by
            // onEventMainThread.
            HttpRequest.post(this, "https://api.carapp.example/muc/mp/v1/msglog/", "token", token, "fr", getIntent().getStringExtra("fr"), "eid", eventId);
        }
        backButton.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        statusText.setOnClickListener(v -> { // 查看交车信息
            // Only a DEAL car opens the delivery details; in other statuses the tap is only
            // tracked.
            if ("DEAL".equals(carStatus)) {
                Intent intent = new Intent(this, DeliveryCarActivity.class);
                intent.putExtra("used_car_id", carId);
                startActivity(intent);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        chooseDealerButton.setOnClickListener(v -> { // 选择买家
            Intent intent = new Intent(this, ChooseDealerActivity.class);
            // Auction length in whole hours, truncated, with the times in milliseconds: a 5400000
            // ms span gives 1.
            long auctionTime = TimeUtils.getTime(auctionEndTime) - TimeUtils.getTime(auctionStartTime);
            if (auctionTime > 0) { // 延长竞价的时长与本轮竞价相同
                // No "hours" extra is sent when the span is not positive, e.g. when both times are
                // equal.
                intent.putExtra("hours", (int) (auctionTime / 3600000));
            }
            intent.putExtra("dealerPriceData", dealerPriceData);
            startActivity(intent);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 车辆详情和车商出价，从选择买家页回来时刷新
        HttpRequest.postForJson(this, "https://api.carapp.example/muc/customer/android/v1/edit_used_car_detail/", "token", token, "used_car_id", carId);
        HttpRequest.post(this, "https://api.carapp.example/muc/customer/android/v1/dealer_price_list/", "token", token, "used_car_id", carId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        if (tag.equals("https://api.carapp.example/muc/customer/android/v1/edit_used_car_detail/")) {
            if (!result.equals("postError")) {
                // Gson maps the display fields; the status and auction times are read again below
                // with JSONObject.
                EditCarData.DataBean data = gson.fromJson(result, EditCarData.class).getData();
                banner.setAdapter(new PulishCarDetailBannersAdapter(this, data.getImages()));
                carDescText.setText(data.getBrand() + " " + data.getCar_series() + " " + data.getCar_model());
                carInfoText.setText(data.getRegister_time() + " | " + ValidateUtil.getValue(data.getMile()) + "万公里 | " + data.getRegion());
                try {
                    JSONObject json = new JSONObject(result).getJSONObject("data");
                    auctionStartTime = json.optString("auction_starttime");
                    auctionEndTime = json.optString("auction_endtime");
                    // getString throws when status is missing; the exception is logged, and the
                    // status text and button stay as they were, although the auction times have
                    // already been updated.
                    bindStatus(json.getString("status"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A failed detail request closes the screen, while a failed bid request leaves the
                // previous bids in place.
                finish();
            }
        } else if (tag.equals("https://api.carapp.example/muc/customer/android/v1/dealer_price_list/")) {
            if (!result.equals("postError")) {
                dealerPriceData = gson.fromJson(result, DealerPriceData.class);
                // The header shows the number of bids, then each bid adds a line with the name,
                // two spaces, the price and 万.
                StringBuilder prices = new StringBuilder("车商出价（" + dealerPriceData.getData().size() + "）");
                for (DealerPriceData.DataBean dataBean : dealerPriceData.getData()) {
                    prices.append("\n").append(dataBean.getName()).append("  ").append(ValidateUtil.getValue(dataBean.getPrice())).append("万");
                }
                dealerPriceText.setText(prices.toString());
                // Called from both responses because either may come last; the button only appears
                // once both the status and the bids are known.
                showChooseDealer();
            }
        }
    }

    /**
     * 车辆状态文字，同我的车列表
     */
    private void bindStatus(String status) {
        // Stored before the text is set, so getCarStatus, the status click and showChooseDealer
        // see the new value.
        carStatus = status;
        switch (status) {
            // Two statuses share the in-bidding text.
            case "PUBLISH-1":
            case "CANDIDATE":
                statusText.setText("竞价中");
                break;
            case "PUBLISH-2":
                statusText.setText("交易结束，选择洽谈车商");
                break;
            case "DEAL":
                statusText.setText("查看交车信息");
                break;
            case "CONFIRM":
                statusText.setText("交易成功");
                break;
            case "FAIL":
                statusText.setText("交易结束");
                break;
            default:
                // Unknown statuses are shown as their raw code.
                statusText.setText(status);
                break;
        }
        showChooseDealer();
    }

    /**
     * 竞价结束（PUBLISH-2）且有车商出价时才能选择买家
     */
    private void showChooseDealer() {
        // For example, PUBLISH-2 with three bids shows the button, while PUBLISH-2 with no bids,
        // or bids that arrive before any status, hides it.
        boolean canChoose = "PUBLISH-2".equals(carStatus) && dealerPriceData != null && dealerPriceData.getData().size() > 0;
        chooseDealerButton.setVisibility(canChoose ? View.VISIBLE : View.GONE);
    }
}
