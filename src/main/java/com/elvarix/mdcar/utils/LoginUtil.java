/*
 * Runs one-tap phone-number login through the JVerification SDK. loginWithJg checks that the
 * device can verify, shows a loading dialog, builds the styled authorization page and requests an
 * auth token. On result code 6000 it posts the token with the JPush registration id to the login
 * endpoint, and on every result it dismisses the loading dialog. The static alertDialog is the one
 * piece of shared state, so only one loading dialog is tracked at a time, and the callback closes
 * whichever dialog is current when it fires.
 */
package com.elvarix.mdcar.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jpush.android.api.JPushInterface;

import com.elvarix.mdcar.R;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;

public class LoginUtil {
    private static String TAG = "LoginUtil";
    /**
     * Holds the most recently shown loading dialog; the reference stays after dismissal and is
     * replaced on the next show.
     */
    private static AlertDialog alertDialog;

    //dismiss dialog
    public static void dismissLoadingDialog() {
        // The null and isShowing checks make a call before any show, or a repeated call, do
        // nothing.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    public static void loginWithJg(final Activity context) {

        boolean verifyEnable = JVerificationInterface.checkVerifyEnable(context);
        // When the SDK reports verification unavailable, the method returns before any dialog or
        // auth page is set up, so the caller gets no callback or message.
        if (!verifyEnable) {
            return;
        }
        showLoadingDialog(context);

        //-用户自定义布局
        ImageView iv = new ImageView(context);
        iv.setImageResource(R.drawable.main_wechat);

        // The custom icon is a 40dp square pinned to the bottom centre and lifted 100dp off the
        // bottom; dpTopx turns each dp value into pixels for this device's density.
        RelativeLayout.LayoutParams btnLayoutParams = new RelativeLayout.LayoutParams(
                DensityUtils.dpTopx(context, 40),
                DensityUtils.dpTopx(context, 40));

        btnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        btnLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        btnLayoutParams.setMargins(0, 0, 0, DensityUtils.dpTopx(context, 100));
        iv.setLayoutParams(btnLayoutParams);

        //-自定义授权view
        final JVerifyUIConfig uiConfig = new JVerifyUIConfig.Builder()
                .setAuthBGImgPath("main_bg")
                //导航全局
                .setNavColor(Color.WHITE)
                .setNavText("登录")
                .setNavTextColor(Color.WHITE)
                .setNavReturnImgPath("back")
                .setNavReturnBtnWidth(10)
                .setNavReturnBtnWidth(10)
                .setNavReturnBtnOffsetX(15)

                //logo
                .setLogoWidth(70)
                .setLogoHeight(70)
                .setLogoHidden(false)

                //号码栏
                .setNumberColor(context.getResources().getColor(R.color.second_5))
                .setNumberSize(16) // 设置号码栏字体大小

                //-授权登录按钮
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextSize(14)
                .setLogBtnHeight(46)
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnImgPath("btnbg")

                //隐私条款  开始
                .setPrivacyText("登录即同意《", "》和《", "》、《", "》并使用本机号码登录")
                .setAppPrivacyOne("用户使用协议", "https://www.jiguang.cn/about")
                .setAppPrivacyTwo("隐私条款", "https://www.jiguang.cn/about")
                .setAppPrivacyColor(context.getResources().getColor(R.color.first_21),
                        context.getResources().getColor(R.color.first_45))
                .setUncheckedImgPath("login_normal")

                .setCheckedImgPath("login_selected")
                .setPrivacyCheckboxSize(13)
                .setPrivacyTextSize(12)
                //隐私条款   结束
                .setSloganTextColor(Color.WHITE)

                .setLogoOffsetY(80)
                .setLogoImgPath("logo_cm")
                .setNumFieldOffsetY(170)
                .setSloganOffsetY(230)
                .setLogBtnOffsetY(254)
                .setNumberSize(18)
                .setPrivacyState(true)
                .setNavTransparent(false)//导航透明
                .setPrivacyTopOffsetY(320)
                .setSloganOffsetY(200)
                .setSloganHidden(false)
                .setSloganTextColor(context.getResources().getColor(R.color.second_44))
                .setSloganTextSize(11)

                .setPrivacyNavColor(context.getResources().getColor(R.color.first_45))
                //自定义一个按钮
                .addCustomView(iv, false, new JVerifyUIClickCallback() {
                    // Clicking the custom icon only shows a toast; no other login path is started
                    // from here.
                    @Override
                    public void onClicked(Context context, View view) {
                        Toast.makeText(context, "weChat 登录", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNeedStartAnim(true)
                .setNeedCloseAnim(true)

                .build();
        // The config is registered before loginAuth so that the authorization page opens with this
        // layout.
        JVerificationInterface.setCustomUIWithConfig(uiConfig);

        JVerificationInterface.loginAuth(context, true, new VerifyListener() {
            @Override
            public void onResult(final int code, final String content, final String operator) {
                // 6000 is the only code treated as success; content then carries the token, which
                // is sent as loginToken, and any other code skips the request.
                if (code == 6000) {
                    // 登录成功并且上报登录token
                    String url = "https://api.carapp.example/muc/cardealers_android/v1/login/";
                    HttpRequest.post(context, url, "loginToken", content, "registration_id", JPushInterface.getRegistrationID(context));
                }

                // The dialog is dismissed whatever the result code, including failures and
                // cancellations, so the spinner closes once the auth flow reports back.
                dismissLoadingDialog();
            }
        }, new AuthPageEventListener() {
            // Auth page events are received but ignored.
            @Override
            public void onEvent(int cmd, String msg) {
            }
        });
    }

    //show dialog
    public static void showLoadingDialog(Activity context) {
        // Closing any earlier dialog first keeps the static field from dropping its reference to
        // one that is still on screen.
        dismissLoadingDialog();
        alertDialog = new AlertDialog.Builder(context)
                .create();
        // An empty ColorDrawable replaces the default window background, so only the loading
        // layout is visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        alertDialog.setCancelable(true);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes back and search presses, so these keys cannot dismiss
                // the spinner even though the dialog is set cancelable.
                if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        alertDialog.show();
        // The content view is set after show, which replaces the alert's default content with the
        // loading layout.
        alertDialog.setContentView(R.layout.dialog_loading);
        // Touches outside the dialog are ignored, so the spinner stays until dismissLoadingDialog
        // runs.
        alertDialog.setCanceledOnTouchOutside(false);
    }

}
