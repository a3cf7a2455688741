/*
 * Lets the user withdraw their balance to a bank card. onCreate first draws the card-list response
 * cached in preferences under "bank_money", then requests a fresh one, which is cached again and
 * redrawn. Submit with a non-empty amount opens a dialog that needs a non-empty reason before it
 * posts the amount and reason. Each reply arrives as an EventBus ResultEvent matched by URL, which
 * closes the progress dialog and finishes the page on success.
 */
package com.elvarix.mdcar.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.data.BankCarData;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.ProgressUtils;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.UIUtils;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//提现
public class WithdrawalActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.back_btn)
    private TextView backButton;
    @ViewInject(R.id.amount_input)
    private EditText amountInput;
    @ViewInject(R.id.add_card_hint)
    private TextView addCardHint;
    @ViewInject(R.id.card_layout)
    private RelativeLayout cardLayout;
    @ViewInject(R.id.bank_logo)
    private ImageView bankLogoView;
    @ViewInject(R.id.card_no)
    private TextView cardNoView;
    @ViewInject(R.id.submit_btn)
    private Button submitButton;

    private Gson gson;

    /**
     * The dialog's own submit button starts disabled at 50% opacity; the TextWatcher enables it
     * only while the reason field is non-empty.
     */
    private void showWithdrawalDialog(String amount) {
        View dialogView = View.inflate(this, R.layout.alert_withdrawal, null);
        ImageView closeButton = dialogView.findViewById(R.id.close_iv);
        EditText reasonInput = dialogView.findViewById(R.id.reason_input);
        Button submitButton = dialogView.findViewById(R.id.submit_btn);

        submitButton.setAlpha(0.5f);
        submitButton.setEnabled(false);
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);
        dialog.show();

        Display display = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // Sets the dialog width to 90% of the screen width; for example, 1080 px gives 972.
        params.width = (int) (display.getWidth() * 0.9); //宽度设置为屏幕的0.9
        dialog.getWindow().setAttributes(params);     //设置生效
        // A color of 0 is fully transparent, so the dialog window's default background is removed.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        closeButton.setOnClickListener(v-> {
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        reasonInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    submitButton.setAlpha(1f);
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setAlpha(0.5f);
                    submitButton.setEnabled(false);
                }
            }
        });
        // The dialog closes right after the post; the progress dialog opened here is closed in
        // onEventMainThread when the reply arrives.
        submitButton.setOnClickListener(v -> {
            ProgressUtils.setProgress(this, "请稍后...");
            HttpRequest.post(this, "https://api.dealerapp.example/muc/cardealers/android/v2/add_cust_withdrawal_record/", "token", SharedPrefsUtil.getValue(this, "login_token", ""),
                    "amount", amount, "reason", reasonInput.getText().toString());
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * The cached response is drawn first so the card and balance appear before the network
     * replies.
     */
    private void initData() {
        String result = SharedPrefsUtil.getValue(this, "bank_money", "");
        if (!ValidateUtil.isEmpty(result)) {
            showCard(result);
        }
        HttpRequest.post(this, "https://api.dealerapp.example/muc/cardealers/android/v2/cust_bank_card_list/", "token", SharedPrefsUtil.getValue(this, "login_token", ""));
    }


    private void initView() {
        backButton.setOnClickListener(this);
        addCardHint.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;

            case R.id.add_card_hint:
                startActivity(new Intent(this, AddBankCardActivity.class));
                break;

            case R.id.submit_btn:
                // Only an empty trimmed value is rejected; the text is passed on as typed.
                String amount = amountInput.getText().toString().trim();
                if (!ValidateUtil.isEmpty(amount)) {
                    showWithdrawalDialog(amount);
                } else {
                    UIUtils.showToast(this, "请输入提现金额");
                }
                break;

            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_withdrawal);

        x.view().inject(this);
        EventBus.getDefault().register(this);
        gson = new Gson();

        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent resultEvent) {
        String url = resultEvent.getTag();
        String result = resultEvent.getResult();
        if (url.equals("https://api.dealerapp.example/muc/cardealers/android/v2/cust_bank_card_list/")) {
            if (!result.equals("postError")) {
                // Caches the raw response string for the next time this screen opens.
                SharedPrefsUtil.putValue(this, "bank_money", result);
                showCard(result);
            }
        } else if (url.equals("https://api.dealerapp.example/muc/cardealers/android/v2/add_cust_withdrawal_record/")) {
            // The progress dialog closes on failure as well; a failed request leaves the screen
            // open with no message.
            if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                ProgressUtils.progressDialog.dismiss();
                ProgressUtils.progressDialog = null;
            }
            if (!result.equals("postError")) {
                UIUtils.showToast(this, "发起提现成功,请等待审核");
                finish();
            }
        }
    }

    /**
     * Fills the amount field with the balance, replacing what was typed each time it runs, which
     * can happen twice. Only the first card is shown; an empty list shows the add-card hint
     * instead.
     */
    private void showCard(String result) {
        BankCarData data = gson.fromJson(result, BankCarData.class);
        String money = data.getBalance();
        amountInput.setText(money);
        List<BankCarData.DataBean> list = data.getData();
        if (list.size() > 0) {
            addCardHint.setVisibility(View.GONE);
            cardLayout.setVisibility(View.VISIBLE);

            BankCarData.DataBean dataBean = list.get(0);
            Glide.with(this).load(dataBean.getCard_logo_url()).into(bankLogoView);
            cardNoView.setText(dataBean.getCard_no());
        } else {
            addCardHint.setVisibility(View.VISIBLE);
            cardLayout.setVisibility(View.GONE);
        }
    }
}
