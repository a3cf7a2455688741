/*
 * Shows a single message using the "title", "time" and "content" extras that MessageActivity puts
 * into its intent. The extras are read in onCreate after view injection, because initView writes
 * them into the injected TextViews. A missing extra is null, and TextView shows null as empty
 * text. The back button finishes the screen and then reports the click to analytics.
 */
package com.elvarix.mdcar.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.elvarix.mdcar.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MessageDetailActivity extends BaseActivity{
    @ViewInject(R.id.title_tv)
    private TextView titleView;
    @ViewInject(R.id.message_time_tv)
    private TextView timeView;
    @ViewInject(R.id.message_content_tv)
    private TextView contentView;
    @ViewInject(R.id.back_btn)
    private TextView backButton;

    private String title;
    private String time;
    private String content;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //状态栏使用深色图标
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(uiOptions);
        setContentView(R.layout.activity_message_detail);
        // Must follow setContentView, so the @ViewInject fields are found in the inflated layout
        // before initView uses them.
        x.view().inject(this);
        title = getIntent().getStringExtra("title");
        time = getIntent().getStringExtra("time");
        content = getIntent().getStringExtra("content");
        initView();
    }

    private void initView() {
        titleView.setText(title);
        timeView.setText(time);
        contentView.setText(content);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this screen closes; the message list below it comes back with its current
                // rows.
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
