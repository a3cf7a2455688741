/*
 * A static list shared by the whole process. Each add must be paired with a remove, or the list
 * keeps a reference to a destroyed activity. finishAll finishes every entry that is not already
 * finishing, then empties the list.
 */
package com.elvarix.mdcar.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live activities (BaseActivity adds itself in onCreate and removes itself in onDestroy),
 * so finishAll can close the whole app, for instance before a new login.
 */
public class ActivityCollector {

    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        // Removes the first equal entry, so an activity added twice needs two removals.
        activities.remove(activity);
    }

    public static void finishAll() {
        // A copy, because finishing may call removeActivity while we walk the list.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // finish only schedules destruction, so later removeActivity calls find nothing left to
        // remove and do no harm.
        activities.clear();
    }
}
