/*
 * Lets the user enter a recharge amount and pick one of three payment methods, then posts the
 * amount to the recharge endpoint and waits for the reply on the EventBus. onClick validates the
 * amount, sends the request and shows a progress dialog. onEventMainThread dismisses that dialog
 * when a result tagged with the same URL arrives, and passes a successful body to startPayment.
 * selectedPayType is read both when the request is built and again when the reply arrives. It
 * picks the request parameters and decides whether the order goes to a web payment page or to the
 * cashier plugin.
 */
package com.elvarix.mdcar.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellevik.upbc.cashier.TellevikPayChannel;
import com.tellevik.upbc.cashier.TellevikPayPlugin;
import com.tellevik.upbc.cashier.TellevikPayRequest;
import com.google.gson.Gson;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.adapter.PayTypeAdapter;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.data.PayTypeData;
import com.elvarix.mdcar.data.RechargeData;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.LogUtils;
import com.elvarix.mdcar.utils.ProgressUtils;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.UIUtils;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.backButton)
    private TextView backButton; //返回按钮
    @ViewInject(R.id.payTypeList)
    private RecyclerView  payTypeList; //支付方式
    @ViewInject(R.id.amountInput)
    private EditText amountInput; //充值金额
    @ViewInject(R.id.submitButton)
    private Button submitButton; //提交按钮

    /**
     * Read once in onCreate from shared preferences. It is an empty string when no login token is
     * stored, and it is sent unchanged with the request.
     */
    private String token;
    private Gson gson;

    private List<PayTypeData> payTypes;
    /**
     * Index into payTypes, in the order built by initData: 0 is WeChat Pay, 1 is Alipay and 2 is
     * bank card. It stays 0 until the user taps an item.
     */
    private int selectedPayType = 0; //第一个是微信支付

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //状态栏使用深色字体
        Window window = getWindow();
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);


        setContentView(R.layout.activity_recharge);
        x.view().inject(this);
        EventBus.getDefault().register(this);

        token = SharedPrefsUtil.getValue(RechargeActivity.this, "login_token", ""); //用户token

        //初始化界面
        initView();
        //初始化数据
        initData();
    }

    private void initData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        payTypeList.setLayoutManager(linearLayoutManager);

        // The order of these three entries is what the indexes in onClick and startPayment refer
        // to. Reordering them changes which channel each position selects.
        payTypes = new ArrayList<>();
        PayTypeData payTypeData = new PayTypeData();
        payTypeData.setTypeIcon("vx");
        payTypeData.setTypeName("微信支付");
        payTypes.add(payTypeData);

        PayTypeData payTypeData1 = new PayTypeData();
        payTypeData1.setTypeIcon("zhi");
        payTypeData1.setTypeName("支付宝支付");
        payTypes.add(payTypeData1);

        PayTypeData payTypeData2 = new PayTypeData();
        payTypeData2.setTypeIcon("bank");
        payTypeData2.setTypeName("银行卡支付");
        payTypes.add(payTypeData2);

        PayTypeAdapter payTypeAdapter = new PayTypeAdapter(this, payTypes, "recharge");
        payTypeList.setAdapter(payTypeAdapter);
        payTypeAdapter.setOnRecItemClickListener(new ItemClickListener() {
                                                     @Override
                                                     public void onItemClick(int position) {
                                                         // The adapter keeps its own selected position for
                                                         // the highlight, separate from selectedPayType. Both
                                                         // are set here so the highlighted row and the
                                                         // submitted method stay in step.
                                                         payTypeAdapter.setSelectPosition(position);
                                                         payTypeAdapter.notifyDataSetChanged();

                                                         selectedPayType = position;

                                                         // Closes the keyboard left open by the amount field
                                                         // when a method is tapped.
                                                         ValidateUtil.hideKeyboard(RechargeActivity.this);
                                                     }
                                                 }

        );
    }

    //初始化界面
    private void initView() {

        gson = new Gson();
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event){
        //收到网络请求结果
        String tag = event.getTag();
        String result = event.getResult();
        
        // The tag is the request URL, so only replies to the recharge post are handled in this
        // branch. The string must match the one used in onClick exactly for the match to work.
        if (tag.equals("https://api.carmarket.example/muc/cardealers/android/v2/cust_rechrge/")){
            //停止转圈
            AlertDialog progressDialog = ProgressUtils.progressDialog;
            // The dialog is a shared static in ProgressUtils. Setting it to null after dismissing
            // keeps no reference to a dialog that is already closed.
            if (progressDialog != null && progressDialog.isShowing()){
                ProgressUtils.progressDialog.dismiss();
                ProgressUtils.progressDialog = null;
            }

            // "postError" marks a failed request. In that case only the dialog is closed and the
            // user stays on the form.
            if (!result.equals("postError")) {
                startPayment(result);
            }
        } else if (tag.equals("remove")){
            if (result.equals("removeSelf")){
                finish();
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backButton:
                finish();
                break;

            case R.id.submitButton:
                //充值提交
                String amount = amountInput.getText().toString().trim();
                // An empty field, a lone decimal point and an amount under 5000 all get the same
                // minimum-amount message.
                if(ValidateUtil.isEmpty(amount) || amount.equals(".")){
                    UIUtils.showToast(RechargeActivity.this, "最少充值5000元");
                } else if (Double.parseDouble(amount) < 5000){
                    UIUtils.showToast(RechargeActivity.this, "最少充值5000元");
                } else {
                    // Bank card posts chnl_type "02" together with assignpay_type "quickPay". The
                    // other two methods post chnl_type "03" without it. The amount goes out as the
                    // trimmed text, not as the parsed number.
                    if (selectedPayType == 2){
                        //银行卡支付
                        HttpRequest.post(RechargeActivity.this, "https://api.carmarket.example/muc/cardealers/android/v2/cust_rechrge/", "token", token, "amount", amount, "chnl_type", "02", "assignpay_type", "quickPay");
                    } else {
                        //微信或支付宝支付
                        HttpRequest.post(RechargeActivity.this, "https://api.carmarket.example/muc/cardealers/android/v2/cust_rechrge/", "token", token, "amount", amount, "chnl_type", "03");
                    }
                    // The dialog shown here is dismissed in onEventMainThread once the reply
                    // tagged with the recharge URL arrives.
                    ProgressUtils.setProgress(RechargeActivity.this, "正在加载...");

                }

                break;

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    //解析充值数据并调用收银台
    private void startPayment(String result) {
        // Reads order.chnl_url from the reply's data object. The bank-card path also passes
        // order.mer_no as the order id.
        RechargeData rechargeData = gson.fromJson(result, RechargeData.class);
        String chnlUrl = rechargeData.getData().getOrder().getChnl_url();
        // Bank card opens TeamsActivity with type "pay", the channel URL and the order id. It then
        // finishes this screen, so Back from the payment page does not return to the form.
        if (selectedPayType == 2){
            //银行卡支付跳转支付页面
            Intent intent = new Intent(this, TeamsActivity.class);
            intent.putExtra("type","pay");
            intent.putExtra("payUrl",chnlUrl);
            intent.putExtra("orderId",rechargeData.getData().getOrder().getMer_no());
            startActivity(intent);

            finish();

        } else {
            //调用收银台插件支付
            TellevikPayRequest request = new TellevikPayRequest();
            request.chnlUrl = chnlUrl;
            LogUtils.e("chnlUrl", chnlUrl);
            // Positions 0 and 1 map to the two named channels, and any other value falls back to
            // CASHIER. Because position 2 is handled in the branch above and the list has three
            // items, only 0 and 1 reach this code.
            if (selectedPayType == 0){
                request.payChannel = TellevikPayChannel.WXPAY;
            } else if (selectedPayType == 1){
                request.payChannel = TellevikPayChannel.ALIPAY;
            } else {
                request.payChannel = TellevikPayChannel.CASHIER;
            }

            // The plugin carries out the payment. This activity is not finished here, so it stays
            // open until the back button or a "removeSelf" event closes it.
            TellevikPayPlugin.sendPayRequest(this,  request);

        }
    }
}
