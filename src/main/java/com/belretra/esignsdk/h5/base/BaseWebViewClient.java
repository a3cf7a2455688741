/*
 * Web view client for the signing page that defines the JavaScript bridge on the page again each
 * time a load finishes.
 */
package com.belretra.esignsdk.h5.base;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belretra.esignsdk.h5.jsbridge.BridgeWebView;

/**
 * Web view client of the signing page: gives each loaded page the JavaScript bridge.
 */
public class BaseWebViewClient extends WebViewClient {

    protected Activity mActivity;
    protected BridgeWebView mWebView;

    public BaseWebViewClient(Activity activity, BridgeWebView webView) {
        mActivity = activity;
        mWebView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Each newly loaded page starts without the bridge, so it is injected after every load;
        // the script skips itself if it is already defined.
        mWebView.injectBridge();
    }
}
