/*
 * Shows a single account record, chosen by the "id" intent extra. A skeleton placeholder covers
 * the content layout while the detail request is in flight. The response arrives through EventBus,
 * and showBill fills in the amount with its sign and then the title, labels and method value
 * according to the record type. When a used-car id is present, the used-car row opens
 * DealDetailActivity.
 */
package com.elvarix.mdcar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.ethanhua.skeleton.ViewSkeletonScreen;
import com.google.gson.Gson;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.data.MoneyBillData;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MoneyBillActivity extends BaseActivity {

    @ViewInject(R.id.back_button)
    private TextView backButton;
    @ViewInject(R.id.method_label_text)
    private TextView methodLabelText;

    @ViewInject(R.id.content_layout)
    private LinearLayout contentLayout;
    
    private SkeletonScreen skeletonScreen;
    private Gson gson;
    /**
     * This stays null until the first successful response; the used-car click handler checks for
     * that.
     */
    private MoneyBillData billData;

    @ViewInject(R.id.balance_text)
    private TextView amountText;
    @ViewInject(R.id.label_text)
    private TextView labelText;
    @ViewInject(R.id.value_text)
    private TextView valueText;
    @ViewInject(R.id.order_number_text)
    private TextView orderNumberText;
    @ViewInject(R.id.create_time_text)
    private TextView createTimeText;
    @ViewInject(R.id.bill_title_text)
    private TextView titleText;
    @ViewInject(R.id.car_num_text)
    private TextView carNumText;
    @ViewInject(R.id.arrow_image)
    private ImageView arrowImage;
    @ViewInject(R.id.used_car_layout)
    private RelativeLayout usedCarLayout;
    @ViewInject(R.id.remark_text)
    private TextView remarkText;
    private String loginToken;
    /**
     * Sent as record_id in the detail request; it is null if the launching intent has no "id"
     * extra.
     */
    private String recordId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_money_bill);
        x.view().inject(this);
        EventBus.getDefault().register(this);
        gson = new Gson();
        loginToken = SharedPrefsUtil.getValue(this, "login_token", "");
        recordId = getIntent().getStringExtra("id");
        // initView must run before initData. The skeleton that initData creates must exist before
        // any response can arrive, because the event handler hides it.
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The skeleton is hidden on every response, failures included, so the placeholder never stays
     * on screen. After a "postError" the fields keep their layout defaults.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        if (tag.equals("https://api.cardealer.example/muc/cardealers/v2/cust_account_detail/")) {
            skeletonScreen.hide();
            if (!result.equals("postError")) {
                showBill(result);
            }
        }
    }

    /**
     * The amount's sign comes from record_mode when it is present: "增加" adds "+" and "减少" adds
     * "-". For example, amount "50" with mode "减少" shows "-50". Any other non-empty mode leaves
     * amountText unchanged. Without a mode, the sign falls back to the record type: a type
     * containing "扣除定金" gets "-", and anything else shows the raw amount.
     */
    private void showBill(String result) {
        billData = gson.fromJson(result, MoneyBillData.class);
        String recordType = billData.getData().getRecord_type();

        if (ValidateUtil.isEmpty(billData.getData().getRecord_mode())) {
            if (!ValidateUtil.isEmpty(recordType) && recordType.contains("扣除定金")) {
                amountText.setText("-" + billData.getData().getAmount());
            } else {
                amountText.setText(billData.getData().getAmount());
            }
        } else {
            if (billData.getData().getRecord_mode().equals("增加")) {
                amountText.setText("+" + billData.getData().getAmount());
            } else if (billData.getData().getRecord_mode().equals("减少")) {
                amountText.setText("-" + billData.getData().getAmount());
            }
        }

        // The arrow appears only when the record is tied to a car number.
        if (ValidateUtil.isEmpty(billData.getData().getCar_num())) {
            arrowImage.setVisibility(View.GONE);
        } else {
            arrowImage.setVisibility(View.VISIBLE);
        }

        // Each record type sets the title, the labels and the method value. The deduction types
        // also recolour the title, and the car-related types reveal carNumText in brackets. This
        // method never hides carNumText again. A type matching no branch leaves these views as the
        // layout defines them.
        if ("扣除服务费".equals(recordType)) {
            titleText.setText("扣除服务费");
            titleText.setTextColor(getResources().getColor(R.color.text_color_4a80ff));
            labelText.setText("扣除服务费");
            methodLabelText.setText("扣除方式");
            carNumText.setVisibility(View.VISIBLE);
            carNumText.setText("[" + billData.getData().getCar_num() + "]");
            valueText.setText("账户余额");
        } else if ("充值".equals(recordType)) {
            titleText.setText("充值成功");
            labelText.setText("充值余额");
            methodLabelText.setText("付款方式");
            // For recharges and withdrawals the value comes from the server's pay_type or
            // withdraw_type. The other types show a fixed account name.
            valueText.setText(billData.getData().getPay_type());
        } else if ("解冻定金".equals(recordType)) {
            titleText.setText("解冻定金");
            labelText.setText("解冻定金");
            methodLabelText.setText("到账方式");
            carNumText.setVisibility(View.VISIBLE);
            carNumText.setText("[" + billData.getData().getCar_num() + "]");
            valueText.setText("冻结定金");
        } else if ("冻结定金".equals(recordType)) {
            titleText.setText("冻结定金");
            labelText.setText("冻结定金");
            methodLabelText.setText("付款方式");
            carNumText.setVisibility(View.VISIBLE);
            carNumText.setText("[" + billData.getData().getCar_num() + "]");
            valueText.setText("账户余额");
        } else if ("扣除定金".equals(recordType)) {
            titleText.setText("扣除定金");
            titleText.setTextColor(getResources().getColor(R.color.text_color_4a80ff));
            labelText.setText("扣除定金");
            methodLabelText.setText("扣除方式");
            carNumText.setVisibility(View.VISIBLE);
            carNumText.setText("[" + billData.getData().getCar_num() + "]");
            valueText.setText("冻结定金");
        } else if ("提现".equals(recordType)) {
            titleText.setText("提现");
            labelText.setText("提现余额");
            methodLabelText.setText("到账方式");
            valueText.setText(billData.getData().getWithdraw_type());
        }

        // The remark row is collapsed when there is no remark, so no empty line takes up space.
        if (!ValidateUtil.isEmpty(billData.getData().getRemark())) {
            remarkText.setText(billData.getData().getRemark());
            remarkText.setVisibility(View.VISIBLE);
        } else {
            remarkText.setVisibility(View.GONE);
        }

        createTimeText.setText(billData.getData().getCreate_time());
        orderNumberText.setText(billData.getData().getOrder_number());
    }

    private void initView() {
        backButton.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // The tap does nothing until billData has loaded with a non-empty used_car_id. That id
        // must be a decimal integer string, because Integer.parseInt throws otherwise. It is
        // passed as the int extra "car_id".
        usedCarLayout.setOnClickListener(v -> {
            if (billData != null && !ValidateUtil.isEmpty(billData.getData().getUsed_car_id())) {
                Intent intent = new Intent(this, DealDetailActivity.class);
                intent.putExtra("car_id", Integer.parseInt(billData.getData().getUsed_car_id()));
                startActivity(intent);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * The placeholder is a static skeleton with no shimmer, using a 3000 ms duration and a
     * 30-degree angle. It stays until the event handler hides it.
     */
    private void initData() {
        ViewSkeletonScreen.Builder builder = Skeleton.bind(contentLayout);
        builder.load(R.layout.activity_money_bill_skeleton);
        builder.duration(3000);
        builder.shimmer(false);
        builder.color(R.color.text_color_bbbbbb);
        builder.angle(30);
        skeletonScreen = builder.show();

        // The response tag is this same URL, which is what onEventMainThread matches on.
        HttpRequest.post(this, "https://api.cardealer.example/muc/cardealers/v2/cust_account_detail/", "token", loginToken, "record_id", recordId);
    }
}
