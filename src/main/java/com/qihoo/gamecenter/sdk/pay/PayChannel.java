/*
 * One pay option read from a JSON object: its pay_type and max_amount, which optString and optInt
 * default to "" and 0 when absent.
 */
package com.qihoo.gamecenter.sdk.pay;

import org.json.JSONObject;

/**
 * 一种支付方式及其单笔限额（分）
 */
public class PayChannel {
	private String payType;
	private int maxAmount;

	public PayChannel(JSONObject json) {
		payType = json.optString("pay_type");
		maxAmount = json.optInt("max_amount");
	}

	public String getPayType() {
		return payType;
	}

	public int getMaxAmount() {
		return maxAmount;
	}
}
