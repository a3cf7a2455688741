/*
 * Handles the second step of phone login. It takes the phone number from the "phone" extra,
 * requests an SMS code at once, runs a 60-second resend countdown, and posts the typed code to the
 * login endpoint as soon as the code view is full. Network replies come back on the main thread as
 * ResultEvent objects through EventBus; each is matched by its tag, which is the request URL, and
 * its result is either the response body or "postError". On a successful login it saves session
 * values, registers a push alias chosen by device brand, closes the tracked activities and opens
 * MainActivity.
 */
package com.elvarix.mdcar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.data.CLoginData;
import com.elvarix.mdcar.data.LoginData;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.ActivityCollector;
import com.elvarix.mdcar.utils.GetVersionUtils;
import com.elvarix.mdcar.utils.SensorsUtils;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.UIUtils;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.elvarix.mdcar.view.edit.VerifyCodeView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VerifyActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.backButton)
    private TextView backButton;

    @ViewInject(R.id.phone_text)
    private TextView phoneText;

    @ViewInject(R.id.codeView)
    private VerifyCodeView codeView;

    @ViewInject(R.id.resend_text)
    private TextView resendText;

    /**
     * Phone number from the launching intent; it may contain spaces, which are stripped before
     * every request.
     */
    private String phone;
    private Gson gson;

    /**
     * Seconds left before a resend is allowed. Reaching 0 is the only thing that re-enables the
     * resend text, and sendVerifyCode uses this value to decide whether to reset it to 60.
     */
    private int countdown = 60;
    /**
     * Created on the main thread when the activity is constructed, so the countdown runnable runs
     * on the UI thread and may update views directly.
     */
    Handler handler=new Handler();

    /**
     * Must run after view injection, because every injected view field is null until then.
     */
    private void initView(){

        phoneText.setText(phone);

        backButton.setOnClickListener(this);
        resendText.setOnClickListener(this);

        // Fires once every cell of the code view is filled, so the code is submitted at once with
        // no separate confirm step; invalid content is ignored.
        codeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                String content = codeView.getEditContent();
                loginWithCode(content);
            }

            @Override
            public void invalidContent() {

            }
        });

    }

    /**
     * Ticks once a second and decrements before it checks, so the first visible value is 59, then
     * 58, and so on. While the count is above zero it reschedules itself and keeps resend
     * disabled; at zero it stops rescheduling and re-enables resend.
     */
    Runnable countdownRunnable = new Runnable(){
        @Override
        public void run(){

            countdown--;
            if (countdown > 0){

                resendText.setText(countdown + "s后可重新发送");
                resendText.setTextColor(getResources().getColor(R.color.colorTextTips));
                handler.postDelayed(this, 1 * 1000);
                resendText.setEnabled(false);

            }else {

                resendText.setText("重新获取验证码");
                resendText.setTextColor(getResources().getColor(R.color.colorPrimary));
                resendText.setEnabled(true);

                // Nothing is reposted in this branch, so this only clears any copy that is still
                // pending.
                handler.removeCallbacks(countdownRunnable);

            }

        }
    };

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backButton:
                finish();
                break;

            // Resend can only be clicked once the countdown has finished. With no phone number
            // there is nothing to resend to, so the user is sent back to enter it again.
            case R.id.resend_text:
                if (!ValidateUtil.isEmpty(phone)) {
                    sendVerifyCode();
                }else {
                    UIUtils.showToast(VerifyActivity.this, "请重新输入手机号码");
                    finish();
                }
                break;

            default:
                break;
        }
        // Reports the click to analytics after handling it, for every view, including views not
        // matched above.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保持亮色的状态栏，图标和字为深色
        View decorView = VerifyActivity.this.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_verify);

        // Registered before sendVerifyCode runs, so the reply to the first code request can reach
        // onEventMainThread; it is unregistered in onDestroy.
        EventBus.getDefault().register(this);

        x.view().inject(this);

        Intent intent = getIntent();
        // Read before initView and sendVerifyCode, since both of them use it.
        phone = intent.getStringExtra("phone");

        gson = new Gson();

        initView();

        //自动获取验证码
        sendVerifyCode();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Dispatches each network reply by its tag. A failed code send cancels the countdown so the
     * user can retry at once. The two login endpoints share the same success steps, but they parse
     * different response classes and read the id and mobile from different places.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {

        String aim = event.getTag();
        String msg = event.getResult();

        if (aim.equals("https://api.service.example/muc/users/v1/send_cust_ver_code/")) {
            if (msg.equals("postError")) {
                // Resetting to 60 means the next sendVerifyCode call takes its countdown > 0
                // branch and shows 59 after one second.
                countdown = 60;
                resendText.setText("重新获取验证码");
                resendText.setEnabled(true);
                resendText.setTextColor(getResources().getColor(R.color.colorPrimary));
                handler.removeCallbacks(countdownRunnable);

            }

        }else if (aim.equals("https://api.service.example/muc/cardealers/android/v1/ver_code_login/")) {
            if (!msg.equals("postError")) {
                //登录成功
                LoginData loginData = gson.fromJson(msg, LoginData.class);

                // Session values kept in shared preferences; isLogin and login_token mark the user
                // as signed in.
                SharedPrefsUtil.putValue(VerifyActivity.this,"isLogin", true);
                SharedPrefsUtil.putValue(VerifyActivity.this,"login_token",loginData.getToken());
                SharedPrefsUtil.putValue(VerifyActivity.this,"user_id",loginData.getCust().getId());
                SharedPrefsUtil.putValue(VerifyActivity.this,"phone",loginData.getCust().getMobile());

                // The brand decides the push channel. The first brand keywords set a MiPush alias
                // from the mobile. The second group calls getToken() on EMUI 10 or newer. Every
                // other device, including older EMUI, resumes JPush and sets an alias there.
                String deviceBrand = GetVersionUtils.getDeviceBrand();

                //设置极光别名
                if (deviceBrand.toLowerCase().contains("xiaomi") || deviceBrand.toLowerCase().contains("redmi")){
                    MiPushClient.setAlias(VerifyActivity.this, loginData.getMobile(), null);
                }else if (deviceBrand.toLowerCase().contains("huawei") || deviceBrand.toLowerCase().contains("honor")){

                    if (GetVersionUtils.getHWEMUI() >= 10){

                        getToken();

                    }else {
                        JPushInterface.resumePush(VerifyActivity.this);
                        // The sequence number is taken from characters 2 to 5 of the mobile: for
                        // 13812345678, substring(1,5) gives "3812", which becomes 3812. The mobile
                        // must have at least five characters and those four must be digits, or
                        // parseInt throws.
                        JPushInterface.setAlias(VerifyActivity.this, Integer.parseInt(loginData.getCust().getMobile().substring(1,5)) ,loginData.getCust().getMobile());
                    }

                }else {
                    JPushInterface.resumePush(VerifyActivity.this);
                    JPushInterface.setAlias(VerifyActivity.this, Integer.parseInt(loginData.getCust().getMobile().substring(1,5)) ,loginData.getCust().getMobile());

                }

                // Closes the activities tracked by ActivityCollector, then MainActivity is started
                // as the new screen.
                ActivityCollector.finishAll();

                Intent intent = new Intent(this, MainActivity.class);

                startActivity(intent);
                // The one-click login screen is dismissed only when that SDK reports a successful
                // init.
                if (JVerificationInterface.isInitSuccess()) {
                    JVerificationInterface.dismissLoginAuthActivity();
                }

                Map<String, String> loginType = new HashMap<>();//开始装配数据
                loginType.put("loginType", "phoneLogin");
                MobclickAgent.onEvent(VerifyActivity.this,"loginType",loginType);

                //finish登录界面
                finish();

            }else {
                // A failed login clears the cells so the user can type the code again; the resend
                // countdown keeps running.
                codeView.clearEdit();
            }

        }else if (aim.equals("https://api.service.example/muc/customer/android/v1/ver_code_login/")) {
            if (!msg.equals("postError")) {
                //登录成功
                CLoginData loginData = gson.fromJson(msg, CLoginData.class);

                SharedPrefsUtil.putValue(VerifyActivity.this,"isLogin", true);
                SharedPrefsUtil.putValue(VerifyActivity.this,"login_token",loginData.getToken());
                // Unlike the dealer reply above, id and mobile sit at the top level of CLoginData.
                SharedPrefsUtil.putValue(VerifyActivity.this,"user_id",loginData.getId());
                SharedPrefsUtil.putValue(VerifyActivity.this,"phone",loginData.getMobile());

                String deviceBrand = GetVersionUtils.getDeviceBrand();

                //设置极光别名
                if (deviceBrand.toLowerCase().contains("xiaomi") || deviceBrand.toLowerCase().contains("redmi")){
                    MiPushClient.setAlias(VerifyActivity.this, loginData.getMobile(), null);
                }else if (deviceBrand.toLowerCase().contains("huawei") || deviceBrand.toLowerCase().contains("honor")){

                    if (GetVersionUtils.getHWEMUI() >= 10){

                        getToken();

                    }else {
                        JPushInterface.resumePush(VerifyActivity.this);
                        JPushInterface.setAlias(VerifyActivity.this, Integer.parseInt(loginData.getMobile().substring(1,5)) ,loginData.getMobile());
                    }

                }else {
                    JPushInterface.resumePush(VerifyActivity.this);
                    JPushInterface.setAlias(VerifyActivity.this, Integer.parseInt(loginData.getMobile().substring(1,5)) ,loginData.getMobile());

                }

                ActivityCollector.finishAll();

                Intent intent = new Intent(this, MainActivity.class);

                startActivity(intent);
                if (JVerificationInterface.isInitSuccess()) {
                    JVerificationInterface.dismissLoginAuthActivity();
                }

                Map<String, String> loginType = new HashMap<>();//开始装配数据
                loginType.put("loginType", "phoneLogin");
                MobclickAgent.onEvent(VerifyActivity.this,"loginType",loginType);

                //神策
                SensorsUtils.setUserId(VerifyActivity.this);
                // Sensors analytics login tracking is recorded only on this customer path, not on
                // the dealer path above.
                SensorsUtils.setLogin(VerifyActivity.this);
                SensorsUtils.setLoginEvent(loginData.getMobile(),"手机号",false,true,"");

                //finish登录界面
                finish();

            }else {
                codeView.clearEdit();
            }

        }

    }

    /**
     * Starts or restarts the countdown, then requests a code. Resend is only enabled at zero, so a
     * resend takes the else branch: countdown goes back to 60 and the first tick shows 59. phone
     * must be non-null because replace is called on it; spaces are removed, so "138 1234 5678"
     * becomes "13812345678".
     */
    private void sendVerifyCode() {

        if (countdown > 0){

            handler.postDelayed(countdownRunnable, 1 * 1000);

        }else {

            countdown = 60;
            handler.postDelayed(countdownRunnable, 1 * 1000);

        }

        HttpRequest.post(VerifyActivity.this
                , "https://api.service.example/muc/users/v1/send_cust_ver_code/"
                , "mobile", phone.replace(" ",""));

    }

    /**
     * Submits the entered code together with push details. device_type defaults to 1 and carries
     * the JPush registration id. The first brand group sends 2, and the second group sends 3 on
     * EMUI 10 or newer; both of these send an empty id. For example, a device in the second group
     * on EMUI 9 sends type 1 with its JPush id. The reply arrives in onEventMainThread under the
     * customer login tag.
     */
    private void loginWithCode(String content){
        //维度统计
        SensorsUtils.setLoginClickEvent();

        String registrationId = "";
        int deviceType = 1;

        String deviceBrand = GetVersionUtils.getDeviceBrand();

        if (deviceBrand.toLowerCase().contains("xiaomi") || deviceBrand.toLowerCase().contains("redmi")){
            deviceType = 2;
        }else if (deviceBrand.toLowerCase().contains("huawei") || deviceBrand.toLowerCase().contains("honor")){

            if (GetVersionUtils.getHWEMUI() >= 10){
                deviceType = 3;
            }else {
                registrationId = JPushInterface.getRegistrationID(getApplicationContext());
            }

        }else {
            registrationId = JPushInterface.getRegistrationID(getApplicationContext());
        }

        HttpRequest.post(VerifyActivity.this
                , "https://api.service.example/muc/customer/android/v1/ver_code_login/"
                , "mobile", phone.replace(" ",""),
                "ver_code", content,
                "registration_id", registrationId,
                "device_type", deviceType,
                "imei", GetVersionUtils.getIMEI(VerifyActivity.this)
                );

    }

}
