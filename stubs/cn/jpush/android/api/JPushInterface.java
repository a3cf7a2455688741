// Stand-in for JPush's JPushInterface (cn.jpush.android.api), which no registry serves.
// There is no push server here: the alias and the push on/off state are kept on the device,
// and the device is never registered.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    /**
     * The sequence is ignored and no onAliasOperatorResult follows, unlike JPush, which reports
     * each alias result with its sequence.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove("alias").apply();
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("push_stopped", true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("push_stopped", false).apply();
    }

    /** "" means not registered: no push server hands out an id here. */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
