/*
 * Runs the settings screen: it shows the installed version and cache size, asks the server for the
 * latest version when it opens, and routes taps to cache clearing, update checks, info pages,
 * feedback, account cancellation and logout. Version replies and download or install messages come
 * back through EventBus on the main thread, so the activity registers in onCreate and unregisters
 * in onDestroy. The version fields filled by onEventMainThread are shared state that checkUpdate
 * and the update dialog read later. Download progress goes to a dialog whose views
 * showProgressDialog creates and onMsgEvent then updates.
 */
package com.elvarix.mdcar.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.elvarix.mdcar.data.VersionData;
import com.elvarix.mdcar.event.MsgEvent;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.logout.LogoutHelper;
import com.elvarix.mdcar.services.UpdateService;
import com.elvarix.mdcar.utils.ActivityCollector;
import com.elvarix.mdcar.utils.CleanDataUtils;
import com.elvarix.mdcar.utils.GetUriUtil;
import com.elvarix.mdcar.utils.GetVersionUtils;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.UIUtils;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.elvarix.mdcar.R;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SystemSetActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.back_button)
	private TextView backButton;

	@ViewInject(R.id.version_text)
	private TextView versionText;

	@ViewInject(R.id.version_badge)
	private TextView versionBadge;

	@ViewInject(R.id.cache_size_text)
	private TextView cacheSizeText;

	@ViewInject(R.id.cache_layout)
	private RelativeLayout cacheLayout;

	@ViewInject(R.id.privacy_layout)
	private RelativeLayout privacyLayout;

	@ViewInject(R.id.version_layout)
	private RelativeLayout versionLayout;

	@ViewInject(R.id.team_layout)
	private RelativeLayout teamLayout;

	@ViewInject(R.id.feedback_layout)
	private RelativeLayout feedbackLayout;

	@ViewInject(R.id.cancellation_layout)
	private RelativeLayout cancellationLayout;

	@ViewInject(R.id.logout_button)
	private TextView logoutButton;

	/**
	 * Parses the JSON version reply into VersionData in onEventMainThread.
	 */
	private Gson gson;
	/**
	 * These version fields stay null until a version reply is parsed; checkUpdate treats an empty
	 * newVersionCode as meaning no reply has arrived yet.
	 */
	String newVersionName;
	String updateDescription;
	String newVersionCode;
	String downloadUrl;
	boolean forceUpdate;
	/**
	 * Assigned only when external storage is mounted. It is the path checked for an already
	 * downloaded APK and the file handed to the installer.
	 */
	private String apkPath;
	/**
	 * These views are created in showProgressDialog; onMsgEvent writes to them on every
	 * "downloading" message.
	 */
	private ProgressBar progressBar;
	private TextView progressText;
	private AlertDialog progressDialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requests dark status bar icons so they show on the screen's light background.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		setContentView(R.layout.activity_system_set);
		// Injection must follow setContentView and come before initView, otherwise every
		// @ViewInject field is still null.
		x.view().inject(this);
		// Registering before initData sends the version request means the reply can't arrive
		// before this subscriber exists.
		EventBus.getDefault().register(this);
		gson = new Gson();
		initView();
		initData();
	}

	private void initView() {
		versionText.setText("V " + GetVersionUtils.getVersionName(this));
		backButton.setOnClickListener(this);
		cacheLayout.setOnClickListener(this);
		versionLayout.setOnClickListener(this);
		privacyLayout.setOnClickListener(this);
		teamLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		cancellationLayout.setOnClickListener(this);
		// When the user is logged out, the feedback row and the logout button are both hidden.
		if (SharedPrefsUtil.getBooleanValue(this, "isLogin", false)) {
			logoutButton.setVisibility(View.VISIBLE);
		} else {
			feedbackLayout.setVisibility(View.GONE);
			logoutButton.setVisibility(View.GONE);
		}
	}

	private void initData() {
		// If storage isn't mounted, apkPath stays null.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			apkPath = GetVersionUtils.getApkPath(getApplicationContext());
		}
		try {
			// A failure here is only printed, and the label keeps its layout text.
			cacheSizeText.setText(CleanDataUtils.getTotalCacheSize(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		requestVersion();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ResultEvent event) {
		String tag = event.getTag();
		String jsonData = event.getResult();
		// Only replies tagged with the version endpoint are handled; all other ResultEvents are
		// ignored.
		if (tag.equals("https://api.app-service.example/muc/cardealers/android/v1/version/")) {
			// A "postError" result hides the badge and leaves the version fields as they were.
			if (!(jsonData.equals("postError"))) {
				VersionData jsonBean = gson.fromJson(jsonData, VersionData.class);
				updateDescription = jsonBean.getData().getDescription();
				newVersionCode = jsonBean.getData().getVersion_code();
				newVersionName = jsonBean.getData().getVersion_name();
				downloadUrl = jsonBean.getData().getDownload_url();
				forceUpdate = jsonBean.getData().isForce_update();
				// The badge shows only when the server's code is greater than the installed one:
				// server "42" against installed 41 shows it. A code that isn't numeric makes
				// parseInt throw.
				if (!(ValidateUtil.isEmpty(newVersionCode)) && Integer.parseInt(newVersionCode) > GetVersionUtils.getVersionCode(SystemSetActivity.this)) {
					versionBadge.setVisibility(View.VISIBLE);
				} else {
					versionBadge.setVisibility(View.GONE);
					// Setting the code to "1" keeps the field non-empty, so checkUpdate won't
					// request again. With an installed code of 41, 1 > 41 is false, so the user
					// sees the up-to-date toast.
					newVersionCode = "1";
				}
			} else {
				versionBadge.setVisibility(View.GONE);
			}
		}
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		// Every branch falls through to the click tracking call after the switch.
		switch (v.getId()) {
			case R.id.back_button:
				finish();
				break;
			case R.id.cache_layout:
				// The cache row clears at once without a confirmation dialog, then refreshes the
				// size label.
				CleanDataUtils.clearAllCache(this);
				try {
					cacheSizeText.setText(CleanDataUtils.getTotalCacheSize(this));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.version_layout:
				checkUpdate();
				break;
			case R.id.privacy_layout:
				// TeamsActivity picks its page from the "type" extra.
				Intent intent = new Intent(SystemSetActivity.this, TeamsActivity.class);
				intent.putExtra("type", "privacy");
				startActivity(intent);
				break;
			case R.id.team_layout:
				Intent teamIntent = new Intent(SystemSetActivity.this, TeamsActivity.class);
				teamIntent.putExtra("type", "team");
				startActivity(teamIntent);
				break;
			case R.id.feedback_layout:
				// Login state is read again at tap time. When logged out, a toast asks the user to
				// log in first.
				if (SharedPrefsUtil.getBooleanValue(this, "isLogin", false)) {
					startActivity(new Intent(this, FeedbackActivity.class));
				} else {
					UIUtils.showToast(this, "请先登陆！");
				}
				break;
			case R.id.cancellation_layout:
				startActivity(new Intent(this, CancellationActivity.class));
				break;
			case R.id.logout_button:
				showConfirmDialog("logout");
				break;
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	/**
	 * There are three outcomes: no version data yet, so it requests again and the user must tap
	 * once more; a newer version exists, so it offers install or download; otherwise it shows an
	 * up-to-date toast.
	 */
	private void checkUpdate() {
		if (!ValidateUtil.isEmpty(newVersionCode)) {
			if (Integer.parseInt(newVersionCode) > GetVersionUtils.getVersionCode(this)) {
				String apkVersionName = GetVersionUtils.getApkVersionName(this, apkPath);
				// If the APK at apkPath already has the newest version name, the download is
				// skipped and the file is passed in the "result" extra instead.
				if (apkVersionName != null && apkVersionName.equals(newVersionName)) {
					Intent intent = new Intent(this, DialogUtilsActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("message", "新版本已下载，是否立即安装？");
					intent.putExtra("result", new File(apkPath));
					startActivity(intent);
				} else {
					showConfirmDialog("version");
				}
			} else {
				UIUtils.showToast(this, "当前已是最新版本");
			}
		} else {
			requestVersion();
		}
	}

	/**
	 * Inflates one shared dialog layout. The type string chooses both the text shown and what the
	 * ensure button does.
	 */
	private void showConfirmDialog(String type) {
		View view = View.inflate(SystemSetActivity.this, R.layout.dialog_pay_ensure, null);
		TextView dialogInfo = view.findViewById(R.id.dialog_info);
		TextView dialogVersion = view.findViewById(R.id.dialog_version);
		Button ensureButton = view.findViewById(R.id.ensure_button);
		Button cancelButton = view.findViewById(R.id.cancel_button);
		AlertDialog dialog = new AlertDialog.Builder(SystemSetActivity.this).create();
		dialog.setView(view);
		dialog.show();

		WindowManager manager = this.getWindowManager();
		Display display = manager.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值

		// Sets the dialog to 90% of the display width, so 1080 px gives 972 px.
		lp.width = (int) (display.getWidth() * 0.9);
		dialog.getWindow().setAttributes(lp);
		// A transparent window background lets the layout's own background show through.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		if (type.equals("cache")) {
			dialogInfo.setText("确定清理缓存？");
		} else if (type.equals("version")) {
			dialogInfo.setText(updateDescription);
			dialogVersion.setVisibility(View.VISIBLE);
			dialogVersion.setText("最新版本：" + newVersionName);
			ensureButton.setText("立即更新");
			cancelButton.setText("稍后再说");
			// For a forced update, back and outside taps can't close the dialog and the cancel
			// button is removed, leaving only the update button.
			if (forceUpdate) {
				dialog.setCancelable(false);
				cancelButton.setVisibility(View.GONE);
			}
		} else if (type.equals("version2")) {
			dialogInfo.setText("当前已是最新版本");
		} else if (type.equals("logout")) {
			dialogInfo.setText("确定退出登录？");
		} else if (type.equals("change")) {
			dialogInfo.setText("确定切换身份？");
		}
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View view) {
				dialog.dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});
		ensureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View view) {
				if (type.equals("cache")) {
					CleanDataUtils.clearAllCache(SystemSetActivity.this);
					try {
						cacheSizeText.setText(CleanDataUtils.getTotalCacheSize(SystemSetActivity.this));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (type.equals("version")) {
					// UpdateService receives the app name and the trimmed download URL. The
					// progress dialog opens at once and is fed by "downloading" messages.
					Intent intent = new Intent(SystemSetActivity.this, UpdateService.class);
					intent.putExtra("appName", getString(R.string.app_name));
					intent.putExtra("url", downloadUrl.trim());
					startService(intent);
					showProgressDialog();
				} else if (type.equals("logout")) {
					logout();
				} else if (type.equals("change")) {
					logout();
				}
				// The dialog is dismissed after every action, including logout, where the activity
				// is already finishing.
				dialog.dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});
	}

	private void requestVersion() {
		HttpRequest.post(SystemSetActivity.this, "https://api.app-service.example/muc/cardealers/android/v1/version/");
	}

	/**
	 * Clears the session through LogoutHelper, finishes every activity in ActivityCollector, then
	 * starts over from SplashActivity.
	 */
	private void logout() {
		LogoutHelper.logout(SystemSetActivity.this);
		ActivityCollector.finishAll();
		startActivity(new Intent(SystemSetActivity.this, SplashActivity.class));
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops events from reaching the destroyed activity.
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsgEvent(MsgEvent event) {
		String msg = (String) event.getMsg();
		String tag = event.getTag();
		// On "ensure", this opens the system installer on a content URI from GetUriUtil and grants
		// read permission. A "cancel" message does nothing.
		if (tag.equals("installApk")) {
			if (msg.equals("ensure")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setDataAndType(GetUriUtil.getUriForFile(SystemSetActivity.this, new File(apkPath)), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else if (msg.equals("cancel")) {

			}
		} else if (tag.equals("downloading")) {
			// msg carries the percent as an integer string: "57" sets both the text and the bar to
			// 57. At 100 the dialog closes.
			progressText.setText("正在下载:" + msg + "%");
			progressBar.setProgress(Integer.parseInt(msg));
			if (progressBar.getProgress() == 100) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Each call builds new progress views and replaces the fields that onMsgEvent updates.
	 */
	public void showProgressDialog() {
		View view = View.inflate(this, R.layout.dialog_progress, null);
		progressText = view.findViewById(R.id.progress_text);
		progressBar = view.findViewById(R.id.progress_bar);
		progressDialog = new AlertDialog.Builder(this).create();
		progressDialog.setView(view);
		progressDialog.show();
		// Cancelling only dismisses the dialog; nothing here stops the download.
		progressDialog.setOnCancelListener(dialogInterface -> dialogInterface.dismiss());
	}
}
