/*
 * Declares the three channels a TellevikPayRequest can name.
 */
package com.tellevik.upbc.cashier;

/**
 * Where a pay request goes: straight to WeChat Pay or Alipay, or to the cashier, where the user
 * picks the pay type.
 */
public enum TellevikPayChannel {
	WXPAY, ALIPAY, CASHIER
}
