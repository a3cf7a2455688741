/*
 * Result screen opened through an intent whose data URI carries errCode and errStr query
 * parameters. It shows success only when errStr equals "支付成功"; every other value, including a
 * missing one, shows failure. The pay_source preference decides the success-screen buttons: "deal"
 * hides the home button, and "recharge" shows it and relabels the balance button. Close,
 * view-balance and Back post a ResultEvent("removeSelf", "remove") on EventBus before finishing,
 * so subscribers can react. Home starts MainActivity instead.
 */
package com.elvarix.mdcar.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.activity.BaseActivity;
import com.elvarix.mdcar.activity.MainActivity;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AlipayActivity extends BaseActivity implements View.OnClickListener {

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
    @ViewInject(R.id.btn_home)
    private Button btnHome;

    /**
     * Read from preferences in onCreate; it defaults to "recharge" when nothing is stored.
     */
    private String paySource;

    private void initView() {
        tvClose.setOnClickListener(this);
        btnViewBalance.setOnClickListener(this);
        btnHome.setOnClickListener(this);
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // View-balance and close share one case: both post the removeSelf event before finishing,
        // so the event goes out while this activity still exists.
        switch (v.getId()) {
            case R.id.btn_view_balance:
            case R.id.tv_close:
                EventBus.getDefault().post(new ResultEvent("removeSelf", "remove"));
                finish();
                break;

            case R.id.btn_home:
                // Home opens MainActivity and finishes without posting the removeSelf event.
                startActivity(new Intent(AlipayActivity.this, MainActivity.class));
                finish();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The light status-bar flag is set on the decor view before super.onCreate and the content
        // are set up.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_status_result);
        // Fills the @ViewInject fields. It must follow setContentView and come before any field
        // use below.
        x.view().inject(this);

        Gson gson = new Gson();

        paySource = SharedPrefsUtil.getValue(AlipayActivity.this, "pay_source", "recharge");
        Intent intent = getIntent();
        // 获取Intent中携带的Uri对象
        if (getIntent() != null && getIntent().getData() != null) {
            Uri uri = intent.getData();

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("errCode", uri.getQueryParameter("errCode"));
            jsonObject.addProperty("errStr", uri.getQueryParameter("errStr"));
            // Gson turns the two query values into a JSON string that briefly fills the title;
            // both branches below replace that title text.
            String key = gson.toJson(jsonObject);

            titleText.setText(key);

            // Objects.equals tolerates a null errStr, which falls to the failure branch.
            if (Objects.equals(uri.getQueryParameter("errStr"), "支付成功")) {
                statusImage.setImageResource(R.drawable.success);
                titleText.setText("充值成功!");
                descriptionText.setText("余额充值成功，快去竞价爱车吧～");
                // Any pay_source other than "deal" or "recharge" leaves the home and balance
                // buttons as the layout defines them.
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
            initView();
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back posts the same removeSelf event and finishes; the key event is still passed on to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventBus.getDefault().post(new ResultEvent("removeSelf", "remove"));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
