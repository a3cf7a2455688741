// Stand-in for Xiaomi push's PushMessageReceiver (com.xiaomi.mipush.sdk), which no registry
// serves. It carries the hooks the app's receiver overrides. No push service runs here, so no
// broadcast brings messages; a delivered message is a call of its hook
// (onNotificationMessageClicked for a tapped notification).
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    /**
     * Ignores every intent; MiPush's receiver turns its broadcasts into calls of these hooks.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
