/*
 * Shows an app-update prompt styled as a dialog, taking its message and an optional APK file from
 * the launching intent. While it exists, it is registered with EventBus and turns
 * "upgradeProgress" MsgEvents into download progress text. The confirm button either starts the
 * system package installer or posts an "ensure"/"installApk" event, depending on which exact
 * prompt string was passed in. Cancel posts "cancel"/"installApk". onCreate must read the extras
 * before calling setupViews, because setupViews reads message.
 */
package com.elvarix.mdcar.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvarix.mdcar.R;
import com.elvarix.mdcar.event.MsgEvent;
import com.elvarix.mdcar.utils.GetUriUtil;
import com.elvarix.mdcar.utils.GetVersionUtils;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DialogUtilsActivity extends Activity implements View.OnClickListener {

    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    @ViewInject(R.id.message_text)
    private TextView messageText;
    @ViewInject(R.id.confirm_button)
    private Button confirmButton;
    @ViewInject(R.id.cancel_button)
    private Button cancelButton;

    private String message;
    private File apkFile;

    /**
     * Sets the window to 90% of the display width (a 1080 px display gives 972 px). If message is
     * empty, the text and progress bar keep their layout defaults. Otherwise the progress bar
     * shows only when message is exactly "正在下载".
     */
    private void setupViews() {
        setFinishOnTouchOutside(false);
        //设置card的大小
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) (display.getWidth() * 0.9);
        getWindow().setAttributes(params);

        if (!ValidateUtil.isEmpty(message)) {
            messageText.setText(message);
            if (message.equals("正在下载")) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_root);
        // These flags let the prompt appear over the lock screen, turn the screen on and keep it
        // on while the prompt is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        EventBus.getDefault().register(this);
        // Injection must come before setupViews, because the annotated view fields stay null until
        // it runs.
        x.view().inject(this);

        Intent intent = getIntent();
        message = intent.getStringExtra("message");
        // apkFile may be absent; the confirm handler then falls back to the path from
        // GetVersionUtils.
        apkFile = (File) intent.getSerializableExtra("result");
        setupViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, so it can update views directly. msg "upgradeErr" shows a failure.
     * Any other msg must be a whole-number percentage: "42" shows "正在下载：42%", and "100" is
     * replaced by "下载完成".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MsgEvent event) {
        String event_tag = event.getTag();
        String result = (String) event.getMsg();

        if (event_tag.equals("upgradeProgress")) {
            if (result.equals("upgradeErr")) {
                messageText.setText("下载失败");
            } else {
                progressBar.setVisibility(View.GONE);
                messageText.setText("正在下载：" + result + "%");
                if (Integer.parseInt(result) == 100) {
                    messageText.setText("下载完成");
                }
            }
        }
    }


    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_button:
                // Only these two prompts launch the installer directly. The third prompt hands
                // installation to whichever subscriber handles "ensure". Any other message simply
                // closes the prompt.
                if ("下载完成，是否立即安装?".equals(message) || "新版本已下载，是否立即更新？".equals(message)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    if (apkFile != null) {
                        // The read grant lets the installer open the content URI built for the
                        // APK.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = GetUriUtil.getUriForFile(this, apkFile);
                        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    } else {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = GetUriUtil.getUriForFile(this, new File(GetVersionUtils.getApkPath(getApplicationContext())));
                        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if ("新版本已下载，是否立即安装？".equals(message)) {
                    MsgEvent msgEvent = new MsgEvent("ensure", "installApk");
                    EventBus.getDefault().post(msgEvent);
                }
                // Every confirm path closes the prompt, including the case where the message
                // matched no prompt.
                finish();
                break;
            case R.id.cancel_button:
                MsgEvent msgEvent = new MsgEvent("cancel", "installApk");
                EventBus.getDefault().post(msgEvent);
                finish();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
