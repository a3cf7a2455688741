/*
 * Confirms a recharge by asking the server about the order whose id arrives in the "orderId"
 * extra. onCreate registers for EventBus, shows a skeleton placeholder and posts the request
 * through HttpRequest.post. The reply arrives as a ResultEvent whose tag is the request URL, and
 * it is handled on the main thread. The reply hides the skeleton and, when JSON errcode is 0 and
 * data is 1, shows the success screen; otherwise it shows the failure screen. Close and
 * view-balance here finish without posting any EventBus event.
 */
package com.elvarix.mdcar.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.ethanhua.skeleton.ViewSkeletonScreen;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.activity.BaseActivity;
import com.elvarix.mdcar.activity.MainActivity;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RechargeStateActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_close)
    private TextView tvClose;
    @ViewInject(R.id.status_image)
    private ImageView statusImage;
    @ViewInject(R.id.title_text)
    private TextView titleText;
    @ViewInject(R.id.description_text)
    private TextView descriptionText;
    @ViewInject(R.id.btn_view_balance)
    private Button btnViewBalance;
    @ViewInject(R.id.skeleton_container)
    private LinearLayout skeletonContainer;
    @ViewInject(R.id.btn_home)
    private Button btnHome;
    private SkeletonScreen skeletonScreen;

    private String paySource;
    /**
     * May be null if the starting intent had no "orderId" extra; it is sent as is.
     */
    private String orderId;

    private void initView() {

        // The skeleton covers skeletonContainer from now until the server reply arrives. It uses
        // the item_skeleton_status layout, a 3000 ms duration, no shimmer and a 30° angle.
        ViewSkeletonScreen.Builder builder = Skeleton.bind(skeletonContainer);

        builder.load(R.layout.item_skeleton_status);
        builder.duration(3000);
        builder.shimmer(false);
        builder.color(R.color.gray_white);
        builder.angle(30);
        // skeletonScreen is assigned before the request is posted, so the event handler can always
        // call hide on it.
        skeletonScreen = builder.show();

        tvClose.setOnClickListener(this);
        btnViewBalance.setOnClickListener(this);
        btnHome.setOnClickListener(this);
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Both buttons just finish. Unlike the other result screens, no removeSelf event is posted
        // here.
        if (v.getId() == R.id.btn_view_balance || v.getId() == R.id.tv_close) {
            finish();
        } else if (v.getId() == R.id.btn_home) {
            startActivity(new Intent(RechargeStateActivity.this, MainActivity.class));
            finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_status_result);
        x.view().inject(this);

        orderId = getIntent().getStringExtra("orderId");
        // Registration happens before the request is posted, so the reply event cannot arrive
        // unheard. onDestroy unregisters.
        EventBus.getDefault().register(this);
        paySource = SharedPrefsUtil.getValue(RechargeStateActivity.this, "pay_source", "recharge");
        // initView must run before the request is sent, because the reply handler hides the
        // skeleton it creates.
        initView();
        String url = "https://api.dealer-app.example/muc/cardealers/android/v2/order_search/";
        // Sends the stored login_token (empty when absent) and the order id under the names token
        // and mer_ordr_no.
        HttpRequest.post(RechargeStateActivity.this, url, "token", SharedPrefsUtil.getValue(RechargeStateActivity.this, "login_token", ""), "mer_ordr_no", orderId);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Unregistering keeps EventBus from delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN) //在ui线程执行
    public void onEventMainThread(ResultEvent event) {

        String tag = event.getTag();
        String result = event.getResult();
        switch (tag) {
            // This label must match the URL posted in onCreate character for character, or the
            // reply is ignored by the switch.
            case "https://api.dealer-app.example/muc/cardealers/android/v2/order_search/":

                // The skeleton is hidden for every reply, including "postError", so the page never
                // stays in the loading state.
                skeletonScreen.hide();
                // On "postError" the status views keep their layout defaults.
                if (!result.equals("postError")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Both conditions are required: errcode 0 with data 0 shows failure. A
                        // missing key makes getInt throw, which the catch below only prints,
                        // leaving the views unchanged.
                        if (jsonObject.getInt("errcode") == 0 && jsonObject.getInt("data") == 1) {
                            statusImage.setImageResource(R.drawable.success);
                            titleText.setText("充值成功!");
                            descriptionText.setText("余额充值成功，快去竞价爱车吧～");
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

                }

                break;
        }

    }
}
