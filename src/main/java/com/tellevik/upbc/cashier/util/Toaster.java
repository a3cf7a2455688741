/*
 * Stores the application context from init in a static field so show can be called from anywhere
 * afterwards; the application context, unlike an activity, does not keep a screen alive.
 */
package com.tellevik.upbc.cashier.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages without a context at hand; init must come first.
 */
public final class Toaster {

	private static Context context;

	private Toaster() {
	}

	public static void init(Context context) {
		Toaster.context = context.getApplicationContext();
	}

	public static void show(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
