/*
 * Single callback delivering a TellevikPayResult together with a message string.
 */
package com.tellevik.upbc.cashier;

/**
 * 交易结果监听器
 */
public interface TellevikPayListener {

	void onTellevikPayResult(TellevikPayResult result, String msg);
}
