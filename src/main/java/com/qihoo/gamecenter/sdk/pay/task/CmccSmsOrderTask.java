/*
 * Creates an SMS payment order and gets back the message text to send. The POST params come from
 * the intent plus the order info from the first task parameter.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.task.HttpTask;
import com.qihoo.gamecenter.sdk.common.utils.PhoneInfoUtil;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 移动短信支付下单Task：参数为短信支付的订单信息，返回要发送的短信内容
 */
public class CmccSmsOrderTask extends HttpTask {
	private Intent intent;

	public CmccSmsOrderTask(Context ctx, HttpCallback callback, Intent intent) {
		super(ctx, callback, true);
		this.intent = intent;
	}

	@Override
	protected String getApiUrl() {
		return "https://pay.example/sms/cmcc_order.json";
	}

	@Override
	protected boolean isEncrypt() {
		return false;
	}

	@Override
	protected String buildGetUrl(Context context, String... prams) {
		return null;
	}

	@Override
	protected Map buildPostParams(Context context, String... prams) {
		TreeMap<String, String> reqParams = new TreeMap<String, String>();
		reqParams.put("app_key", PhoneInfoUtil.getAppKey(context));
		reqParams.put("user_id", intent.getStringExtra("qihoo_user_id"));
		reqParams.put("amount", intent.getStringExtra("amount"));
		reqParams.put("product_id", intent.getStringExtra("productId"));
		reqParams.put("order_info", getParam(0, prams));
		// The map goes out as built, with no signParams or encryptParams step.
		return reqParams;
	}

	@Override
	protected Object parseResult(JSONObject remoteContent) {
		Result result = new Result();
		result.errorCode = remoteContent.optInt("error_code", -1);
		result.message = remoteContent.optString("error");
		result.orderId = remoteContent.optString("order_id");
		// This is an empty string when the reply has no sms_content, so isSuccess should be
		// checked before it is used.
		result.smsContent = remoteContent.optString("sms_content");
		return result;
	}

	public static class Result {
		private int errorCode;
		private String message;
		private String orderId;
		private String smsContent;

		public boolean isSuccess() {
			return errorCode == 0;
		}

		public String getMessage() {
			return message;
		}

		public String getOrderId() {
			return orderId;
		}

		public String getSmsContent() {
			return smsContent;
		}
	}
}
