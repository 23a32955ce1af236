/*
 * Posts an order request whose form data arrives as one query string in params[0], and chooses
 * between two endpoints based on that string.
 */
package com.qihoo.gamecenter.sdk.pay.channel;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.JsonCallback;
import com.qihoo.gamecenter.sdk.common.task.IntentTask;

import java.nio.charset.Charset;

import org.apache.http.client.utils.URLEncodedUtils;

/**
 * 下单Task：参数为下单参数（k1=v1&k2=v2），充值订单（is_recharge=1）走充值下单接口
 */
public class OrderRequestTask extends IntentTask {

	public OrderRequestTask(Context context, JsonCallback callback) {
		super(context, null);
		// The super constructor received null, so the callback is assigned afterwards.
		this.callback = callback;
	}

	@Override
	protected String request(String... params) {
		// A plain substring test: any text containing "is_recharge=1", e.g. "a=1&is_recharge=1",
		// picks the recharge endpoint.
		String api = params[0].contains("is_recharge=1") ? "https://pay.example/recharge/create_order.json"
				: "https://pay.example/internal/mobile_pay.json";
		// URLEncodedUtils.parse splits the string into name-value pairs and decodes them as UTF-8.
		return requester.post(api, URLEncodedUtils.parse(params[0], Charset.forName("UTF-8")));
	}
}
