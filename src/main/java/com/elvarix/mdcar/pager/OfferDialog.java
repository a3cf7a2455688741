/*
 * Runs a two-step bid form for a car: the user types a price in units of ten thousand yuan, and
 * the first submit asks the backend for a balance check. A passing check locks the price, shows
 * the service charge and turns the same button into a confirm that posts the bid. The canOffer
 * flag, set from the balance-check reply and cleared by the back arrow, decides which of the two
 * requests a submit sends. postRequest sends each call and hands the reply, keyed by the endpoint
 * string it was given, to handleResponse. That method updates the form, opens a recharge warning
 * dialog, or posts EventBus events that close the dialog and report success.
 */
package com.elvarix.mdcar.pager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvarix.mdcar.R;
import com.elvarix.mdcar.activity.RechargeActivity;
import com.elvarix.mdcar.event.MsgEvent;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.fragment.PriceFragment;
import com.elvarix.mdcar.utils.DensityUtils;
import com.elvarix.mdcar.utils.GetVersionUtils;
import com.elvarix.mdcar.utils.LogUtils;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.UIUtils;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.utils.httpUtil.CodeUtils;
import com.elvarix.mdcar.utils.httpUtil.BackendHost;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OfferDialog extends BaseView implements View.OnClickListener {

    private ImageView closeButton;
    private EditText priceInput;
    private TextView feeText;
    private EditText refundNoteInput;
    private TextView agreementText;
    private Button submitButton;

    private ImageView backButton;
    private LinearLayout feeLayout;
    private TextView titleText;
    /**
     * True only after a balance-check reply sets is_can_offer; while true a submit posts the bid
     * instead of re-checking, and the back arrow resets it to false.
     */
    private boolean canOffer = false;

    public OfferDialog(Activity activity) {
        super(activity);
    }

    private void initHints() {
        // Hints get their own size through an absolute-size span in dip (20 for the price, 14 for
        // the refund note), independent of the text size of typed input.
        SpannableString priceHint = new SpannableString("¥0.0");
        AbsoluteSizeSpan headerSpan = new AbsoluteSizeSpan(20, true);
        priceHint.setSpan(headerSpan, 0, priceHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceInput.setHint(new SpannedString(priceHint));


        SpannableString refundHint = new SpannableString("若没有中标，将全额退还");
        AbsoluteSizeSpan refundSpan = new AbsoluteSizeSpan(14, true);
        refundHint.setSpan(refundSpan, 0, refundHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        refundNoteInput.setHint(new SpannedString(refundHint));
    }

    @Override
    public void initView() {
        super.initView();
        rootView = View.inflate(activity, R.layout.content_offer, null);
        closeButton = rootView.findViewById(R.id.close_iv);
        backButton = rootView.findViewById(R.id.back_iv);
        priceInput = rootView.findViewById(R.id.offer_price_et);
        feeText = rootView.findViewById(R.id.fee_tv);
        refundNoteInput = rootView.findViewById(R.id.refund_note_et);
        agreementText = rootView.findViewById(R.id.agreement_tv);
        submitButton = rootView.findViewById(R.id.submit_btn);
        feeLayout = rootView.findViewById(R.id.fee_layout);
        titleText = rootView.findViewById(R.id.tv_title_car);

        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        initHints();
        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                int posDot = temp.indexOf(".");
                // posDot > 0 means a dot after at least one digit; no dot, or a leading dot such
                // as ".5", falls to the whole-number check in the else branch.
                if (posDot > 0) {
                    // More than two decimals: the third decimal is removed, e.g. "12.345" has
                    // posDot 2 and 6-2-1 = 3 decimals, so the character at index 5 is deleted,
                    // giving "12.34".
                    if (temp.length() - posDot - 1 > 2) {
                        s.delete(posDot + 3, posDot + 4);
                    } else if (temp.length() - posDot - 1 == 2) {
                        // With exactly two decimals, a value under the 0.05 minimum wipes the
                        // field, e.g. "0.04" is cleared while "0.05" stays.
                        if (Double.parseDouble(s.toString()) < 0.05) {
                            UIUtils.showToast(activity, "出价范围为0.05～999万元");
                            s.clear();
                        }
                    } else {
                        try {
                            // Zero or one decimal: a value over 999 loses its last typed
                            // character, e.g. "999.5" becomes "999."; setSelection puts the cursor
                            // back at the end after setText.
                            if (Double.parseDouble(s.toString()) > 999) {
                                UIUtils.showToast(activity, "出价范围为0.05～999万元");
                                String shortened = temp.substring(0, temp.length() - 1);
                                priceInput.setText(shortened);
                                priceInput.setSelection(shortened.length());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    try {
                        // Whole numbers over 999 are cut the same way, e.g. "1000" becomes "100".
                        // An empty field (after the clear above) or a lone "." makes parseDouble
                        // throw NumberFormatException, which is caught so those states are left
                        // alone.
                        if (Double.parseDouble(s.toString()) > 999) {
                            UIUtils.showToast(activity, "出价范围为0.05～999万元");
                            String shortened = temp.substring(0, temp.length() - 1);
                            priceInput.setText(shortened);
                            priceInput.setSelection(shortened.length());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        Map<String, String> map;
        switch (v.getId()) {
            case R.id.submit_btn:
                map = new HashMap<>();
                List<View> viewList = new ArrayList<>();
                viewList.add(refundNoteInput);
                viewList.add(priceInput);
                // Both inputs are passed so the keyboard closes whichever of them has focus.
                ValidateUtil.hideSoftKeyboard(activity, viewList);
                String price = priceInput.getText().toString().trim();
                // An empty or lone-dot price stops here with an analytics event tagged noMoney
                // plus the car id; the click is tracked before returning because the early return
                // skips the tracking call at the end of onClick.
                if (ValidateUtil.isEmpty(price) || price.equals(".")) {
                    map.put("type", "noMoney");
                    map.put("car_id", "" + PriceFragment.getCarId());
                    MobclickAgent.onEvent(activity, "b_bid_confirm_click", map);
                    UIUtils.showToast(activity, "请输入出价金额");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // 输入单位为万元，换算成元
                price = ValidateUtil.get0point(new BigDecimal(price).multiply(new BigDecimal(10000)));

                // First press (canOffer false) only checks the balance for this price; after a
                // passing check the same button posts the bid with deposit "0" and the car id.
                if (canOffer) {
                    postRequest("https://api.carbid.example/muc/cardealers/android/v1/add_auction_record/", "token", SharedPrefsUtil.getValue(activity, "login_token", ""),
                            "price", price, "deposit", "0", "used_car_id", PriceFragment.getCarId());
                } else {
                    postRequest("https://api.carbid.example/muc/cardealers/android/v1/balance_check/", "token", SharedPrefsUtil.getValue(activity, "login_token", ""),
                            "price", price);
                }

                break;
            case R.id.close_iv:
                // The dialog does not dismiss itself; whoever listens for this MsgEvent closes it.
                EventBus.getDefault().post(new MsgEvent("dismiss", "dismissDialog"));
                break;
            case R.id.back_iv:
                // Back returns to the first step: the price becomes editable again and canOffer is
                // cleared, so the next submit re-checks the balance for a possibly changed price.
                priceInput.setEnabled(true);
                titleText.setText("我要出价");

                // INVISIBLE rather than GONE keeps the fee row's space, so the layout does not
                // shift between steps.
                feeLayout.setVisibility(View.INVISIBLE);
                submitButton.setText("下一步");
                backButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
                canOffer = false;
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void initData() {
        super.initData();

    }


    /**
     * 请求服务器
     *
     * @param url     链接
     * @param objects 请求的参数  键 + 值
     */

    public void postRequest(final String url, final Object... objects) {
        // objects must be key/value pairs at even and odd indexes; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key, and each key, plus the token value, must
        // be a String or the cast fails.
        RequestParams params = new RequestParams(BackendHost.url(url));
        //token 放到请求头，其余参数放到请求体
        for (int i = 0; i < objects.length; i += 2) {
            // The token travels as a header, every other pair as a body parameter.
            if (objects[i].equals("token")) {
                params.setHeader((String) objects[i], (String) objects[i + 1]);
            } else {
                params.addBodyParameter((String) objects[i], objects[i + 1]);
            }
        }
        // Every request also carries the app version name in the body.
        params.addBodyParameter("version", (GetVersionUtils.getVersionName(activity)));
        // The 10000 ms is the connect timeout only.
        params.setConnectTimeout(10000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("result", result);
                try {
                    // The url given by the caller, not the BackendHost result, is passed on, so
                    // handleResponse can match it against the literal endpoint strings.
                    handleResponse(url, result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.i("error", ex.toString());
                // Network and server failures are passed as the exception text to CodeUtils, which
                // handles reporting.
                CodeUtils.code(activity, ex.toString());
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void handleResponse(String url, String result) throws JSONException {
        // Balance-check reply: only errcode 0 changes anything; any other code is ignored here.
        if (url.equals("https://api.carbid.example/muc/cardealers/android/v1/balance_check/")) {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("errcode") == 0) {
                // data is read as text and parsed again; org.json getString returns the JSON text
                // of a nested object too, so either form of the field parses.
                String dataString = jsonObject.getString("data");

                JSONObject data = new JSONObject(dataString);
                String estimate_fees = data.getString("service_charge");
                // Stored before the UI switch, so the next submit takes the bid path whenever the
                // server allowed it.
                canOffer = data.getBoolean("is_can_offer");
                boolean is_warn = data.getBoolean("is_warn");
                if (canOffer) {
                    // A warning opens on top, but the form still moves to the confirm step
                    // underneath.
                    if (is_warn) {
                        String warning_message = data.getString("warning_message");
                        showWarningDialog(warning_message);
                    }

                    // Disabling the input keeps the bid equal to the price that passed the balance
                    // check.
                    priceInput.setEnabled(false);
                    titleText.setText("确定出价");
                    feeLayout.setVisibility(View.VISIBLE);
                    feeText.setText("¥" + estimate_fees + "元");
                    submitButton.setText("确定");
                    backButton.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.GONE);

                } else {
                    // When bidding is refused, the server's reason is shown in the recharge dialog
                    // and the form stays on the first step.
                    String warning_message = data.getString("cant_offer_reason");
                    showWarningDialog(warning_message);
                }
            }
        } else if (url.equals("https://api.carbid.example/muc/cardealers/android/v1/add_auction_record/")) {
            JSONObject jsonObject = new JSONObject(result);
            int errcode = jsonObject.getInt("errcode");
            if (errcode == 0) {
                UIUtils.showToast(activity, "出价成功");
                // Success closes the bid dialog and separately posts a ResultEvent for listeners
                // that react to a placed bid.
                EventBus.getDefault().post(new MsgEvent("dismiss", "dismissDialog"));
                EventBus.getDefault().post(new ResultEvent("offerSuc", "sendOffer"));
            } else if (errcode == -1) {
                String errmsg = jsonObject.getString("errmsg");
                // Errors whose message mentions balance get the recharge dialog; any other error,
                // and any errcode besides 0 and -1, goes to CodeUtils with the full reply.
                if (errmsg.contains("余额")) {
                    showWarningDialog(errmsg);
                } else {
                    CodeUtils.code(activity, result);
                }
            } else {
                CodeUtils.code(activity, result);
            }
        }
    }


    /**
     * Builds a one-off dialog from its own layout each call; nothing keeps a reference, so the
     * dialog is dismissed only through its two click handlers or by the platform.
     */
    private void showWarningDialog(String message) {

        View dialogView = View.inflate(activity, R.layout.dialog_car_price_warning, null);
        ImageView closeImg = dialogView.findViewById(R.id.close_iv);
        ImageView warnImg = dialogView.findViewById(R.id.warning_iv);
        TextView messageTxt = dialogView.findViewById(R.id.message_txt);
        TextView secondTxt = dialogView.findViewById(R.id.second_txt);
        TextView cancelTxt = dialogView.findViewById(R.id.cancel_txt);

        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setView(dialogView);  // 设置view
        dialog.show();

        // Size is applied after show(): height 245 dp converted to pixels, width 90% of the
        // display, e.g. a 1080 px wide screen gives 972 px.
        Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽度用
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.height = DensityUtils.dpTopx(activity, 245);
        p.width = (int) (d.getWidth() * 0.9); // 宽度为屏幕的90%
        dialog.getWindow().setAttributes(p);  // 设置生效
        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The second text line is hidden and the cancel text is relabelled as an
        // immediate-recharge action, whose handler below opens the recharge screen.
        secondTxt.setVisibility(View.GONE);
        messageTxt.setText(message);
        warnImg.setImageResource(R.drawable.warning_big_icon);
        cancelTxt.setText("立即充值");
        closeImg.setOnClickListener(v -> {
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        cancelTxt.setOnClickListener(v -> {

            // The pay_source value "deal" is saved before RechargeActivity starts; the warning
            // dialog is dismissed, but the bid form stays as it was.
            SharedPrefsUtil.putValue(activity, "pay_source", "deal");
            Intent recharge = new Intent(activity, RechargeActivity.class);
            activity.startActivity(recharge);

            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }
}
