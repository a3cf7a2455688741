/*
 * Displays the signed-in dealer's profile. It first shows the JSON cached under "user_info", then
 * posts a profile request. When the reply arrives as a ResultEvent on EventBus, it replaces the
 * cache and redraws the fields. Registering in onCreate before the request and unregistering in
 * onDestroy bracket that reply.
 */
package com.elvarix.mdcar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.data.UserInfoData;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.elvarix.mdcar.view.RoundImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MeActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.exitText)
    private TextView exitText;
    @ViewInject(R.id.avatarView)
    private RoundImageView avatarView;
    @ViewInject(R.id.nameView)
    private TextView nameView;
    @ViewInject(R.id.mobileView)
    private TextView mobileView;
    @ViewInject(R.id.companyView)
    private TextView companyView;
    @ViewInject(R.id.regionView)
    private TextView regionView;
    @ViewInject(R.id.idView)
    private TextView idView;
    private Gson gson;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.me_activity);
        x.view().inject(this);
        EventBus.getDefault().register(this);
        gson = new Gson();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        exitText.setOnClickListener(this);
    }

    private void initData() {
        String userJson = SharedPrefsUtil.getValue(this, "user_info", "");
        if (!ValidateUtil.isEmpty(userJson)) {
            showUserInfo(userJson);
        }
        HttpRequest.post(this, "https://api.dealerapp.example/muc/cardealers_android/v1/profile/", "token", SharedPrefsUtil.getValue(this, "login_token", ""));
    }

    /**
     * Overwrites every field even when a value is empty. The avatar shows the default portrait
     * while loading and on error.
     */
    private void showUserInfo(String json) {
        UserInfoData data = gson.fromJson(json, UserInfoData.class);
        Glide.with(this).load(data.getCust().getAvatar())
                .placeholder(R.mipmap.portrait_default)
                .error(R.mipmap.portrait_default)
                .into(avatarView);
        nameView.setText(data.getCust().getName());
        mobileView.setText(data.getCust().getMobile());
        companyView.setText(data.getCust().getCompany());
        // Appending "" turns the id into text, so setText never receives a number that it would
        // read as a string resource id.
        idView.setText(data.getCust().getId() + "");
        regionView.setText(data.getCust().getRegion());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String urlType = event.getTag();
        String result = event.getResult();
        // Other request tags are ignored, and a "postError" reply keeps the cached values on
        // screen.
        if (urlType.equals("https://api.dealerapp.example/muc/cardealers_android/v1/profile/")) {
            if (!result.equals("postError")) {
                // Shares the "user_info" key with the certification form, so both screens show the
                // latest profile.
                SharedPrefsUtil.putValue(this, "user_info", result);
                showUserInfo(result);
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // exitText is the only view registered for clicks.
        switch (v.getId()) {
            case R.id.exitText:
                finish();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
