/*
 * Getter-only model of an order's pay details. Nothing in the class sets the fields, so each
 * getter returns null until they are filled from outside. The payTypes strings in the JSON match
 * the PayType constant names, and amount stays text.
 */
package com.tellevik.upbc.cashier.data.model;

import java.util.List;

/**
 * 订单支付信息, as the order's chnlUrl answers it in JSON:
 * {"amount": "5000.00", "busiMerName": "...", "subject": "...", "payTypes": ["WX", "ALIPAY", "CUPPAY"]}.
 */
public class PayInfo {

	private String amount;
	private String busiMerName;
	private String subject;
	private List<PayType> payTypes;

	public String getAmount() {
		return amount;
	}

	public String getBusiMerName() {
		return busiMerName;
	}

	public String getSubject() {
		return subject;
	}

	public List<PayType> getPayTypes() {
		return payTypes;
	}
}
