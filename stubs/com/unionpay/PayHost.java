/*
 * Stand-in for the pay apps the cashier hands an order to (WeChat Pay, Alipay, UnionPay). They are
 * billing hosts and are not rebuilt: this one answers "not paid". Only a test may make it answer
 * "paid", through setPaidForTest; nothing in the app calls that.
 */
package com.unionpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class PayHost {

    public interface Callback {
        void onResult(boolean paid, String msg);
    }

    private static boolean paid;

    private PayHost() {
    }

    /** Test only. */
    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }

    /** Answers later on the main thread, as a pay app does when the user comes back. */
    public static void pay(Activity activity, String payType, String amount, final Callback callback) {
        final boolean answer = paid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(answer, answer ? "支付成功" : "支付未完成");
            }
        });
    }
}
