/*
 * Static logging shorthands that pass a tag and a message to the matching android.util.Log level.
 */
package com.elvarix.mdcar.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. e() takes any value and logs its text.
 */
public class LogUtils {

    public static void e(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        // String.valueOf turns a null message into "null" before it reaches Log.
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
