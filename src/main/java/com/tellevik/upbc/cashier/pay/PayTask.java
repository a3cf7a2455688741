/*
 * Runs one payment request from start to finish. start fetches the pay information as JSON on a
 * new thread and parses it with Gson. It then posts to the main looper, which hides the loading
 * overlay and either reports a failure or routes the order by payChannel. For CASHIER, a
 * CashierFragment takes payInfo and the listener and reports from then on. The direct channels go
 * through PayProcessor and report through notifyResult. context must be an Activity, and
 * LoadingHelper and Toaster must be initialised before start, because the steps below cast context
 * and call both helpers.
 */
package com.tellevik.upbc.cashier.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tellevik.upbc.cashier.TellevikPayListener;
import com.tellevik.upbc.cashier.TellevikPayRequest;
import com.tellevik.upbc.cashier.TellevikPayResult;
import com.tellevik.upbc.cashier.data.model.PayInfo;
import com.tellevik.upbc.cashier.data.model.PayType;
import com.tellevik.upbc.cashier.ui.CashierFragment;
import com.tellevik.upbc.cashier.util.LoadingHelper;
import com.tellevik.upbc.cashier.util.Toaster;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 支付任务: loads the order's pay information from the request's chnlUrl (off the main thread,
 * behind the loading overlay), then takes it to the request's channel: the cashier for CASHIER,
 * the pay app straight away for WXPAY and ALIPAY.
 */
public class PayTask {

	private final Context context;
	private final TellevikPayRequest request;
	private final TellevikPayListener listener;
	/**
	 * Bound to the main looper so the overlay, the fragment transaction and the listener calls all
	 * run on the UI thread, not on start's worker thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public PayTask(Context context, TellevikPayRequest request, TellevikPayListener listener) {
		this.context = context;
		this.request = request;
		this.listener = listener;
	}

	public void start() {
		LoadingHelper.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Every failure here leaves payInfo null: network errors, a non-200 status and
				// malformed JSON are only printed. Gson also returns null for an empty body. The
				// main-thread step reports any null as a failure.
				PayInfo payInfo = null;
				try {
					payInfo = new Gson().fromJson(get(request.chnlUrl), PayInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// payInfo is assigned twice, so it is not effectively final; this final copy is
				// what the Runnable can capture.
				final PayInfo loaded = payInfo;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The overlay is hidden before either branch, so it never stays up after
						// the fetch; pay shows it again for the direct channels.
						LoadingHelper.hide();
						if (loaded == null) {
							fail("获取支付信息失败");
						} else {
							toChannel(loaded);
						}
					}
				});
			}
		}).start();
	}

	private void toChannel(PayInfo payInfo) {
		Activity activity = (Activity) context;
		// A payChannel other than these three matches no case: nothing is shown and the listener
		// is never called.
		switch (request.payChannel) {
		case CASHIER:
			CashierFragment cashier = new CashierFragment();
			cashier.setPayInfo(payInfo);
			cashier.setListener(listener);
			// commitAllowingStateLoss lets the add go through even when the activity has already
			// saved its state, for example when the fetch ends while the app is in the background.
			activity.getFragmentManager().beginTransaction().add(cashier, "tellevik_cashier").commitAllowingStateLoss();
			break;
		case WXPAY:
			pay(activity, PayType.WX, payInfo);
			break;
		case ALIPAY:
			pay(activity, PayType.ALIPAY, payInfo);
			break;
		}
	}

	private void pay(Activity activity, PayType payType, PayInfo payInfo) {
		LoadingHelper.show();
		PayProcessor.pay(activity, payType, payInfo, new PayProcessor.PayCallback() {
			@Override
			public void onSuccess() {
				LoadingHelper.hide();
				notifyResult(TellevikPayResult.SUCCESS, null);
			}

			@Override
			public void onFailure(String errMsg) {
				LoadingHelper.hide();
				fail(errMsg);
			}
		});
	}

	/**
	 * Every failure is both toasted and reported, so Toaster.init must have run before any
	 * payment.
	 */
	private void fail(String errMsg) {
		Toaster.show(errMsg);
		notifyResult(TellevikPayResult.FAIL, errMsg);
	}

	private void notifyResult(TellevikPayResult result, String msg) {
		if (listener == null) {
			return;
		}
		// A null or empty message is replaced by the result's own text; for example, SUCCESS sent
		// with null reports SUCCESS.getMsg().
		listener.onTellevikPayResult(result, TextUtils.isEmpty(msg) ? result.getMsg() : msg);
	}

	/**
	 * A blocking GET with 10 s connect and read timeouts. Any status other than 200 throws, and
	 * the whole body is read into memory and decoded as UTF-8, whatever charset the server
	 * declares.
	 */
	private static String get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			// Runs on both the returning and the throwing path, so the connection is always
			// released.
			connection.disconnect();
		}
	}
}
