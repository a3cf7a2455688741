/*
 * Stores the identity the user taps, as 1 or 2 under "key_identity" in shared preferences, then
 * opens MainActivity and closes this page so back does not return to it.
 */
package com.elvarix.mdcar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.elvarix.mdcar.R;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Describe:选择用户身份
 */

public class ChooseIdentityActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Tapping this layout stores identity 2.
     */
    @ViewInject(R.id.identity_layout_two)
    private RelativeLayout identityLayoutTwo;
    /**
     * Tapping this layout stores identity 1.
     */
    @ViewInject(R.id.identity_layout_one)
    private RelativeLayout identityLayoutOne;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_choose_identity);
        x.view().inject(this);
        initView();
    }


    /**
     * The lifecycle overrides only call through to super.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        identityLayoutTwo.setOnClickListener(this);
        identityLayoutOne.setOnClickListener(this);

    }


    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.identity_layout_two:
                // The value is saved before MainActivity starts, so it is already stored when that
                // page opens.
                SharedPrefsUtil.putValue(this, "key_identity", 2);
                break;
            case R.id.identity_layout_one:
                SharedPrefsUtil.putValue(this, "key_identity", 1);
                break;
        }
        // Runs for any click, after the switch; finishing keeps this chooser out of the back
        // stack.
        startActivity(new Intent(ChooseIdentityActivity.this, MainActivity.class));
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


}
