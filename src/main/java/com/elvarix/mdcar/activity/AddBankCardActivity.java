/*
 * Collects a cardholder's name, card number, ID number and mobile number, and submits them to the
 * add-card endpoint. The bank-card scan button opens BankScanActivity only once an OCR access
 * token has arrived, and a successful scan result fills in the card, bank and mobile fields. The
 * request URL also serves as the EventBus tag, so onEventMainThread closes the progress dialog and
 * finishes the screen only for that response. validateInput must run before the post, because it
 * fills the shared fields the request sends.
 */
package com.elvarix.mdcar.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.LogUtils;
import com.elvarix.mdcar.utils.ProgressUtils;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.UIUtils;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.elvarix.mdcar.view.ContentWithSpaceEditText;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AddBankCardActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.back_button)
    private TextView backButton;
    @ViewInject(R.id.get_bank_card)
    private Button confirmButton;
    @ViewInject(R.id.bank_card_link)
    private TextView bankListLink;
    @ViewInject(R.id.input_bank_name)
    private EditText nameEdit;
    @ViewInject(R.id.input_bank_account)
    private ContentWithSpaceEditText cardNumberEdit;
    @ViewInject(R.id.bank_name_edit)
    private EditText bankNameEdit;
    @ViewInject(R.id.input_bank_identification)
    private ContentWithSpaceEditText idCardNumberEdit;
    @ViewInject(R.id.input_mobile)
    private ContentWithSpaceEditText mobileEdit;
    @ViewInject(R.id.bank_card_scan_button)
    private ImageView bankCardScanButton;
    @ViewInject(R.id.id_card_scan_button)
    private ImageView idCardScanButton;
    /**
     * Filled by validateInput and read by the post that follows it. Each holds the trimmed or
     * space-stripped text, not the raw field content.
     */
    private String name,cardNumber,idCardNumber,mobile;
    /**
     * Set to true only from the OCR success callback. Both scan buttons check it before opening
     * the scanner.
     */
    private boolean accessTokenReady = false;

    //判断token是否获取成功
    private boolean isAccessTokenReady(){
        // initAccessToken answers asynchronously, so this returns the old false value even when
        // the new request later succeeds. The tap is dropped, and a later tap can pass once the
        // callback has run.
        if (!accessTokenReady) {
            UIUtils.showToast(this,"token还未获取成功");
            initOcrAccessToken();
        }
        return accessTokenReady;
    }

    //输入框非空验证
    private boolean validateInput(){
        name=nameEdit.getText().toString().trim();
        // Spaces are removed from the spaced input fields, so "1234 5678" is sent as "12345678".
        // The name loses only leading and trailing whitespace.
        cardNumber=cardNumberEdit.getText().toString().replace(" ","");
        idCardNumber=idCardNumberEdit.getText().toString().replace(" ","");
        mobile=mobileEdit.getText().toString().replace(" ","");
        if (ValidateUtil.isEmpty(name) || ValidateUtil.isEmpty(cardNumber) || ValidateUtil.isEmpty(idCardNumber) || ValidateUtil.isEmpty(mobile)){
            UIUtils.showToast(this,"请完善信息！");
            return false;
        }else if (idCardNumber.length()!=18){
            UIUtils.showToast(this,"请输入正确的身份证");
            return false;
        }
        return true;
    }

    //初始化ocr
    private void initOcrAccessToken(){
        OCR.getInstance(this).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                // 调用成功，返回AccessToken对象
                // Only success sets the flag. After an error it stays false, and the next scan tap
                // retries.
                accessTokenReady=true;
            }
            @Override
            public void onError(OCRError error) {
                // 调用失败
                error.printStackTrace();
                LogUtils.e("error",""+error.getErrorCode());
            }
        }, getApplicationContext());
    }

    private void initView() {
        backButton.setOnClickListener(this);
        bankCardScanButton.setOnClickListener(this);
        idCardScanButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        bankListLink.setOnClickListener(this);
        //设置输入框的格式化类型
        cardNumberEdit.setContentType(1);
        idCardNumberEdit.setContentType(2);
        mobileEdit.setContentType(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            // 1004 matches the request started by the bank-card scan button.
            if (requestCode == 1004) {
                String type=data.getStringExtra("type");
                String bankcardNumber=data.getStringExtra("bankCardNumber");
                String bankName=data.getStringExtra("bankName");
                // A result without a type fills nothing.
                if (!ValidateUtil.isEmpty(type)){
                    // A "信用卡" type is refused with a toast. Any other type fills the card number,
                    // shows the bank name and type joined by a space ("X" and "借记卡" give "X 借记卡"),
                    // and takes the mobile number from the saved "phone" preference.
                    if (type.equals("信用卡")){
                        UIUtils.showToast(this,"不支持绑定信用卡，请更换银行卡");
                    }else{
                        cardNumberEdit.setText(bankcardNumber);
                        bankNameEdit.setText(bankName+" "+type);
                        mobileEdit.setText(SharedPrefsUtil.getValue(this,"phone",""));
                    }
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //实现状态栏图标和文字颜色的变化
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_add_bank_card);
        // Injection must come before initView, which sets listeners on the injected views. Without
        // it those fields would be null.
        x.view().inject(this);
        // Registration is needed to receive the post result in onEventMainThread. It is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        initView();
        // Fetching the token at creation lets the first scan tap usually find it ready.
        initOcrAccessToken();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_button:
                finish();
                break;
            case R.id.id_card_scan_button:
                // This early return skips the shared tracking call at the end of the method, so
                // the click is tracked here instead.
                if (!isAccessTokenReady()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                Intent intent=new Intent(this,BankScanActivity.class);
                intent.putExtra("type","idCard");
                startActivityForResult(intent,1005);
                break;
            case R.id.bank_card_scan_button:
                if (!isAccessTokenReady()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                Intent bankCardIntent=new Intent(this,BankScanActivity.class);
                bankCardIntent.putExtra("type","bankCard");
                startActivityForResult(bankCardIntent,1004);
                break;
            case R.id.bank_card_link:
                startActivity(new Intent(this,BankListActivity.class));
                break;
            case R.id.get_bank_card:
                MobclickAgent.onEvent(this, "b_bank_confirm_click");
                // Nothing is sent when validation fails. On success the progress dialog stays up
                // until the matching ResultEvent dismisses it.
                if (validateInput()){
                    ProgressUtils.setProgress(this,"请稍后...");
                    // The saved login token goes first, followed by key/value pairs. The URL
                    // string must match the tag compared in onEventMainThread.
                    HttpRequest.post(this,"https://api.cardealer.example/muc/cardealers/android/v2/add_cust_bank_card/","token", SharedPrefsUtil.getValue(this,"login_token",""),
                            "name",name,
                            "card_no",cardNumber,
                            "id_card_number",idCardNumber,
                            "mobile",mobile);
                }
                break;
        }
        // Reached for every view id except the early returns above.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        // EventBus delivers every ResultEvent to every registered subscriber, so events for other
        // requests are ignored by comparing the tag.
        if (tag.equals("https://api.cardealer.example/muc/cardealers/android/v2/add_cust_bank_card/")){
            if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                ProgressUtils.progressDialog.dismiss();
            }
            // The dialog is closed on both outcomes. On "postError" the screen stays open with the
            // input kept, so the user can submit again.
            if (!result.equals("postError")){
                UIUtils.showToast(this,"添加成功");
                finish();
            }
        }
    }
}
