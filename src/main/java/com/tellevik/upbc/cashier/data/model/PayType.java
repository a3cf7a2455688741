/*
 * Lists the three pay types, each with the display name and mipmap icon that its cashier row
 * shows. The constant names match the payTypes strings in the PayInfo JSON.
 */
package com.tellevik.upbc.cashier.data.model;

import com.tellevik.upbc.cashier.R;

/**
 * 支付方式, with the name and icon the cashier lists it by.
 */
public enum PayType {
	WX("微信支付", R.mipmap.tellevik_pay_type_wxpay),
	ALIPAY("支付宝支付", R.mipmap.tellevik_pay_type_alipay),
	CUPPAY("银联支付", R.mipmap.tellevik_pay_type_cuppay);

	private final String name;
	private final int icon;

	PayType(String name, int icon) {
		this.name = name;
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public int getIcon() {
		return icon;
	}
}
