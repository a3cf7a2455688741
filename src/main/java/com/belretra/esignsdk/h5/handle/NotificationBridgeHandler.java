/*
 * Bridge handler that reads the "type" of the page's JSON message and forwards the message to the
 * one OnNotification given at construction; businessResult and record receive the raw message
 * text, and backToFinish receives nothing.
 */
package com.belretra.esignsdk.h5.handle;

import android.app.Activity;

import com.belretra.esignsdk.h5.jsbridge.BridgeHandler;
import com.belretra.esignsdk.h5.jsbridge.CallBackFunction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "notification": the page tells the app something; {"type": "businessResult" | "backToFinish" |
 * "record", ...}. businessResult and record get the whole message (record's carries
 * "actionList").
 */
public class NotificationBridgeHandler implements BridgeHandler {

    public interface OnNotification {
        void businessResult(String value);

        void backToFinish();

        void record(String value);
    }

    private final OnNotification onNotification;

    public NotificationBridgeHandler(Activity activity, OnNotification onNotification) {
        this.onNotification = onNotification;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        String type;
        try {
            // Text that is not a JSON object is logged and dropped without reaching
            // OnNotification.
            type = new JSONObject(data).optString("type");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // optString gives "" when type is missing, so such messages, like any unknown type, match
        // no case; the page's callback is never answered for any type.
        switch (type) {
            case "businessResult":
                onNotification.businessResult(data);
                break;
            case "backToFinish":
                onNotification.backToFinish();
                break;
            case "record":
                onNotification.record(data);
                break;
        }
    }
}
