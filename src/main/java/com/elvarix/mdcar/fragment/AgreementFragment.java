/*
 * Shows a bottom dialog holding a WebView with a fixed privacy policy page and two buttons that
 * record the user's choice. Agreeing closes the dialog, restores the host window alpha to 1, saves
 * has_show as true and posts a MsgEvent tagged private_type on the default EventBus for
 * subscribers elsewhere. Disagreeing closes it and calls the host's exits(). The host must be a
 * MainActivity, captured in onAttach and used by the click handlers, onStart and setupWebView.
 * onCreateView builds the view and configures the WebView, onStart sizes the window, and onDestroy
 * tears the WebView down.
 */
package com.elvarix.mdcar.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elvarix.mdcar.R;
import com.elvarix.mdcar.activity.MainActivity;
import com.elvarix.mdcar.event.MsgEvent;
import com.elvarix.mdcar.utils.LogUtils;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.EventBus;

public class AgreementFragment extends DialogFragment {

    /**
     * Set in onAttach by casting getActivity(); a host of any other Activity class throws
     * ClassCastException there.
     */
    private MainActivity activity;
    private WebView webView;
    private WebSettings webSettings;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_private_type, container, false);
        webView = view.findViewById(R.id.web_view);
        Button agree = view.findViewById(R.id.agree);
        Button disagree = view.findViewById(R.id.disagree);
        // The saved has_show flag and the posted event are the only outputs of agreeing;
        // subscribers match on the message agree plus the tag private_type, so both strings must
        // stay in step with them.
        agree.setOnClickListener(v -> {
            dismiss();
            ValidateUtil.backgroundAlpha(activity, 1f);
            SharedPrefsUtil.putValue(activity, "has_show", true);
            EventBus.getDefault().post(new MsgEvent("agree", "private_type"));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Disagreeing writes no preference and posts no event; it only dismisses the dialog and
        // hands control to the host's exits().
        disagree.setOnClickListener(v -> {
            dismiss();
            ValidateUtil.backgroundAlpha(activity, 1f);
            activity.exits();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Must run after web_view is looked up above, since setupWebView dereferences the webView
        // field right away.
        setupWebView();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null if onCreateView never ran; the field is cleared at the end so a second pass does
        // nothing.
        if (webView != null) {
            // Blanks the page and clears history before detaching; the analytics helper is called
            // with the same arguments right after.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            SensorsDataAutoTrackHelper.loadDataWithBaseURL2(webView, null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog and its window exist by then.
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Display display = activity.getWindowManager().getDefaultDisplay();
        //获取对话框当前的参数值
        WindowManager.LayoutParams p = window.getAttributes();
        p.gravity = Gravity.BOTTOM; //将对话框放置底部
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        // For example, a display 2400 px tall gives (int)(2400 * 0.75) = 1800 px; the cast drops
        // any fraction.
        p.height = (int) (display.getHeight() * 0.75); //设置对话框的高度为手机屏幕的0.75
        p.dimAmount = 0.0f; //背景不变暗
        window.setAttributes(p);
    }

    /**
     * 设置webView属性
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // Fetches the settings object once and keeps it in webSettings; every change below goes
        // through it.
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Color 0 is fully transparent, and zeroing the background drawable's alpha as well lets
        // the dialog's transparent window show through.
        webView.setBackgroundColor(0);
        webView.getBackground().setAlpha(0);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        //设置缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        //设置字体缩放比例
        webSettings.setTextZoom(100);
        //设置表单数据
        webSettings.setSaveFormData(true);
        // 设定支持viewport
        webSettings.setUseWideViewPort(true);
        //设置自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        // File access is turned off here, and both file-URL cross-access switches are turned off
        // below.
        webSettings.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= 21) {
            //允许加载http和https混合的页面
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        // Images load automatically on KITKAT and later and are held back on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        webSettings.setAppCacheEnabled(true);
        String appCacheDir = activity.getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCacheDir);
        // Cap of 1024 * 1024 * 20 = 20,971,520 bytes, with the cache stored in the app-private
        // directory returned by getDir just above.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 20);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Removes three named JavaScript interfaces so page script can't reach them under those
        // names; any exception is swallowed so setup continues.
        try {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        } catch (Exception e) {
            // 移除失败时忽略
        }
        if (Build.VERSION.SDK_INT >= 21) {
            WebView.enableSlowWholeDocumentDraw();
        }

        // Each WebView load is paired with the SensorsData helper call given the same arguments;
        // keep the pairs together when changing a URL.
        webView.loadUrl("https://privacy-home.example/privacy_policy.html");
        SensorsDataAutoTrackHelper.loadUrl2(webView, "https://privacy-home.example/privacy_policy.html");
        // Posted to the view's queue, so this javascript: URL runs on the UI thread after
        // setupWebView returns, not at any page-load event.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:setHeader(application/x-www-form-urlencoded)");
                SensorsDataAutoTrackHelper.loadUrl2(webView, "javascript:setHeader(application/x-www-form-urlencoded)");
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                SensorsDataAutoTrackHelper.loadUrl2(view, url);
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // The lowercased copy is only logged and passed to super, whose default returns
                // null, so the request still loads unchanged.
                url = url.toLowerCase();
                LogUtils.e("url", url);
                return super.shouldInterceptRequest(view, url);
            }
        });
    }

    /**
     * This override and the three below each call super first and then report the event to the
     * analytics helper, matching what BaseFragment does for ordinary fragments.
     */
    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
