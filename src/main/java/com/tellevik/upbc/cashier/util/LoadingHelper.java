/*
 * Keeps one activity and the overlay currently shown in static fields. A non-null loading means an
 * overlay is up, so a repeated show is ignored and hide does nothing when no overlay is shown.
 */
package com.tellevik.upbc.cashier.util;

import android.app.Activity;
import android.content.Context;

import com.tellevik.upbc.cashier.ui.LoadingFragment;

/**
 * Shows and hides the cashier's loading overlay over the activity given to init; at most one is
 * shown at a time.
 */
public final class LoadingHelper {

	private static Activity activity;
	private static LoadingFragment loading;

	private LoadingHelper() {
	}

	public static void init(Context context) {
		activity = (Activity) context;
		// Forgets an earlier overlay without dismissing it; init must run before the first show.
		loading = null;
	}

	public static void show() {
		if (loading != null) {
			return;
		}
		loading = new LoadingFragment();
		activity.getFragmentManager().beginTransaction().add(loading, "tellevik_loading").commitAllowingStateLoss();
	}

	public static void hide() {
		if (loading == null) {
			return;
		}
		loading.dismissAllowingStateLoss();
		loading = null;
	}
}
