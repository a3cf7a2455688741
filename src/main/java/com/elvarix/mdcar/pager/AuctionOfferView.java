/*
 * Shows the auction bid screen. Back and payment-method taps post change_pager events, and the
 * submit button sends the bid to the backend. The views that other classes update (deposit,
 * payment icon and name, balance) are kept in static fields. The static updatePayMethod and
 * refreshBalance therefore act on whichever instance last ran initView, and they throw
 * NullPointerException if no instance has run it yet. A successful submit posts dismiss and
 * offer-success events. An insufficient-balance reply opens a recharge dialog, and other error
 * replies go to CodeUtils.
 */
package com.elvarix.mdcar.pager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvarix.mdcar.R;
import com.elvarix.mdcar.activity.RechargeActivity;
import com.elvarix.mdcar.event.MsgEvent;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.fragment.PriceFragment;
import com.elvarix.mdcar.utils.DensityUtils;
import com.elvarix.mdcar.utils.GetVersionUtils;
import com.elvarix.mdcar.utils.LogUtils;
import com.elvarix.mdcar.utils.ProgressUtils;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.UIUtils;
import com.elvarix.mdcar.utils.httpUtil.CodeUtils;
import com.elvarix.mdcar.utils.httpUtil.BackendHost;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AuctionOfferView extends BaseView implements View.OnClickListener {

    private ImageView backButton;
    private RelativeLayout payMethodLayout;
    /**
     * These fields are static so that static callers can reach the views; each new instance's
     * initView replaces them.
     */
    private static TextView depositText;
    private static ImageView payIcon;
    private static TextView payNameText;
    private static TextView balanceText;
    private String loginToken;
    private static String offerPrice;
    private Button submitButton;

    public AuctionOfferView(Activity activity) {
        super(activity);
        // This runs after BaseView's constructor has already called initView and initData, so
        // loginToken is still null during those calls; it is read only on submit and is empty if
        // no token is stored.
        loginToken = SharedPrefsUtil.getValue(activity, "login_token", "");
    }

    public static void refreshBalance() {
        // The two values come from PriceFragment when the method is called; e.g. a balance of 500
        // and a frozen amount of 100 display as 可用:¥500,冻结不可用:¥100.
        balanceText.setText("可用:¥" + PriceFragment.getBalance() + ",冻结不可用:¥" + PriceFragment.getFrozenAmount());
    }

    private void showInsufficientBalanceDialog() {
        View view = View.inflate(activity, R.layout.dialog_no_put_price, null);
        ImageView close = view.findViewById(R.id.close_icon);
        ImageView warnIcon = view.findViewById(R.id.warm_icon);
        TextView dialogText = view.findViewById(R.id.dialog_text);
        TextView dialogHintText = view.findViewById(R.id.dialog_text_hint);
        TextView dialogPutText = view.findViewById(R.id.dialog_put_text);
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setView(view);
        dialog.show();
        // The size is set after show() so that it replaces the layout the dialog window applies
        // when shown. Height is 245 dp converted to pixels, and width is 90% of the display width,
        // e.g. 972 px on a 1080 px screen.
        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.height = DensityUtils.dpTopx(activity, 245);
        p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        dialog.getWindow().setAttributes(p);
        // The transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogHintText.setVisibility(View.GONE);
        dialogText.setText("账户余额不足，请充值");
        warnIcon.setImageResource(R.drawable.kongwu);
        dialogPutText.setText("立即充值");
        close.setOnClickListener(v -> {
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        dialogPutText.setOnClickListener(v -> {
            // Records deal as the payment source in preferences before opening RechargeActivity,
            // then closes the dialog.
            SharedPrefsUtil.putValue(activity,"pay_source","deal");
            Intent intent = new Intent(activity, RechargeActivity.class);
            activity.startActivity(intent);
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public void initView() {
        super.initView();
        rootView = View.inflate(activity, R.layout.activity_auction_offer, null);
        backButton = rootView.findViewById(R.id.back_bt);
        depositText = rootView.findViewById(R.id.deposit_text);
        payIcon = rootView.findViewById(R.id.avater_image);
        payNameText = rootView.findViewById(R.id.user_name_text);
        balanceText = rootView.findViewById(R.id.uninum_text);
        submitButton = rootView.findViewById(R.id.submit_button);
        payMethodLayout = rootView.findViewById(R.id.pay_method_layout);
        backButton.setOnClickListener(this);
        payMethodLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bt:
                // This tap and the pay-method tap both post change_pager, with indexes 0 and 2;
                // PayTypeView posts 1 with the same tag, so only the index tells these pager
                // switches apart.
                EventBus.getDefault().post(new MsgEvent(0, "change_pager"));
                break;
            case R.id.pay_method_layout:
                EventBus.getDefault().post(new MsgEvent(2, "change_pager"));
                break;
            case R.id.submit_button:
                // The arguments are key-value pairs read by submitOffer: token becomes a header,
                // while price, deposit and used_car_id become body fields. The deposit is read
                // from the displayed text at click time.
                submitOffer(activity, "https://api.bidding.example/muc/cardealers/android/v1/add_auction_record/", "token", loginToken, "price", offerPrice, "deposit",
                        depositText.getText().toString(),"used_car_id",PriceFragment.getCarId());
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void initData() {
        super.initData();
    }

    public static void updatePayMethod(String method) {
        // An unrecognised method string leaves both views unchanged; a null method throws because
        // equals is called on it.
        if (method.equals("wxPay")) {
            payIcon.setImageResource(R.drawable.wxpay);
            payNameText.setText("微信支付");
        } else if (method.equals("zhiPay")) {
            payIcon.setImageResource(R.drawable.zhipay);
            payNameText.setText("支付宝支付");
        } else if (method.equals("yuePay")) {
            payIcon.setImageResource(R.drawable.yue);
            payNameText.setText("余额支付");
        } else if (method.equals("bankPay")) {
            payIcon.setImageResource(R.drawable.bank);
            payNameText.setText("银行卡支付");
        }
    }

    /**
     * The arguments must alternate String keys and values. An odd count throws
     * ArrayIndexOutOfBoundsException at the last key, and a token value must be a String for the
     * header cast.
     */
    public void submitOffer(final Activity activity, String url, Object... object) {
        RequestParams params = new RequestParams(BackendHost.url(url));
        // Keys are read at even indexes; e.g. (token, T, price, P) sets the header token=T and the
        // body field price=P.
        for (int i = 0; i < object.length; i += 2) {
            if (object[i].equals("token")) {
                params.setHeader((String) object[i], (String) object[i + 1]);
            } else {
                params.addBodyParameter((String) object[i], object[i + 1]);
            }
        }
        // version is appended after all of the caller's pairs.
        params.addBodyParameter("version", GetVersionUtils.getVersionName(activity));
        // The connect timeout is 10000 ms, i.e. 10 seconds.
        params.setConnectTimeout(10000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("onSuccess", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errcode = jsonObject.getInt("errcode");
                    // errcode 0 means the bid was accepted; a toast is shown and dismissDialog and
                    // sendOffer events are posted to subscribers.
                    if (errcode == 0) {
                        UIUtils.showToast(activity, "出价成功");
                        EventBus.getDefault().post(new MsgEvent("dismiss", "dismissDialog"));
                        EventBus.getDefault().post(new ResultEvent("offerSuc", "sendOffer"));
                    } else if (errcode == -1) {
                        // Only errcode -1 with an errmsg containing 余额不足 opens the recharge
                        // dialog; other error replies go to CodeUtils with the raw result, and a
                        // missing errmsg throws into the catch below.
                        if (jsonObject.getString("errmsg").contains("余额不足")) {
                            showInsufficientBalanceDialog();
                        } else {
                            CodeUtils.code(activity, result);
                        }
                    } else {
                        CodeUtils.code(activity, result);
                    }
                } catch (JSONException e) {
                    // A non-JSON reply or a missing errcode is only printed, with no message to
                    // the user.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // The shared progress dialog is dismissed and cleared only while it is showing; a
                // dialog that is not showing keeps its reference.
                if (ProgressUtils.progressDialog != null) {
                    if (ProgressUtils.progressDialog.isShowing()) {
                        ProgressUtils.progressDialog.dismiss();
                        ProgressUtils.progressDialog = null;
                    }
                }
                LogUtils.i("error", throwable.toString());
                // The throwable's text is passed to CodeUtils in place of a response body.
                CodeUtils.code(activity, throwable.toString());
            }

            @Override
            public void onCancelled(CancelledException e) {
                e.printStackTrace();
                if (ProgressUtils.progressDialog != null) {
                    if (ProgressUtils.progressDialog.isShowing()) {
                        ProgressUtils.progressDialog.dismiss();
                        ProgressUtils.progressDialog = null;
                    }
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
