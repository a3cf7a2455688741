package com.tellevik.upbc.cashier;

import android.content.Context;

import com.tellevik.upbc.cashier.pay.PayTask;
import com.tellevik.upbc.cashier.util.LoadingHelper;
import com.tellevik.upbc.cashier.util.Toaster;

/**
 * 发起收银台的插口
 */
public final class TellevikPayPlugin {

	/**
	 * Only static entry point. Toaster and LoadingHelper are initialised before PayTask starts
	 * because the cashier later calls their show methods without a context.
	 */
	private TellevikPayPlugin() {
	}

	/**
	 * 通过该方法直接创建支付任务并拉起收银台进行交易
	 */
	public static void sendPayRequest(Context context, TellevikPayRequest payRequest) {
		// 初始化Toaster
		Toaster.init(context);

		// 初始化Loading
		LoadingHelper.init(context);

		// 监听器，当上下文为监听器时，将activity设置为监听器
		TellevikPayListener listener = null;
		// The listener is taken only from a context that implements TellevikPayListener; any other
		// context passes null on to PayTask.
		if (context instanceof TellevikPayListener) {
			listener = (TellevikPayListener) context;
		}

		// 发起交易
		new PayTask(context, payRequest, listener).start();
	}

}
