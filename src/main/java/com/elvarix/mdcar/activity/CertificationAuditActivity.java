/*
 * Shows the certification-under-review screen with two actions: the exit text closes it, and the
 * reapply button opens CertificationActivity for a new submission.
 */
package com.elvarix.mdcar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elvarix.mdcar.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CertificationAuditActivity extends BaseActivity {
    @ViewInject(R.id.exitText)
    private TextView exitText;
    @ViewInject(R.id.reapplyButton)
    private Button reapplyButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.certification_audit_activity);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        // Each click is reported to the analytics tracker after its action runs.
        exitText.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        reapplyButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, CertificationActivity.class);
            // This screen is not finished, so backing out of the form returns here.
            startActivity(intent);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }
}
