/*
 * Bridge handler that finishes the activity given at construction when the page calls it.
 */
package com.belretra.esignsdk.h5.handle;

import android.app.Activity;

import com.belretra.esignsdk.h5.jsbridge.BridgeHandler;
import com.belretra.esignsdk.h5.jsbridge.CallBackFunction;

/**
 * "close": the page closes the screen that shows it.
 */
public class CloseBridgeHandler implements BridgeHandler {

    private final Activity activity;

    public CloseBridgeHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        // The data is ignored and the page's callback is never answered.
        activity.finish();
    }
}
