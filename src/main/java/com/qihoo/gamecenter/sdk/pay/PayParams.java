/*
 * Holds the chosen pay mode and, optionally, the specific phone-bill channel to use.
 */
package com.qihoo.gamecenter.sdk.pay;

/**
 * 支付方式：支付模式（如 UNICOM_SMS）以及指定的话费通道（如 LTWSD）
 */
public class PayParams {
	private String payMode;
	private String realPayType;

	public String getPayMode() {
		return payMode;
	}

	public void setPayMode(String payMode) {
		this.payMode = payMode;
	}

	/** 指定的话费通道，为空时按优先级选择 */
	public String getRealPayType() {
		return realPayType;
	}

	public void setRealPayType(String realPayType) {
		this.realPayType = realPayType;
	}

	public String getDescription() {
		// String concatenation prints an unset field as "null", e.g. "payMode=UNICOM_SMS
		// channel=null".
		return "payMode=" + payMode + " channel=" + realPayType;
	}
}
