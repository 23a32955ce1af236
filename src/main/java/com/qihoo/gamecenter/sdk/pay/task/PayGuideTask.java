/*
 * Fetches the pay guide configuration for the bank code given at construction with a single GET.
 * doInBackground ignores its arguments, and request returns the raw response.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.task.IntentTask;

/**
 * 获取支付引导配置Task
 */
public class PayGuideTask extends IntentTask {

	private String bankCode = "";

	public PayGuideTask(Context c, Intent i, String bankCode) {
		super(c, i);
		this.bankCode = bankCode;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return request((String[]) params);
	}

	@Override
	protected String request(String... params) {
		// String concatenation turns a null bank code into the text "null" in the query.
		return requester.get("https://pay.example/page/mobile_pay_guide.json?bank_code=" + bankCode);
	}
}
