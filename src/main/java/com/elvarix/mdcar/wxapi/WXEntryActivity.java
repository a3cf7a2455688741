/*
 * Receives WeChat open-SDK callbacks and doubles as the recharge result page. onCreate creates and
 * registers an IWXAPI and passes the launch intent to handleIntent, which reports back through
 * onReq and onResp. onNewIntent does the same for later intents. A mini-program launch response
 * carries JSON in extMsg, whose "code" picks the success or failure screen. Any other successful
 * response is read as a login authorization: its code is exchanged for an access token and openid,
 * then for user info, through two chained xUtils HTTP GETs. The static helpers let other screens
 * create the API and start a login.
 */
package com.elvarix.mdcar.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.activity.BaseActivity;
import com.elvarix.mdcar.activity.MainActivity;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.LogUtils;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler, View.OnClickListener {

    @ViewInject(R.id.tv_close)
    private TextView tvClose;
    @ViewInject(R.id.status_image)
    private ImageView statusImage;
    @ViewInject(R.id.title_text)
    private TextView titleText;
    @ViewInject(R.id.description_text)
    private TextView descriptionText;

    @ViewInject(R.id.btn_home)
    private Button btnHome;
    /**
     * Created in onCreate and used both for handleIntent and for the login button.
     */
    private IWXAPI wxApi;

    @ViewInject(R.id.btn_view_balance)
    private Button btnViewBalance;
    @ViewInject(R.id.btn_wechat_login)
    private Button btnWechatLogin;

    private void initView() {
        tvClose.setOnClickListener(this);
        btnViewBalance.setOnClickListener(this);
        btnHome.setOnClickListener(this);
        btnWechatLogin.setOnClickListener(this);
    }

    /**
     * Creates an API instance with signature checking on and registers the app id; the caller
     * keeps the returned instance for later calls.
     */
    public static IWXAPI initWeiXin(Context context) {

        // 通过 WXAPIFactory 工厂获取 IWXApI 的实例
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        // 将应用的appId注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
        return api;

    }

    /**
     * 微信登录
     */
    public static void loginWeixin(Context context, IWXAPI api) {
        // Shows a toast and sends nothing when the WeChat client is not installed. The toast uses
        // the application context, so it does not depend on the calling screen.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context.getApplicationContext(), "您还未安装微信客户端！", Toast.LENGTH_SHORT).show();
        } else {
            // Sends the login request from a freshly created instance with signature checking off,
            // not from the api passed in. That argument is used only for the install check.
            IWXAPI loginApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
            // 将应用的appId注册到微信
            loginApi.registerApp("YOUR_WECHAT_APP_ID");
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "app_wechat";
            // The scope snsapi_userinfo asks for profile access. The state value "app_wechat"
            // travels with the request and comes back in the reply.
            loginApi.sendReq(req);

        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_view_balance:
            case R.id.tv_close:
                // Posts removeSelf before finishing, as Back does, so subscribers hear about the
                // close while this activity still exists.
                EventBus.getDefault().post(new ResultEvent("removeSelf", "remove"));
                finish();
                break;

            case R.id.btn_home:
                // Home opens MainActivity without posting the removeSelf event.
                startActivity(new Intent(WXEntryActivity.this, MainActivity.class));
                finish();
                break;
            case R.id.btn_wechat_login:
                // 发送授权登录信息
                SendAuth.Req req = new SendAuth.Req();
                //应用的作用域，获取个人信息
                req.scope = "snsapi_userinfo";
                //用于保持请求和回调的状态
                req.state = "app_wechat";

                // wxApi is assigned in onCreate before initView attaches this listener, so it is
                // never null here.
                wxApi.sendReq(req);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_status_result);
        // Views are injected before handleIntent, because the callbacks it triggers update
        // statusImage and the text views.
        x.view().inject(this);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // 将应用的appId注册到微信
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // Passes the launch intent to the SDK, which calls onReq or onResp on this activity.
        wxApi.handleIntent(getIntent(), this);


        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventBus.getDefault().post(new ResultEvent("removeSelf", "remove"));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest intent rather than the launch
        // one.
        setIntent(intent);
        wxApi.handleIntent(intent, this);

    }

    @Override
    public void onReq(BaseReq req) {
        // A request from WeChat only produces a toast showing its openId.
        String message = "openid = " + req.openId;
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Mini-program results are handled here and then return, so they never reach the
        // login-code handling below.
        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
            String extraData = launchMiniProResp.extMsg;

            try {
                JSONObject data = new JSONObject(extraData);
                // Both "code" and "msg" must exist. If either is missing, getString throws before
                // any view changes and the catch only prints. For example, extMsg
                // {"code":"success","msg":"ok"} shows the success screen.
                String result = data.getString("code");
                LogUtils.e("result", result+";"+data.getString("msg"));
                if (result.equals("success")) {
                    // pay_source is read when the response arrives, so it reflects the latest
                    // value stored before the payment.
                    String paySource = SharedPrefsUtil.getValue(WXEntryActivity.this, "pay_source", "recharge");
                    statusImage.setImageResource(R.drawable.success);
                    titleText.setText("充值成功!");
                    descriptionText.setText("余额充值成功，快去竞价爱车吧～");
                    LogUtils.e("source", paySource);
                    // "deal" hides the home button; "recharge" shows it and relabels the balance
                    // button. Other values keep the layout defaults.
                    if (paySource.equals("deal")) {
                        btnHome.setVisibility(View.GONE);
                    } else if (paySource.equals("recharge")) {
                        btnHome.setVisibility(View.VISIBLE);
                        btnViewBalance.setText("查看余额");
                    }
                } else {
                    statusImage.setImageResource(R.drawable.fail);
                    titleText.setText("充值失败!");
                    descriptionText.setText("余额充值失败，请返回重新充值");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return;
        }
        // Responses that are not ERR_OK are dropped without any view change. Every other
        // successful response is cast to SendAuth.Resp to read its code.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {

            // This JSON is built only for the log line below.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("errCode", resp.errCode);
            jsonObject.addProperty("errStr", resp.errStr);
            jsonObject.addProperty("transaction", resp.transaction);
            jsonObject.addProperty("openId", resp.openId);
            SendAuth.Resp authResp = ((SendAuth.Resp) resp);
            String code = authResp.code;

            LogUtils.e("result", jsonObject.toString());

            requestAccessToken(code);
        }
    }

// Get accessToken & openId  update userInfo

    private void requestAccessToken(String code) {
        // The one-time code from the authorization response is exchanged for a token with
        // grant_type authorization_code.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + code + "&grant_type=authorization_code";

        RequestParams params = new RequestParams(url);
        // Connect timeout in milliseconds, 10 seconds.
        params.setConnectTimeout(10000); //设置连接超时
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // An error body without access_token or openid throws here, so requestUserInfo
                    // is never reached.
                    String token = jsonObject.getString("access_token");
                    String openId = jsonObject.getString("openid");
                    // The profile request starts only after the token exchange succeeds, so the
                    // two calls always run in order.
                    requestUserInfo(token, openId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures are only printed; the page does not change.
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }
        });

    }

    private void requestUserInfo(String token, String openId) {
        // The token and openid from the exchange select whose profile is returned.
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + token + "&openid=" + openId;

        RequestParams params = new RequestParams(url);
        params.setConnectTimeout(10000); //设置连接超时
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The profile JSON is only logged; nothing is stored or shown.
                LogUtils.e("userInfoResult", result);


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }
        });

    }
}
