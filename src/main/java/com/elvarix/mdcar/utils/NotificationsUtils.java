/*
 * A single static check of whether this app may currently post notifications, handed to
 * NotificationManagerCompat, which also works on older API levels.
 */
package com.elvarix.mdcar.utils;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public class NotificationsUtils {

    /**
     * Whether the user lets this app post notifications (MainActivity asks to turn them on when not).
     */
    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
