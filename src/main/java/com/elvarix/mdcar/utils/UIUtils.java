/*
 * Shows short toasts through one static Toast that is created once and then reused, plus a one-off
 * centred variant.
 */
package com.elvarix.mdcar.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts. showToast reuses one shared Toast, so quick repeats replace the text instead of
 * queueing; BaseActivity.onDestroy drops the shared reference.
 */
public class UIUtils {

    public static Toast toast;

    public static void showToast(Context context, String msg) {
        if (toast == null) {
            // The toast is built from the application context, so the kept Toast does not hold the
            // calling Activity.
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        } else {
            // Only the text changes on reuse; the duration and gravity of the first toast stay.
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * A separate toast in the middle of the screen (the brand picker shows the chosen name).
     */
    public static void showToast2(Context context, String msg) {
        Toast centerToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        centerToast.setGravity(Gravity.CENTER, 0, 0);
        centerToast.show();
    }
}
