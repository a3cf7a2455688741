/*
 * Three fixed outcomes, each carrying the Chinese message that getMsg returns.
 */
package com.tellevik.upbc.cashier;

/**
 * 交易结果
 */
public enum TellevikPayResult {
	SUCCESS("支付成功"), FAIL("支付失败"), CANCEL("支付已取消");

	private final String msg;

	TellevikPayResult(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
