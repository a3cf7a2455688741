/*
 * Shows one web page in a WebView, chosen by the "type" extra: terms of service, privacy policy,
 * or a payment page whose URL and order id come from the intent. The WebView gets JavaScript,
 * zoom, storage and cache turned on and file access turned off. A ProgressUtils loading dialog
 * stays up until a page finishes. During payment, any request whose URL contains "mdstates" closes
 * this screen and opens RechargeStateActivity with the order id, and non-http links go to other
 * apps.
 */
package com.elvarix.mdcar.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elvarix.mdcar.utils.LogUtils;
import com.elvarix.mdcar.utils.ProgressUtils;
import com.elvarix.mdcar.wxapi.RechargeStateActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.elvarix.mdcar.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TeamsActivity extends BaseWhiteThemeActivity {
	@ViewInject(R.id.back_button)
	private TextView backButton;
	@ViewInject(R.id.web_view)
	private WebView webView;
	private WebSettings webSettings;
	/**
	 * orderId is set only for the "pay" type.
	 */
	private String pageUrl, pageType, orderId;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teams);
		x.view().inject(this);
		// The caller must supply "type", since a switch on a null String throws
		// NullPointerException.
		pageType = getIntent().getStringExtra("type");
		initView();
		initWeb();
	}

	private void initView() {
		// An unrecognised type leaves pageUrl null.
		switch (pageType) {
			case "team":
				pageUrl = "https://home.app-service.example/term_of_service.html";
				break;
			case "privacy":
				pageUrl = "https://home.app-service.example/privacy_policy.html";
				break;
			case "pay":
				pageUrl = getIntent().getStringExtra("payUrl");
				orderId = getIntent().getStringExtra("orderId");
				break;
		}
		backButton.setOnClickListener(view -> {
			finish();
			SensorsDataAutoTrackHelper.trackViewOnClick(view);
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initWeb() {
		// This loading dialog is closed in onPageFinished.
		ProgressUtils.setProgress(this, "加载中");
		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//设置允许js弹窗
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setBuiltInZoomControls(true);//设置显示缩放按钮
		webSettings.setSupportZoom(true);//设置可以支持缩放
		webSettings.setDisplayZoomControls(false);//隐藏缩放按钮
		webSettings.setTextZoom(100);
		webSettings.setSaveFormData(true);//设置保存表单
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小


		// File access is switched off here and again for file URLs below.
		webSettings.setAllowFileAccess(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// On API 21 and up, HTTP content inside HTTPS pages is blocked and third-party cookies
			// are accepted.
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
		} else {
			webSettings.setLoadsImagesAutomatically(false);
		}
		webSettings.setAppCacheEnabled(true);//是否使用缓存
		String appCachePath = getDir("cache", Context.MODE_PRIVATE).getPath();
		webSettings.setAppCachePath(appCachePath);//设置  Application Caches 缓存目录
		// The app cache is capped at 1024 * 1024 * 20 = 20,971,520 bytes, in the private directory
		// returned by getDir("cache").
		webSettings.setAppCacheMaxSize(1024 * 1024 * 20);//设置  Application Caches 缓存目录的最大空间
		webSettings.setDomStorageEnabled(true);//设置存储
		webSettings.setDatabaseEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		try {
			// Removes these named interfaces from the WebView; any exception is ignored.
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
			webView.removeJavascriptInterface("accessibility");
			webView.removeJavascriptInterface("accessibilityTraversal");
		} catch (Exception e) {

		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.enableSlowWholeDocumentDraw();
		}
		webView.loadUrl(pageUrl);
		SensorsDataAutoTrackHelper.loadUrl2(webView, pageUrl);
		// Posting makes the page's setHeader call run on a later pass of the main thread, after
		// the loadUrl above.
		webView.post(() -> {
			webView.loadUrl("javascript:setHeader(application/x-www-form-urlencoded)");
			SensorsDataAutoTrackHelper.loadUrl2(webView, "javascript:setHeader(application/x-www-form-urlencoded)");
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				String urlLowerCase = url.toLowerCase();
				LogUtils.e("url", urlLowerCase);
				if (urlLowerCase.contains("mdstates")) {
					Intent intent = new Intent(TeamsActivity.this, RechargeStateActivity.class);
					intent.putExtra("orderId", orderId);
					startActivity(intent);
					finish();
				}
				return super.shouldInterceptRequest(view, urlLowerCase);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A link outside the web (a pay app's scheme) goes to the app that handles it.
				if (!url.startsWith("http")) {
					// If no app handles the scheme, the exception is ignored and the link is still
					// consumed.
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
					}
					return true;
				}
				// http and https links load in this same WebView.
				view.loadUrl(url);
				SensorsDataAutoTrackHelper.loadUrl2(view, url);
				return true;
			}

			@Override
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView, url);
				// ProgressUtils.progressDialog is static. It is checked on every page finish, so
				// only a dialog that is still showing gets dismissed.
				if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
					ProgressUtils.progressDialog.dismiss();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Loads a blank page, clears history, detaches the view from its parent and destroys it.
		// The parent cast assumes the WebView is still attached; nulling the field stops later
		// use.
		if (webView != null) {
			webView.loadDataWithBaseURL(null, "", "text/html",
					"utf-8", null);
			SensorsDataAutoTrackHelper.loadDataWithBaseURL2(webView, null, "", "text/html",
					"utf-8", null);
			webView.clearHistory();

			((ViewGroup) webView.getParent()).removeView(webView);
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
