/*
 * A lazily created singleton whose four callbacks each write one info line, under the same tag,
 * holding the JPush message's string form. None of them keeps state or calls back into JPush.
 */
package com.elvarix.mdcar.jiguang;

import android.content.Context;

import com.elvarix.mdcar.utils.LogUtils;

import cn.jpush.android.api.JPushMessage;

/**
 * Receives the results of JPush alias, tag and mobile-number operations (handed on by
 * PushMessageReceiver). The app sets the alias at login and deletes it at logout and does not act on
 * the results, so they are logged.
 */
public class PushOperatorHelper {

    private static final String TAG = "PushOperatorHelper";
    private static PushOperatorHelper instance;

    private PushOperatorHelper() {
    }

    /**
     * Builds the instance on first call. The object has no fields, so every instance behaves the
     * same.
     */
    public static PushOperatorHelper getInstance() {
        if (instance == null) {
            instance = new PushOperatorHelper();
        }
        return instance;
    }

    /**
     * Logs only, so what appears is whatever JPushMessage's toString produces.
     */
    public void onTagResult(Context context, JPushMessage jPushMessage) {
        LogUtils.i(TAG, "tag operation result: " + jPushMessage);
    }

    public void onCheckTagResult(Context context, JPushMessage jPushMessage) {
        LogUtils.i(TAG, "check tag result: " + jPushMessage);
    }

    public void onAliasResult(Context context, JPushMessage jPushMessage) {
        LogUtils.i(TAG, "alias operation result: " + jPushMessage);
    }

    public void onMobileNumberResult(Context context, JPushMessage jPushMessage) {
        LogUtils.i(TAG, "mobile number result: " + jPushMessage);
    }
}
