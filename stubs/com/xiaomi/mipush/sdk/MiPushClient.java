// Stand-in for Xiaomi push's MiPushClient (com.xiaomi.mipush.sdk), which no registry serves.
// There is no push server here: the device's aliases are kept on the device.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class MiPushClient {

    private static final String ALIASES = "aliases";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }

    private static Set<String> aliases(Context context) {
        return new HashSet<>(prefs(context).getStringSet(ALIASES, new HashSet<String>()));
    }

    /**
     * The category is ignored and no onCommandResult follows, unlike MiPush, which reports the
     * set-alias result to the receiver.
     */
    public static void setAlias(Context context, String alias, String category) {
        Set<String> aliases = aliases(context);
        aliases.add(alias);
        prefs(context).edit().putStringSet(ALIASES, aliases).apply();
    }

    public static void unsetAlias(Context context, String alias, String category) {
        Set<String> aliases = aliases(context);
        aliases.remove(alias);
        prefs(context).edit().putStringSet(ALIASES, aliases).apply();
    }
}
