/*
 * Downloads a file from a URL handed in through the start intent and shows its progress in a
 * single status-bar notification. onStartCommand reads the "appName" and "url" extras, resolves
 * the save path, builds a shared Notification.Builder, posts notification 124 and then calls
 * downloadApk. The xUtils progress callbacks reuse that builder and id, so each update replaces
 * the one notification; they also post the percent on EventBus. On success it opens
 * DialogUtilsActivity with the downloaded file, and every terminal callback stops the service.
 */
package com.elvarix.mdcar.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import com.elvarix.mdcar.activity.DialogUtilsActivity;
import com.elvarix.mdcar.event.MsgEvent;
import com.elvarix.mdcar.utils.GetVersionUtils;
import com.elvarix.mdcar.R;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UpdateService extends Service {

    /**
     * Only assigned when external storage is mounted; downloadApk passes whatever value this holds
     * to setSaveFilePath.
     */
    private String apkPath;
    private String url;
    private String appName;
    private Notification notification = null;
    private NotificationManager notificationManager = null;
    /**
     * Channel id that is registered and set on the builder only on Android O and later.
     */
    String channelId = "MDCar";
    String appTitle;
    /**
     * Shared by onStartCommand and the download callbacks, so later updates change only the text,
     * progress and content intent of the same notification.
     */
    Notification.Builder builder;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appName = intent.getStringExtra("appName");
        url = intent.getStringExtra("url");

        // The save path is looked up only when external storage is mounted; otherwise apkPath
        // keeps its earlier value, which is null on a first start.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            apkPath = GetVersionUtils.getApkPath(this.getApplicationContext());
        }

        notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // On O and later the channel title falls back to the app_name string when no appName extra
        // was sent; IMPORTANCE_LOW keeps the progress notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this);
            if (appName != null) {
                appTitle = appName;
            } else {
                appTitle = this.getString(R.string.app_name);
            }
            NotificationChannel channel = new NotificationChannel(channelId, appTitle,
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(channelId);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.mipmap.logo);
        builder.setTicker(this.getString(R.string.app_name) + "开始下载");
        if (appName != null) builder.setContentTitle(appName);
        builder.setContentText("正在下载");
        builder.setWhen(System.currentTimeMillis());
        // Auto-cancel removes the notification when it is tapped, which matters once onSuccess
        // attaches the install intent.
        builder.setAutoCancel(true);
        notification = builder.build();
        // Id 124 is reused by every later notify call, so each call replaces this notification
        // rather than adding one.
        notificationManager.notify(124, notification);

        // Without a url extra no download starts and only this starting notification is posted.
        if (url != null) {
            downloadApk(url);
        }
        // Restarted after a kill with this intent again, so the download starts over.
        return START_REDELIVER_INTENT;
    }

    /**
     * Saves the response body to apkPath through xUtils. onFinished, onError and onCancelled all
     * call stopSelf, so the service ends however the request finishes.
     */
    private void downloadApk(String url) {
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(apkPath);
        x.http().get(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
                stopSelf();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                stopSelf();
            }

            @Override
            public void onFinished() {
                stopSelf();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Multiplying before dividing keeps an integer percent, e.g. 3,000,000 of
                // 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25, where current / total
                // would truncate to 0 until the end.
                long progress = current * 100 / total;
                // The percent is also posted as a string with tag "downloading" for any EventBus
                // subscriber that shows its own progress.
                EventBus.getDefault().post(new MsgEvent(progress + "", "downloading"));
                builder.setContentText("正在下载：" + progress + "%");
                builder.setProgress(100, (int) progress, false);
                // When the last byte arrives the text switches to the finished message, and
                // default sound, vibration and lights are added.
                if (current == total) {
                    builder.setContentText("下载成功");
                    builder.setDefaults(Notification.DEFAULT_ALL);
                }
                notification = builder.build();
                notificationManager.notify(124, notification);
            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onSuccess(File file) {
                // Opens the install prompt right away; FLAG_ACTIVITY_NEW_TASK is required because
                // it is started from a Service context. The File goes in as a Serializable extra
                // under "result".
                Intent downloadIntent = new Intent(getApplicationContext(), DialogUtilsActivity.class);
                downloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                downloadIntent.putExtra("message", "下载完成，是否立即安装?");
                downloadIntent.putExtra("result", file);
                getApplicationContext().startActivity(downloadIntent);

                // Same target and extras as above, wrapped in a PendingIntent so tapping the
                // notification brings the prompt back later.
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), DialogUtilsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("result", file);
                intent.putExtra("message", "下载完成，是否立即安装?");
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
                builder.setContentIntent(pendingIntent);
                notification = builder.build();
                notificationManager.notify(124, notification);
                stopSelf();
            }

            @Override
            public void onWaiting() {

            }

        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
