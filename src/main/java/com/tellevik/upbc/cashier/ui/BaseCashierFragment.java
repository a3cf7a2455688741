/*
 * Base for the cashier's bottom-anchored dialog screens. A subclass supplies the layout id, the
 * dialog height and the two init steps; onCreateView inflates the layout and then runs initViews
 * before initData, so data setup can use the views already found. onStart pins the window to the
 * bottom at full width and registers this fragment as the dialog's key listener, leaving onKey to
 * subclasses. Results go through notifyResult to an optional TellevikPayListener, and lifecycle
 * callbacks are reported to the analytics helper.
 */
package com.tellevik.upbc.cashier.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tellevik.upbc.cashier.TellevikPayListener;
import com.tellevik.upbc.cashier.TellevikPayResult;
import com.tellevik.upbc.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 自定义基础弹出框
 */
public abstract class BaseCashierFragment extends DialogFragment implements DialogInterface.OnKeyListener,
		View.OnClickListener {

	/**
	 * May stay null; notifyResult then drops every result.
	 */
	protected TellevikPayListener listener;

	private View rootView;

	/**
	 * Static, so the repeat-click window is shared by every instance of every subclass.
	 */
	private static long lastClickTime;
	private static int lastClickId = -1;

	/**
	 *  禁止快速重复点击
	 */
	protected static boolean isRepeatClick(int clickId) {
		// Example with the same id: accepted at 5000, tapped again at 5600 gives 600 < 1000 and
		// returns true without moving lastClickTime, so a tap at 6100 is accepted; a different id
		// is accepted at once. The lastClickTime > 0 check skips the zero starting value.
		long now = SystemClock.uptimeMillis();
		if (lastClickId == clickId && lastClickTime > 0 && (now - lastClickTime) < 1000) {
			return true;
		}
		lastClickTime = now;
		lastClickId = clickId;
		return false;
	}

	public BaseCashierFragment() {
		// Set in the constructor so the theme is in place before the dialog is created.
		setStyle(DialogFragment.STYLE_NORMAL, R.style.tellevik_CashierTheme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView must be assigned before initViews, because findView reads it.
		rootView = inflater.inflate(getLayoutId(), container);
		initViews();
		initData();
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();

		if (dialog != null) {
			// Key events go to the subclass's onKey, since this class implements OnKeyListener
			// without defining it.
			dialog.setOnKeyListener(this);
			Window dialogWindow = dialog.getWindow();
			if (dialogWindow != null) {
				WindowManager.LayoutParams params = dialogWindow.getAttributes();
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				// Height comes from the subclass, in pixels; width always fills the screen.
				params.height = getDialogHeight();
				params.gravity = Gravity.BOTTOM;
				dialogWindow.setAttributes(params);
				dialogWindow.setWindowAnimations(R.style.tellevik_CashierAnimStyle);

				// 将背景色设置为透明
				dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
		}
	}

	@Override
	@SensorsDataInstrumented
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
	}

	/**
	 * 获取视图Id
	 */
	abstract int getLayoutId();

	/**
	 * 初始化视图
	 */
	abstract void initViews();

	/**
	 * 初始化数据
	 */
	abstract void initData();

	/**
	 * 获取Dialog高度(单位：像素)
	 */
	abstract protected int getDialogHeight();

	<T extends View> T findView(int resId) {
		// The cast to T is unchecked, so a wrong target type fails with ClassCastException at the
		// caller; it needs onCreateView to have set rootView first.
		return rootView.findViewById(resId);
	}

	/**
	 * 通知交易取消
	 * */
	protected void notifyCancel() {
		notifyResult(TellevikPayResult.CANCEL, null);
	}

	/**
	 * 通知交易成功
	 * */
	protected void notifySuccess() {
		notifyResult(TellevikPayResult.SUCCESS, null);
	}

	/**
	 * 通知交易结果
	 * 
	 * @param result
	 *            位参考@TellevikPayResult
	 * @param errMsg
	 *            失败原因，成功时可传null
	 */
	protected void notifyResult(TellevikPayResult result, String errMsg) {
		if (listener == null) {
			return;
		}
		// A null or empty message is replaced by the result's own text, which is what notifyCancel
		// and notifySuccess deliver.
		if (TextUtils.isEmpty(errMsg)) {
			errMsg = result.getMsg();
		}
		listener.onTellevikPayResult(result, errMsg);
	}

	/**
	 * 设置收银台结果监听器
	 */
	public void setListener(TellevikPayListener listener) {
		this.listener = listener;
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
