/*
 * Bridge handler that opens the page's "url" in a new instance of the hosting activity's own
 * class, passing it as the "url" extra.
 */
package com.belretra.esignsdk.h5.handle;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.belretra.esignsdk.h5.jsbridge.BridgeHandler;
import com.belretra.esignsdk.h5.jsbridge.CallBackFunction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "router": the page opens {"url": "..."} in a new screen of the same kind as the one showing it.
 */
public class RouterBridgeHandler implements BridgeHandler {

    private final Activity activity;

    public RouterBridgeHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        try {
            String url = new JSONObject(data).optString("url");
            // A missing or empty url opens nothing; text that is not JSON is logged and ignored,
            // and the page's callback is never answered.
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(activity, activity.getClass());
                intent.putExtra("url", url);
                activity.startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
