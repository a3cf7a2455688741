/*
 * The cashier sheet: shows amount, merchant name and subject from a PayInfo, lists its pay types,
 * and pays with the one chosen. setPayInfo must be called before the view is created, because
 * initData reads payInfo at once. A pay tap shows the loading indicator and hands the chosen type
 * to PayProcessor; success notifies the listener and dismisses the sheet, failure hides loading
 * and shows the error while the sheet stays open. The close icon and the back key both open an
 * exit dialog whose cancel button reports a cancel and closes the sheet.
 */
package com.tellevik.upbc.cashier.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellevik.upbc.cashier.R;
import com.tellevik.upbc.cashier.data.model.PayInfo;
import com.tellevik.upbc.cashier.data.model.PayType;
import com.tellevik.upbc.cashier.pay.PayProcessor;
import com.tellevik.upbc.cashier.util.LoadingHelper;
import com.tellevik.upbc.cashier.util.Toaster;
import com.tellevik.upbc.cashier.layout.ExpandableLayout;
import com.tellevik.upbc.cashier.layout.PayTypeView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 收银台组件
 */
public class CashierFragment extends BaseCashierFragment {

	/**
	 * Required before onCreateView; initData dereferences it directly.
	 */
	private PayInfo payInfo;

	/** 当前选择的支付方式 */
	private PayType selectedPayType;

	private ExpandableLayout payTypeLayout;
	private TextView amountView;
	private TextView busiMerNameView;
	private TextView subjectView;
	private List<PayTypeView> payTypeViews;

	@Override
	int getLayoutId() {
		return R.layout.tellevik_fragment_cashier;
	}

	@Override
	void initViews() {
		ImageView closeView = findView(R.id.tellevik_fc_iv_close);
		amountView = findView(R.id.tellevik_fc_tv_amount);
		busiMerNameView = findView(R.id.tellevik_fc_tv_busi_mer_name);
		subjectView = findView(R.id.tellevik_fc_tv_subject);
		payTypeLayout = findView(R.id.tellevik_fc_el_pay_type);
		Button payView = findView(R.id.tellevik_fc_b_pay);

		closeView.setOnClickListener(this);
		payView.setOnClickListener(this);
	}

	@Override
	void initData() {
		amountView.setText(payInfo.getAmount());
		busiMerNameView.setText(payInfo.getBusiMerName());
		subjectView.setText(payInfo.getSubject());

		List<PayType> payTypeList = payInfo.getPayTypes();
		payTypeViews = new ArrayList<PayTypeView>(payTypeList.size());

		for (final PayType payType : payTypeList) {
			PayTypeView payTypeView = new PayTypeView(getActivity(), payType);

			payTypeView.setOnClickListener(new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					// Each row's handler captures its own payType, so a tap selects that row's
					// type.
					selectedPayType = payType;

					// 刷新支付方式列表
					for (PayTypeView pt : payTypeViews) {
						// Every row receives the chosen type, so the rows can update their
						// selected state together.
						pt.updateSelected(payType);
					}
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});

			payTypeViews.add(payTypeView);
			payTypeLayout.addItem(payTypeView);
		}
		// Refreshed once after all rows are added; then the first row is clicked in code so a type
		// is selected from the start, which needs the pay type list to hold at least one entry.
		payTypeLayout.refresh();

		// 默认勾选第一种支付方式
		payTypeViews.get(0).performClick();
	}

	@Override
	protected int getDialogHeight() {
		// 70% of the screen height in pixels, e.g. 1920 gives 7*1920/10 = 1344; multiplying first
		// keeps integer precision.
		return 7 * getResources().getDisplayMetrics().heightPixels / 10;
	}

	@Override
	public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
		// Acting only on ACTION_UP makes one back press open one exit dialog; returning true for
		// every key keeps the back key from closing the sheet directly.
		if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
			showExitConfirm();
		}
		return true;
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tellevik_fc_iv_close) {
			showExitConfirm();
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
			return;
		}

		// Pay taps within one second of the last accepted pay tap are ignored; analytics tracking
		// still runs on every path.
		if (id == R.id.tellevik_fc_b_pay) {
			// 防重复点击
			if (isRepeatClick(v.getId())) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				return;
			}

			pay();
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	// 展示退出确认弹框
	private void showExitConfirm() {
		AlertDialog2.Builder builder = new AlertDialog2.Builder(this.getActivity());
		builder.setMessage(R.string.tellevik_exit_msg);
		// The continue button has no listener, so it only closes the exit dialog.
		builder.setPositiveButton(R.string.tellevik_continue_pay, null);
		// Uses the default cancel text; the cancel result is sent before the sheet is dismissed.
		builder.setNegativeButton(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				notifyCancel();
				dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		builder.create().show();
	}

	/** 调起交易 */
	private void pay() {
		// Normally already set by the first-row click in initData.
		if (selectedPayType == null) {
			Toaster.show("请选择支付方式");
			return;
		}

		// 显示loading
		LoadingHelper.show();

		switch (selectedPayType) {
		case WX:
		case ALIPAY:
		case CUPPAY:
			// All three listed types go through PayProcessor.pay with the same callback.
			PayProcessor.pay(getActivity(), selectedPayType, payInfo, new PayProcessor.PayCallback() {
				@Override
				public void onSuccess() {
					// Loading is hidden before the listener hears of success and the sheet closes.
					LoadingHelper.hide();
					// 通知调用方 交易成功
					notifySuccess();
					CashierFragment.this.dismiss();
				}

				// The sheet stays open after a failure, so the user can retry or pick another
				// type.
				@Override
				public void onFailure(String errMsg) {
					// 隐藏loading
					LoadingHelper.hide();
					// 显示错误信息
					Toaster.show(errMsg);
				}
			});
			break;
		}
	}

	public void setPayInfo(PayInfo payInfo) {
		this.payInfo = payInfo;
	}
}
