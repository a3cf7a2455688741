/*
 * Adds nothing to the bridge web view: both constructors pass straight through, so JavaScript and
 * the bridge are set up by BridgeWebView.
 */
package com.belretra.esignsdk.h5.view;

import android.content.Context;
import android.util.AttributeSet;

import com.belretra.esignsdk.h5.jsbridge.BridgeWebView;

/**
 * The signing page's web view: the bridge web view on the platform WebView.
 */
public class X5WebView extends BridgeWebView {

    public X5WebView(Context context) {
        super(context);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
