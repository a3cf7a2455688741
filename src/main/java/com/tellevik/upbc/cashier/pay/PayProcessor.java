/*
 * Passes the order to PayHost, using the PayType constant's name as the type string and the order
 * amount, then turns PayHost's single boolean answer into a PayCallback success or failure.
 */
package com.tellevik.upbc.cashier.pay;

import android.app.Activity;

import com.tellevik.upbc.cashier.data.model.PayInfo;
import com.tellevik.upbc.cashier.data.model.PayType;
import com.unionpay.PayHost;

/**
 * 支付处理: hands the order to the pay app of the chosen type (WeChat Pay, Alipay, UnionPay) and
 * passes its answer on, on the main thread.
 */
public final class PayProcessor {

	public interface PayCallback {
		void onSuccess();

		void onFailure(String errMsg);
	}

	private PayProcessor() {
	}

	public static void pay(Activity activity, PayType payType, PayInfo payInfo, final PayCallback callback) {
		// PayHost receives payType.name(), so renaming a PayType constant changes the string it
		// gets.
		PayHost.pay(activity, payType.name(), payInfo.getAmount(), new PayHost.Callback() {
			@Override
			public void onResult(boolean paid, String msg) {
				if (paid) {
					callback.onSuccess();
				} else {
					callback.onFailure(msg);
				}
			}
		});
	}
}
