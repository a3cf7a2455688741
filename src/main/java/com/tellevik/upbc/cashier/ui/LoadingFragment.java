/*
 * A full-width, non-cancelable dialog that shows a spinning image while work is in progress.
 * onCreateView keeps the dialog, removes its title and blocks outside-touch dismissal; onStart
 * blocks cancelling, widens the window to the screen and clears its background; onViewCreated
 * starts an endless rotation on the image. Lifecycle and visibility changes are also reported to
 * the analytics helper.
 */
package com.tellevik.upbc.cashier.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.tellevik.upbc.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class LoadingFragment extends DialogFragment {

	private Dialog dialog;

	public LoadingFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Cached here for onStart, which reads this field, so onCreateView must run first.
		dialog = getDialog();
		if (dialog != null) {
			// Requested before the dialog's content is set, as the window requires.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(false);
		}
		return inflater.inflate(R.layout.tellevik_layout_loading, container);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Non-cancelable, so neither the back key nor an outside touch can close the indicator.
		setCancelable(false);
		DisplayMetrics dm = new DisplayMetrics();
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Window dialogWindow = dialog.getWindow();
		if (dialogWindow == null) {
			return;
		}
		dialogWindow.setWindowAnimations(R.style.tellevik_DialogTheme);
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		// Width becomes the display's pixel width while the current height is kept.
		dialogWindow.setLayout(dm.widthPixels, params.height);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	}

	@Override
	@SensorsDataInstrumented
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		ImageView loadingView = view.findViewById(R.id.tellevik_ll_iv_loading);
		// Pivots at the image's centre (0.5 of its own width and height).
		Animation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// One full turn per 1000 ms, repeated forever at constant speed because of the linear
		// interpolator.
		animation.setDuration(1000);
		animation.setRepeatCount(RotateAnimation.INFINITE);
		animation.setRepeatMode(RotateAnimation.RESTART);
		animation.setInterpolator(new LinearInterpolator());
		// setAnimation attaches the animation so it runs when the view is next drawn.
		loadingView.setAnimation(animation);
		SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);

	}

	@Override
	@SensorsDataInstrumented
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
	}

	@Override
	@SensorsDataInstrumented
	public void onResume() {
		super.onResume();
		SensorsDataAutoTrackHelper.trackFragmentResume(this);
	}

	@Override
	@SensorsDataInstrumented
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
	}
}
