/*
 * Shows the account balance, the frozen-deposit note and the bank card list. initData first
 * renders any response cached under "bank_money", then posts the card-list request; the reply
 * comes back as a ResultEvent on the main thread through EventBus, and onEventMainThread caches it
 * and renders it again with showBalance. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy. initData runs from onStart, so the data is reloaded every time the
 * screen becomes visible again. Clicks open the detail, recharge and withdrawal screens.
 */
package com.elvarix.mdcar.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.adapter.BankCardAdapter;
import com.elvarix.mdcar.data.BankCarData;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MoneyActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.back_button)
    private TextView backButton;
    @ViewInject(R.id.transaction_detail_button)
    private TextView transactionDetailButton;
    @ViewInject(R.id.withdraw_button)
    private TextView withdrawButton;
    @ViewInject(R.id.recharge_button)
    private TextView rechargeButton;
    @ViewInject(R.id.balance_text)
    private TextView balanceText;
    @ViewInject(R.id.bank_card_list)
    private RecyclerView bankCardList;
    @ViewInject(R.id.frozen_text)
    private TextView frozenText;
    @ViewInject(R.id.detail_layout)
    private LinearLayout detailLayout;

    private Gson gson;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dark status-bar icons on a light background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_money);
        // The @ViewInject fields stay null until this injection runs, so it must come after
        // setContentView and before initView touches any view.
        x.view().inject(this);
        // Registration must happen before onStart posts the request, or the response event would
        // have no receiver.
        EventBus.getDefault().register(this);
        gson = new Gson();
        initView();
    }

    /**
     * The card-list JSON is parsed, and an empty balance or frozen amount becomes "0". With a
     * frozen amount of "200" the label reads "包含已冻结定金200元". Each call builds a new adapter, which
     * replaces the list shown before.
     */
    private void showBalance(String result) {
        BankCarData bankCarData = gson.fromJson(result,BankCarData.class);
        String balance = bankCarData.getBalance();
        String frozenAmount = bankCarData.getFrozen_amount();
        if (ValidateUtil.isEmpty(balance)){
            balance = "0";
        }
        if (ValidateUtil.isEmpty(frozenAmount)){
            frozenAmount = "0";
        }
        balanceText.setText(balance);
        // This is an exact string match, so a value such as "0.00" takes the else branch and shows
        // the amount text.
        if (frozenAmount.equals("0")){
            frozenText.setText("查看定金明细");
        } else {
            frozenText.setText("包含已冻结定金" + frozenAmount + "元");
        }
        List<BankCarData.DataBean> data = bankCarData.getData();
        BankCardAdapter adapter = new BankCardAdapter(this,data);
        bankCardList.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only events tagged with the card-list URL posted in initData are handled. A "postError"
     * result leaves the cached figures on screen. A successful result is stored before it is
     * rendered, so the next onStart can show it at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        if (tag.equals("https://api.cardealer.example/muc/cardealers/android/v2/cust_bank_card_list/")) {
            if (!result.equals("postError")) {
                SharedPrefsUtil.putValue(this, "bank_money", result);
                showBalance(result);
            }
        }
    }

    private void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // RecyclerView lays out nothing without a layout manager, so this must be set before
        // showBalance attaches an adapter.
        bankCardList.setLayoutManager(layoutManager);
        backButton.setOnClickListener(this);
        transactionDetailButton.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        detailLayout.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Running the load here rather than in onCreate refreshes the balance when the user
        // returns from the recharge or withdrawal screens.
        initData();
    }

    private void initData() {
        // The cached response gives an immediate display while the network request is in flight.
        String money = SharedPrefsUtil.getValue(this, "bank_money", "");
        if (!ValidateUtil.isEmpty(money)) {
            showBalance(money);
        }
        String loginToken = SharedPrefsUtil.getValue(this, "login_token", "");
        HttpRequest.postForJson(this, "https://api.cardealer.example/muc/cardealers/android/v2/cust_bank_card_list/", "token", loginToken);
    }

    /**
     * Both detail entries open MoneyDetailActivity, which titles its list from the "list_type"
     * extra: "0" for the transaction button and "1" for the deposit layout. Recharge stores
     * "pay_source" = "recharge" before launching. The tracking call at the end runs for every
     * click, including unmatched ids.
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.transaction_detail_button: {
                Intent intent = new Intent(this, MoneyDetailActivity.class);
                intent.putExtra("list_type","0");
                startActivity(intent);
                break;
            }
            case R.id.detail_layout: {
                Intent intent = new Intent(this, MoneyDetailActivity.class);
                intent.putExtra("list_type","1");
                startActivity(intent);
                break;
            }
            case R.id.recharge_button:
                MobclickAgent.onEvent(this, "b_acct_recharge_click");
                SharedPrefsUtil.putValue(this,"pay_source","recharge");
                startActivity(new Intent(this, RechargeActivity.class));
                break;
            case R.id.withdraw_button:
                MobclickAgent.onEvent(this, "b_acct_withdraw_click");
                startActivity(new Intent(this, WithdrawalActivity.class));
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
