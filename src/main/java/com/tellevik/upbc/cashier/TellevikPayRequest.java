/*
 * Plain request holder whose two public fields stay null until assigned.
 */
package com.tellevik.upbc.cashier;

/**
 * 支付请求: the URL of the order's pay information and the channel to pay through.
 */
public class TellevikPayRequest {

	public String chnlUrl;

	public TellevikPayChannel payChannel;
}
