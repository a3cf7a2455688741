// Stand-in for JAnalytics' JAnalyticsInterface (cn.jiguang.analytics.android.api), which no
// registry serves. There is no analytics server here: page views are recorded nowhere.
package cn.jiguang.analytics.android.api;

import android.content.Context;

public class JAnalyticsInterface {

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }
}
