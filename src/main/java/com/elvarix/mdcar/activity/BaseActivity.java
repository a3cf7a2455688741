/*
 * Base class for the app's activities that handles account-related entry points. On create it
 * makes the status bar translucent and registers the activity with ActivityCollector. On destroy
 * it removes the activity again and clears the shared toast reference. getToken fetches a push
 * token on a worker thread and uploads it along with the stored login token. loginWithJg falls
 * back to PhoneActivity when one-tap verification is unavailable. Otherwise it shows a customized
 * authorization page and posts the returned login token with a device type and push registration
 * id.
 */
package com.elvarix.mdcar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jpush.android.api.JPushInterface;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.utils.ActivityCollector;
import com.elvarix.mdcar.utils.DensityUtils;
import com.elvarix.mdcar.utils.GetVersionUtils;
import com.elvarix.mdcar.utils.ProgressUtils;
import com.elvarix.mdcar.utils.SensorsUtils;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.UIUtils;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import com.huawei.agconnect.config.AGConnectServicesConfig;

import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends AppCompatActivity {

    /**
     * Log tag; only the token-fetch failure in getToken writes with it.
     */
    private static String TAG = "BaseActivity";

    /**
     * 调用华为Push SDK，获取Token
     */
    public void getToken() {
        // 创建一个新线程
        new Thread() {
            @Override
            public void run() {
                try {
                    // 读取appId
                    String appId = AGConnectServicesConfig.fromContext(BaseActivity.this).getString("client/app_id");
                    // 输入token标识"HCM"
                    String tokenScope = "HCM";
                    // Reads the app id from the AGConnect config and requests the token on the new
                    // thread, so the request stays off the calling thread.
                    String token = HmsInstanceId.getInstance(BaseActivity.this).getToken(appId, tokenScope);

                    // 判断token是否为空，如果不为空则进行上报
                    if (!TextUtils.isEmpty(token)) {
                        // Only a non-empty token is uploaded, and the upload runs on this same
                        // worker thread.
                        uploadHuaweiToken(token);
                    }
                } catch (ApiException e) {
                    // Only ApiException is caught here; in that case nothing is uploaded and the
                    // failure is just logged.
                    Log.e(TAG, "get token failed, " + e);
                }
            }
        }.start();
    }

    /**
     * 极光认证登录
     */
    public void loginWithJg() {
        // When one-tap verification is unavailable, the code opens PhoneActivity directly and
        // shows no progress dialog.
        if (!JVerificationInterface.checkVerifyEnable(this)) {
            startActivity(new Intent(BaseActivity.this, PhoneActivity.class));
            return;
        }
        // The progress dialog stays up until the AuthPageEventListener below reports a page event,
        // or until a failing result code dismisses it.
        ProgressUtils.setProgress(this, "请稍后...");

        //设置授权页控件
        //1. 创建自定义的按钮布局
        TextView bt = new TextView(this);
        // Custom nav-bar button that leads to the code-login screen; lp aligns it to the parent's
        // end.
        bt.setText("验证码登陆");
        bt.setTextColor(getResources().getColor(R.color.deal_text_dark));

        //创建布局参数，参数包含必要的位置信息
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置靠右
        lp.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        // Top and end margins are given in dp and converted to pixels, giving 15 dp above and 20
        // dp from the end.
        lp.setMargins(0, DensityUtils.dpTopx(this, 15), DensityUtils.dpTopx(this, 20), 0);
        bt.setLayoutParams(lp);
        //设置控件点击事件回调
        //2. 设置授权页控件点击回调
        JVerificationInterface.setCustomUIWithConfig(new JVerifyUIConfig.Builder()
                .setAuthBGImgPath("main_bg")
                .setNavColor(0xffffffff)
                .setNavText("登录")
                .setNavTextColor(0xffffffff)
                .setNavReturnImgPath("back") //返回按钮图片
                .setNavReturnBtnWidth(10)
                .setNavReturnBtnWidth(10)
                .setNavReturnBtnOffsetX(15)
                .setLogoWidth(70)
                .setLogoHeight(70)
                .setLogoHidden(false)
                .setNumberColor(getResources().getColor(R.color.deal_text_dark)) //手机号码颜色
                .setNumberSize(16)          //手机号码字体大小
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextSize(14)
                .setLogBtnHeight(46)
                .setLogBtnTextColor(0xffffffff)
                .setLogBtnImgPath("btnbg") //登录按钮
                .setPrivacyText("登录即同意《", "》和《", "》、《", "》并使用本机号码登录")
                .setAppPrivacyOne("服务条款", "https://home.carservice.example/term_of_service.html")
                .setAppPrivacyTwo("隐私政策", "https://home.carservice.example/privacy_policy.html")
                .setAppPrivacyColor(getResources().getColor(R.color.deal_text_gray), getResources().getColor(R.color.deal_text_gray))
                .setUncheckedImgPath("login_normal") //单选按钮
                .setCheckedImgPath("login_selected") //单选按钮
                .enableHintToast(true, Toast.makeText(this, "请勾选隐私协议", Toast.LENGTH_SHORT))
                .setPrivacyCheckboxSize(13)
                .setPrivacyTextSize(12)
                .setSloganTextColor(0xffffffff)
                .setLogoOffsetY(80)
                .setLogoImgPath("logo_cm")
                .setNumFieldOffsetY(170)
                .setSloganOffsetY(230)
                .setLogBtnOffsetY(254)
                .setNumberSize(18)
                .setPrivacyState(false)
                .setNavTransparent(false)
                .setPrivacyTopOffsetY(320)
                .setSloganOffsetY(200)
                .setSloganHidden(false)
                .setSloganTextColor(getResources().getColor(R.color.deal_status_gray))
                .setSloganTextSize(11)
                .setPrivacyNavColor(getResources().getColor(R.color.auth_privacy_nav))
                .setStatusBarHidden(false)
                .setStatusBarColorWithNav(true)
                .setNeedStartAnim(true)
                .setNeedCloseAnim(true)
                .addNavControlView(bt, new JVerifyUIClickCallback() {//参数包含原生自定义按钮以及其自身的布局参数
                    @Override
                    public void onClicked(Context context, View view) {
                        // Opens PhoneActivity on top; this handler does not close the
                        // authorization page itself.
                        startActivity(new Intent(BaseActivity.this, PhoneActivity.class));
                    }
                }).build());
        JVerificationInterface.loginAuth(this, true, new VerifyListener() {
            @Override
            public void onResult(int code, String message, String operator) {
                // Every result, whatever its code, records the login-click analytics event before
                // the code is examined.
                SensorsUtils.setLoginClickEvent();
                // Result code 6000 takes the server-login path, and message is sent as the
                // loginToken field. The progress dialog is shown again because the page-event
                // listener may already have dismissed the first one.
                if (code == 6000) {
                    ProgressUtils.setProgress(BaseActivity.this, "请稍后...");
                    // Brand matching is case-insensitive substring matching. For example, brand
                    // "Redmi" lowercases to "redmi", so device_type is 2 and registration_id stays
                    // "".
                    int device_type;
                    String registration_id = "";
                    String brand = GetVersionUtils.getDeviceBrand();
                    if (brand.toLowerCase().contains("xiaomi") || brand.toLowerCase().contains("redmi")) {
                        device_type = 2;
                    } else if (brand.toLowerCase().contains("huawei") || brand.toLowerCase().contains("honor")) {
                        // For a matching brand, an EMUI version of 10 or more gives type 3 with an
                        // empty registration id. Lower versions fall back to type 1 with the push
                        // registration id, like every other brand.
                        if (GetVersionUtils.getHWEMUI() >= 10) {
                            device_type = 3;
                        } else {
                            device_type = 1;
                            registration_id = JPushInterface.getRegistrationID(getApplicationContext());
                        }
                    } else {
                        device_type = 1;
                        registration_id = JPushInterface.getRegistrationID(getApplicationContext());
                    }
                    // Posts the login token, registration id, device type and IMEI as form fields;
                    // this method does not read the response.
                    HttpRequest.post(BaseActivity.this, "https://api.carservice.example/muc/customer/android/v1/login/", "loginToken", message, "registration_id", registration_id, "device_type", device_type, "imei", GetVersionUtils.getIMEI(BaseActivity.this));

                    Map<String, String> map = new HashMap<>();
                    map.put("loginType", "jgLogin");
                    // Tags the analytics event with loginType "jgLogin".
                    MobclickAgent.onEvent(BaseActivity.this, "loginType", map);

                } else if (code == 6002) {

                } else if (code == 6004) {
                    // Result code 6004 only closes the authorization page and opens no fallback
                    // screen.
                    JVerificationInterface.dismissLoginAuthActivity();
                } else {
                    // The dialog is dismissed via runOnUiThread, and the shared field is nulled so
                    // later null checks skip it. Then the code falls back to PhoneActivity.
                    runOnUiThread(() -> {
                        if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                            ProgressUtils.progressDialog.dismiss();
                            ProgressUtils.progressDialog = null;
                        }
                    });
                    startActivity(new Intent(BaseActivity.this, PhoneActivity.class));
                }
            }
        }, new AuthPageEventListener() {
            @Override
            public void onEvent(int code, String message) {
                // Any authorization-page event closes the progress dialog opened before the page,
                // if it is still showing.
                if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                    ProgressUtils.progressDialog.dismiss();
                    ProgressUtils.progressDialog = null;
                }
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass gets a translucent status bar, because this runs before the subclass's
        // own onCreate body continues.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Paired with removeActivity in onDestroy, so the collector holds only live activities.
        ActivityCollector.addActivity(this);

        // These two are private and empty, so a subclass's own initView or initData is not reached
        // through these calls.
        initView();
        initData();
    }

    private void initData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called on every destroy so that ActivityCollector.finishAll does not act on this
        // activity later.
        ActivityCollector.removeActivity(this);//销毁管理后台的Activity
        // The shared toast reference is cleared whenever any activity is destroyed, not only the
        // one that showed it.
        if (UIUtils.toast != null) {//销毁全局引用的toast变量
            UIUtils.toast = null;
        }
    }

    private void initView() {

    }

    /**
     * 上传华为Token
     */
    private void uploadHuaweiToken(String token) {
        // Sends the stored login token, or "" if none has been saved, together with the new push
        // token.
        HttpRequest.post(BaseActivity.this, "https://api.carservice.example/muc/customer/android/v1/update_huawei_token/", "token", SharedPrefsUtil.getValue(BaseActivity.this, "login_token", ""), "huawei_token", token);
    }
}
