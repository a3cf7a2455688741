/*
 * Runs the three-tab main screen and drives first-launch consent, install tracking, the
 * notification prompt and the in-app update flow. onCreate injects views, links the RadioGroup and
 * the ViewPager so each follows the other, then posts a version request. The reply comes back as a
 * ResultEvent and either offers an APK that is already downloaded or shows the update dialog.
 * Download progress, install confirmation and privacy-agreement answers come back as MsgEvents.
 * Both handlers receive events only between onStart and onStop. The version fields and progress
 * views are shared state: one handler fills them, and later dialogs and handlers read them.
 */
package com.elvarix.mdcar.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.elvarix.mdcar.adapter.FragmentAdapter;
import com.elvarix.mdcar.data.VersionData;
import com.elvarix.mdcar.event.MsgEvent;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.fragment.AgreementFragment;
import com.elvarix.mdcar.fragment.BaseFragment;
import com.elvarix.mdcar.fragment.HomeFragment2;
import com.elvarix.mdcar.fragment.MeSellFragment;
import com.elvarix.mdcar.fragment.PublishFragment;
import com.elvarix.mdcar.services.UpdateService;
import com.elvarix.mdcar.utils.GetUriUtil;
import com.elvarix.mdcar.utils.GetVersionUtils;
import com.elvarix.mdcar.utils.NotificationsUtils;
import com.elvarix.mdcar.utils.PermissionUtils;
import com.elvarix.mdcar.utils.SensorsUtils;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.UIUtils;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.elvarix.mdcar.view.NoScrollViewPager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.umeng.analytics.MobclickAgent;
import com.elvarix.mdcar.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MainActivity extends BaseActivity {

    @ViewInject(R.id.tab_group)
    private RadioGroup tabGroup;

    @ViewInject(R.id.view_pager)
    private NoScrollViewPager viewPager;
    /**
     * Parses the version reply in onEventMainThread.
     */
    private Gson gson;
    /**
     * These five fields are filled from the version reply and read later by showUpdateDialog and
     * its confirm button, so that dialog must only be shown after a reply has been parsed.
     */
    String updateDescription;
    String versionCode;
    String versionName;
    String downloadUrl;
    boolean forceUpdate;
    /**
     * Set only when external storage is mounted; otherwise it stays null. The version handler and
     * the install handler both build files from it.
     */
    private String apkPath;
    /**
     * This field and eventId are taken from the "fr" and "eid" extras of an intent that reaches an
     * already running instance.
     */
    private String fromPage;
    private String eventId;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //状态栏使用深色图标
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(uiOptions);
        setContentView(R.layout.activity_main);
        // Must run after setContentView, because the @ViewInject fields are looked up in the
        // inflated layout; initView and initData use tabGroup and viewPager straight away.
        x.view().inject(this);
        gson = new Gson();
        initView();
        initData();
        new PermissionUtils(this);
        //推送消息点击统计
        String action = getIntent().getStringExtra("action");
        // A push-click event is logged only when the launching intent carries a non-empty "action"
        // extra, which is sent as the event attribute.
        if (!ValidateUtil.isEmpty(action)) {
            Map<String, String> map = new HashMap<>();
            map.put("action", action);
            MobclickAgent.onEvent(this, "b_push_informaltion_click", map);
        }
        //判断是否第一次弹出隐私协议
        if (!SharedPrefsUtil.getBooleanValue(this, "has_show",
                false)) {
            //显示隐私协议
            ValidateUtil.backgroundAlpha(MainActivity.this, 0.3f);
            // The window is dimmed to 0.3 alpha behind the agreement. Data collection, install
            // tracking and the notification prompt wait until the fragment reports "agree" as a
            // "private_type" MsgEvent.
            showAgreement();
        } else {
            // This branch runs when the agreement was already shown, and it repeats what the
            // "agree" branch of onMsgEvent does.
            SensorsDataAPI.sharedInstance().enableDataCollect();
            trackInstallIfPermitted();//记录安装
            //弹出通知开启对话框
            if (SharedPrefsUtil.getBooleanValue(this, "isLogin", false)) {
                boolean isOpen = NotificationsUtils.areNotificationsEnabled(this);
                if (!isOpen) {
                    showNotificationDialog();
                }
            }
        }
    }

    /**
     * From Android M on, install tracking needs READ_PHONE_STATE. If that permission is missing,
     * it is requested with code 100 and tracking moves to onRequestPermissionsResult. On older
     * versions, permissions are granted at install time, so tracking runs at once.
     */
    private void trackInstallIfPermitted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission. READ_PHONE_STATE}, 100);
            } else {
                //记录安装
                SensorsUtils.trackAppInstall();
            }
        } else {
            //记录安装
            SensorsUtils.trackAppInstall();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Tracks the install for request code 100 whatever grantResults hold, so the install is
        // recorded even when the permission is denied.
        if (requestCode == 100) {
            //记录安装
            SensorsUtils.trackAppInstall();
        }
    }

    /**
     * The reply is matched in onEventMainThread by this exact URL string, so the two literals must
     * stay identical.
     */
    private void checkVersion() {
        HttpRequest.post(MainActivity.this, "https://api.autoapp.example/muc/cardealers/android/v1/version/",
                "app_name", "易卖宝");
    }

    /**
     * 隐私协议弹窗
     */
    private void showAgreement() {
        DialogFragment agreementDialog = new AgreementFragment();
        agreementDialog.show(getSupportFragmentManager(), "agreement");
        // Making the dialog non-cancelable after show() still takes effect, so the user can leave
        // it only through the fragment's own buttons.
        agreementDialog.setCancelable(false);
    }

    private void showNotificationDialog() {
        View view = View.inflate(MainActivity.this, R.layout.dialog_notification, null);
        ImageView closeButton = view.findViewById(R.id.cancel_btn);
        Button openButton = view.findViewById(R.id.open_btn);
        //创建一个AlertDialog对话框
        final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this).create();
        //将布局设置给Dialog
        dialog.setView(view);
        dialog.show();
        //设置宽度
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        // The dialog width is 80% of the display width, for example 864 px on a 1080 px wide
        // screen.
        attributes.width = (int) (defaultDisplay.getWidth() * 0.80);
        dialog.getWindow().setAttributes(attributes);

        //透明背景
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        closeButton.setOnClickListener(v -> {
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        openButton.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Opens the system details page for this package, where the user can enable
            // notifications.
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void initData() {
        // List order sets page positions 0, 1 and 2, which must match the order of the tab buttons
        // in tabGroup. Position 2 is MeSellFragment.
        ArrayList<BaseFragment> fragmentList = new ArrayList<>();
        fragmentList.add(new HomeFragment2());
        fragmentList.add(new PublishFragment());
        fragmentList.add(new MeSellFragment());
        SensorsUtils.setUserId(this);
        SensorsUtils.setLogin(this);
        // With this behavior only the visible page reaches RESUMED; the other pages stop at
        // STARTED.
        viewPager.setAdapter(new FragmentAdapter(fragmentList, getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT));


        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            apkPath = GetVersionUtils.getApkPath(getApplicationContext());
        }
        // Runs last, after apkPath is resolved, because the reply handler reads apkPath.
        checkVersion();
    }

    @SuppressLint("NewApi")
    private void initView() {
        // The home tab is checked before the listener is attached, so this first selection does
        // not trigger setCurrentItem or analytics.
        tabGroup.check(R.id.tab_home);
        // A limit of 2 with three pages keeps every fragment's view alive while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(2);
        tabGroup.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton tabButton = group.findViewById(checkedId);
            // The page index comes from the button's child index, so tabGroup must hold only the
            // tab buttons, in fragment order.
            int position = group.indexOfChild(tabButton);
            viewPager.setCurrentItem(position, true);
            // Only the third tab logs an extra click event.
            switch (position) {
                case 2: {
                    //我卖的Tab
                    MobclickAgent.onEvent(MainActivity.this, "b_pc_click");
                }
                break;
                default:
                    break;
            }
            SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
        });

        //配合标签监听tab的变化
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                View childAt = tabGroup.getChildAt(position);
                int id = childAt.getId();
                // Checking a button that is already checked does nothing, and selecting the
                // current page does not fire onPageSelected again. This ends the round trip
                // between the two listeners.
                tabGroup.check(id);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    //再按一次才退出
    private long exitTime = 0;

    /**
     * Two presses within 1500 ms leave the app. For example, presses at t and t+1000 differ by
     * 1000, so the second press sends the user to the home screen. The activity itself is not
     * finished; it only moves to the background, and exitTime is not reset.
     */
    public void exit() {
        if ((System.currentTimeMillis() - exitTime) > 1500) {
            UIUtils.showToast(this, "再按一次退出");
            exitTime = System.currentTimeMillis();
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        }
    }

    public void exits() {
        this.finish();
        // Ends the whole process after finishing, not just this activity.
        System.exit(0);
    }

    // 登录入口
    public void promptLogin() {
        loginWithJg();
    }

    //拦截返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is always consumed here and goes to the double-press logic; other keys go to
            // the default handling.
            case KeyEvent.KEYCODE_BACK:
                exit();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        // The tag holds the request URL and the result holds the response body, or "postError"
        // when the request failed.
        String url = event.getTag();
        String result = event.getResult();

        if (url.equals("https://api.autoapp.example/muc/cardealers/android/v1/version/")) {
            if (!result.equals("postError")) {
                VersionData versionData = gson.fromJson(result, VersionData.class);
                updateDescription = versionData.getData().getDescription();
                versionCode = versionData.getData().getVersion_code();
                versionName = versionData.getData().getVersion_name();
                downloadUrl = versionData.getData().getDownload_url();
                forceUpdate = versionData.getData().isForce_update();

                // Update only when the server code is non-empty and greater than the installed
                // code, for example server "42" against installed 41.
                if (!ValidateUtil.isEmpty(versionCode)
                        && Integer.parseInt(versionCode) > GetVersionUtils.getVersionCode(MainActivity.this)) {
                    String apkVersionName = GetVersionUtils.getApkVersionName(this, apkPath);
                    // If the APK already at apkPath has the server's version name, the download is
                    // skipped. The user is offered an install through DialogUtilsActivity, with
                    // the file passed as an extra.
                    if (apkVersionName != null && apkVersionName.equals(versionName)) {
                        Intent intent = new Intent(MainActivity.this, DialogUtilsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("message", "新版本已下载，是否立即安装？");
                        intent.putExtra("result", new File(apkPath));
                        startActivity(intent);
                    } else {
                        showUpdateDialog("version");
                    }
                } else {
                    versionCode = "1";
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        String tag = event.getTag();
        // On "ensure", a VIEW intent with the package-archive MIME type is built. The read grant
        // lets the installer open the content URI from GetUriUtil. On "cancel", nothing happens.
        if (tag.equals("installApk")) {
            String msg = (String) event.getMsg();
            if (msg.equals("ensure")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = GetUriUtil.getUriForFile(this, new File(apkPath));
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if (msg.equals("cancel")) {
            }
        } else if (tag.equals("downloading")) {
            // The message is a percent string such as "57". It updates the label and the bar, and
            // at 100 the progress dialog is closed. The progress views must already have been set
            // by showProgressDialog.
            String msg = (String) event.getMsg();
            progressText.setText("正在下载:" + msg + "%");
            progressBar.setProgress(Integer.parseInt(msg));
            if (progressBar.getProgress() == 100) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } else if (tag.equals("private_type")) {
            String msg = (String) event.getMsg();
            // Stores "hasAgree" and then runs the same steps as the already-agreed branch of
            // onCreate.
            if (msg.equals("agree")) {
                SharedPrefsUtil.putValue(this, "hasAgree", true);
                SensorsDataAPI.sharedInstance().enableDataCollect();

                trackInstallIfPermitted();//记录安装

                //弹出通知开启对话框
                if (SharedPrefsUtil.getBooleanValue(this, "isLogin", false)) {
                    boolean isOpen = NotificationsUtils.areNotificationsEnabled(this);
                    if (!isOpen) {
                        showNotificationDialog();
                    }
                }
            }
        }
    }

    /**
     * These three fields are set by showProgressDialog and updated by the "downloading" handler.
     */
    ProgressBar progressBar;
    TextView progressText;
    AlertDialog progressDialog;

    public void showProgressDialog() {
        View view = View.inflate(this, R.layout.dialog_progress, null);
        progressText = view.findViewById(R.id.progress_text);
        progressBar = view.findViewById(R.id.progress_bar);
        //创建一个AlertDialog对话框
        progressDialog = new AlertDialog.Builder(this).create();
        //将布局设置给Dialog
        progressDialog.setView(view);
        progressDialog.show();
        // The dialog stays cancelable. Cancelling it only closes it and does not stop the download
        // service.
        progressDialog.setOnCancelListener(dialogInterface -> dialogInterface.dismiss());
    }

    /**
     * The "version" tag fills the text from the parsed version fields. For a forced update, the
     * "later" button is hidden and back or outside taps cannot close the dialog, so updating is
     * the only choice.
     */
    private void showUpdateDialog(String tag) {
        View view = View.inflate(MainActivity.this, R.layout.dialog_cancel_hint_layout, null);
        TextView descTv = view.findViewById(R.id.desc_tv);
        TextView newVersionTv = view.findViewById(R.id.title_tv);
        Button confirmBtn = view.findViewById(R.id.confirm_btn);
        Button storeBtn = view.findViewById(R.id.store_btn);
        //创建一个AlertDialog对话框
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        //将布局设置给Dialog
        dialog.setView(view);
        dialog.show();
        //设置宽度
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        // The dialog width is 90% of the display width, for example 972 px on a 1080 px wide
        // screen.
        attributes.width = (int) (defaultDisplay.getWidth() * 0.9);
        dialog.getWindow().setAttributes(attributes);

        //透明背景
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));


        if (tag.equals("version")) {
            descTv.setText(updateDescription);
            newVersionTv.setVisibility(View.VISIBLE);
            newVersionTv.setText("最新版本：" + versionName);
            confirmBtn.setText("立即更新");
            storeBtn.setText("稍后再说");
            if (forceUpdate) {
                dialog.setCancelable(false);
                storeBtn.setVisibility(View.GONE);
            }
        }

        storeBtn.setOnClickListener(v -> {
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Starts UpdateService with the app name and the trimmed download URL, then opens the
        // progress dialog that the "downloading" events update.
        confirmBtn.setOnClickListener(v -> {
            if (tag.equals("version")) {
                Intent intent = new Intent(MainActivity.this, UpdateService.class);
                intent.putExtra("appName", getString(R.string.app_name));
                intent.putExtra("url", downloadUrl.trim());
                startService(intent);
                showProgressDialog();
            }
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the original launch intent, and the
        // extras below would be stale.
        setIntent(intent);

        fromPage = getIntent().getStringExtra("fr");
        eventId = getIntent().getStringExtra("eid");
        // An open is reported only when "eid" is non-empty. The token, "fr" and "eid" are sent.
        if (!ValidateUtil.isEmpty(eventId)) {
            HttpRequest.post(this, "https://api.autoapp.example/muc/mp/v1/msglog/",
                    "token", SharedPrefsUtil.getValue(this, "login_token", ""),
                    "fr", fromPage, "eid", eventId);
        }
        // Every new intent switches to the "me sell" tab, and the tab listener moves the pager to
        // match.
        tabGroup.check(R.id.tab_me_sell);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means events posted while the
        // activity is stopped are not delivered here. This includes a late version reply and
        // download progress.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
