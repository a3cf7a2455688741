/*
 * Builds a small confirmation dialog that shows a message and up to two buttons from one inflated
 * layout. The Builder creates the dialog in its constructor, each setter fills in or reveals a
 * view of that layout, and create() sets the window's content, cancel rules, animation and
 * transparent background before returning the same dialog instance. Both buttons dismiss the
 * dialog, then call the caller's listener with the whole content view, and record the click with
 * the analytics helper whether or not a listener was given.
 */
package com.tellevik.upbc.cashier.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.tellevik.upbc.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 常规Alert Dialog
 */
public class AlertDialog2 extends Dialog {

	/**
	 * Private, so dialogs of this type come only from the nested Builder.
	 */
	private AlertDialog2(Context context) {
		super(context);
	}

	public static class Builder {
		private AlertDialog2 dialog;
		private View contentView;
		private TextView messageView;
		private TextView okView;
		private TextView cancelView;
		private View dividerView;

		public Builder(Context context) {
			dialog = new AlertDialog2(context);
			// Requested before any content is added, which older versions otherwise refuse.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Inflated with a null parent, so the size used comes from the layout params passed to
			// addContentView below, not from the layout root's own attributes.
			contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.tellevik_layout_alert, null, false);
			dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// This divider is made visible only by setNegativeButton, together with the cancel
			// button.
			dividerView = contentView.findViewById(R.id.tellevik_la_divide_2);
			messageView = contentView.findViewById(R.id.tellevik_la_tv_msg);
			okView = contentView.findViewById(R.id.tellevik_la_tv_ok);
			cancelView = contentView.findViewById(R.id.tellevik_la_tv_cancel);
		}

		/**
		 * The resource id is resolved through the content view's resources, which belong to the
		 * context given to the constructor.
		 */
		public Builder setMessage(int resId) {
			return setMessage(contentView.getResources().getString(resId));
		}

		public Builder setMessage(String message) {
			messageView.setText(message);
			return this;
		}

		public Builder setPositiveButton(int resId, final View.OnClickListener listener) {
			return setPositiveButton(contentView.getResources().getString(resId), listener);
		}

		/**
		 * Calling this again replaces both the text and the click handler; a null listener still
		 * gives a button that only closes the dialog.
		 */
		public Builder setPositiveButton(String text, final View.OnClickListener listener) {
			okView.setText(text);
			okView.setVisibility(View.VISIBLE);
			okView.setOnClickListener(new View.OnClickListener() {

				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					// Dismissal comes before the callback, so the listener runs with the dialog
					// already closing and receives contentView rather than the tapped button.
					dialog.dismiss();
					if (listener == null) {
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
						return;
					}
					listener.onClick(contentView);
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
			return this;
		}

		/**
		 * Uses tellevik_cancel as the default button text.
		 */
		public Builder setNegativeButton(final View.OnClickListener listener) {
			return setNegativeButton(R.string.tellevik_cancel, listener);
		}

		public Builder setNegativeButton(int resId, final View.OnClickListener listener) {
			return setNegativeButton(contentView.getResources().getString(resId), listener);
		}

		public Builder setNegativeButton(String text, final View.OnClickListener listener) {
			// The divider between the buttons is shown only once a cancel button exists.
			dividerView.setVisibility(View.VISIBLE);
			cancelView.setText(text);
			cancelView.setVisibility(View.VISIBLE);
			cancelView.setOnClickListener(new View.OnClickListener() {

				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					dialog.dismiss();
					if (listener == null) {
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
						return;
					}
					listener.onClick(contentView);
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
			return this;
		}

		public AlertDialog2 create() {
			// Makes the inflated view the dialog's whole content.
			dialog.setContentView(contentView);
			// The back key may cancel the dialog, but a touch outside it does not.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			Window dialogWindow = dialog.getWindow();
			if (dialogWindow != null) {
				dialogWindow.setWindowAnimations(R.style.tellevik_DialogTheme);
				// View.setBackground exists only from API 16 (JELLY_BEAN), hence the version
				// check.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					dialogWindow.getDecorView().setBackground(new ColorDrawable(Color.TRANSPARENT));
				}
			}
			return dialog;
		}
	}
}
