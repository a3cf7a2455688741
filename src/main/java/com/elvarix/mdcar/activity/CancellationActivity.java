/*
 * Account deletion screen that reads the stored login token and asks for confirmation in a dialog.
 * On confirmation it posts a delete request carrying that token. The outcome arrives later as a
 * ResultEvent on the EventBus. Any result other than "postError" logs the user out, finishes every
 * collected activity and starts SplashActivity, while "postError" only shows a failure toast.
 */
package com.elvarix.mdcar.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elvarix.mdcar.R;
import com.elvarix.mdcar.logout.LogoutHelper;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.ActivityCollector;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.UIUtils;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CancellationActivity extends BaseActivity {
    @ViewInject(R.id.title_text)
    private TextView titleText;
    @ViewInject(R.id.back_text)
    private TextView backButton;
    @ViewInject(R.id.delete_button)
    private Button deleteButton;

    private String token;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the light status bar flag so status bar icons draw dark; this is done before the
        // layout is set.
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(uiOptions);
        setContentView(R.layout.activity_cancellation);
        x.view().inject(this);
        EventBus.getDefault().register(this);
        // Read once at creation and sent as-is; it is "" when no token has been stored.
        token = SharedPrefsUtil.getValue(this, "login_token", "");

        initView();
    }

    private void initView() {
        titleText.setText("注销账号");

        backButton.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        deleteButton.setOnClickListener(v -> {
            showConfirmDialog();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        if (tag.equals("https://api.carservice.example/muc/customer/android/v1/delete_account/")) {
            String result = event.getResult();
            // The response body is not parsed, so any result other than "postError" counts as a
            // successful deletion.
            if (!result.equals("postError")) {
                // Local login state is cleared first, then all collected activities are finished,
                // then the splash screen is started as a fresh entry point.
                LogoutHelper.logout(this);
                ActivityCollector.finishAll();

                startActivity(new Intent(CancellationActivity.this, SplashActivity.class));
                finish();
            } else {
                UIUtils.showToast(this, "操作失败！");
            }
        }
    }

    /**
     * Builds the confirmation dialog from a reused layout, hides its status line and sets the tip
     * text.
     */
    private void showConfirmDialog() {
        View dialogView = LayoutInflater.from(CancellationActivity.this).inflate(R.layout.dialog_cancellation_confirm, null);
        TextView dialogTip = dialogView.findViewById(R.id.dailogTip);
        TextView dialogStatus = dialogView.findViewById(R.id.dialogStatus);
        TextView dailogCancelButton = dialogView.findViewById(R.id.dailog_cancel_button);
        TextView dialogConfirmButton = dialogView.findViewById(R.id.dialog_confirm_button);
        AlertDialog.Builder builder = new AlertDialog.Builder(CancellationActivity.this);
        AlertDialog dialog = builder.create();
        dialog.setView(dialogView);
        dialog.show();

        dialogStatus.setVisibility(View.GONE);
        dialogTip.setText("确定注销账号？");

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The width is 80% of the display width; for example, a 1080 px wide display gives an 864
        // px dialog.
        params.width = (int) (display.getWidth() * 0.8); // 宽度为屏幕宽度的80%
        dialog.getWindow().setAttributes(params);
        // The transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dailogCancelButton.setOnClickListener(v -> {
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Sends the delete request but does not close the dialog; the outcome is handled in
        // onEventMainThread.
        dialogConfirmButton.setOnClickListener(v -> {
            HttpRequest.postForJson(CancellationActivity.this, "https://api.carservice.example/muc/customer/android/v1/delete_account/", "token", token);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }
}
