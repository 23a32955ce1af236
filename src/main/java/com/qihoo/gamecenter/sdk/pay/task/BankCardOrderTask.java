/*
 * Creates a bank-card quick-pay order with an encrypted, signed POST. The order details come from
 * intent extras, and the bound card and password come from the task parameters. The isRecharge
 * flag picks the endpoint. The reply tells what must follow: whether verification is needed,
 * whether a password or SMS code is required and already sent, the code length and the interval.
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
 * 银行卡快捷支付下单Task：参数依次为绑定卡id、支付密码（可空）
 */
public class BankCardOrderTask extends HttpTask {
	private boolean isRecharge;
	private Intent intent;

	public BankCardOrderTask(Context ctx, boolean isRecharge, HttpCallback callback, Intent intent) {
		super(ctx, callback, true);
		this.isRecharge = isRecharge;
		this.intent = intent;
	}

	@Override
	protected String getApiUrl() {
		// isRecharge, fixed at construction, alone chooses between the two endpoints; both get the
		// same parameters.
		return isRecharge ? "https://pay.example/recharge/create_order.json" : "https://pay.example/internal/mobile_pay.json";
	}

	@Override
	protected boolean isEncrypt() {
		return true;
	}

	@Override
	protected String buildGetUrl(Context context, String... prams) {
		return null;
	}

	@Override
	protected Map buildPostParams(Context context, String... prams) {
		TreeMap<String, String> reqParams = new TreeMap<String, String>();
		reqParams.put("access_token", intent.getStringExtra("access_token"));
		reqParams.put("amount", intent.getStringExtra("amount"));
		reqParams.put("app_key", PhoneInfoUtil.getAppKey(context));
		reqParams.put("app_order_id", intent.getStringExtra("app_order_id"));
		reqParams.put("app_uid", intent.getStringExtra("app_user_id"));
		reqParams.put("notify_uri", intent.getStringExtra("notify_uri"));
		reqParams.put("product_id", intent.getStringExtra("productId"));
		reqParams.put("product_name", intent.getStringExtra("product_name"));
		reqParams.put("user_id", intent.getStringExtra("qihoo_user_id"));
		reqParams.put("bank_code", "BANK_QUICKPAY");
		// The first task parameter fills card_no and the second fills pay_pwd, so callers must
		// pass them in this order.
		reqParams.put("card_no", getParam(0, prams));
		reqParams.put("pay_pwd", getParam(1, prams));
		return encryptParams(PhoneInfoUtil.signParams(reqParams, PhoneInfoUtil.getAppSecret(context)));
	}

	@Override
	protected Object parseResult(JSONObject remoteContent) {
		Result result = new Result();
		// A missing error_code reads as -1, so isSuccess is false unless the server sent 0.
		result.errorCode = remoteContent.optInt("error_code", -1);
		result.message = remoteContent.optString("error");
		result.orderId = remoteContent.optString("order_id");
		// Each flag is true only when its field is exactly 1; a missing field reads as 0 and gives
		// false.
		result.smsVerify = remoteContent.optInt("sms_verify") == 1;
		result.payPwdNeeded = remoteContent.optInt("need_pwd") == 1;
		result.smsNeeded = remoteContent.optInt("need_sms") == 1;
		result.sendSms = remoteContent.optInt("has_send_sms") == 1;
		// Missing fields fall back to a code length of 6 and an interval of 60, so a caller always
		// gets a usable number.
		result.smsCodeLength = remoteContent.optInt("smscodelen", 6);
		result.channelType = remoteContent.optString("channel_type");
		result.interval = remoteContent.optInt("interval", 60);
		return result;
	}

	public static class Result {
		private int errorCode;
		private String message;
		private String orderId;
		private boolean smsVerify;
		private boolean payPwdNeeded;
		private boolean smsNeeded;
		private boolean sendSms;
		private int smsCodeLength;
		private String channelType;
		private int interval;

		public boolean isSuccess() {
			return errorCode == 0;
		}

		public String getMessage() {
			return message;
		}

		public String getOrderId() {
			return orderId;
		}

		/** 下单后还需验证（短信、密码或确认）才能支付 */
		public boolean isSmsVerifyRequired() {
			return smsVerify;
		}

		public boolean isPayPwdNeeded() {
			return payPwdNeeded;
		}

		public boolean isSmsNeeded() {
			return smsNeeded;
		}

		public boolean hasSendSms() {
			return sendSms;
		}

		public int getSmsCodeLength() {
			return smsCodeLength;
		}

		public String getChannelType() {
			return channelType;
		}

		public int getInterval() {
			return interval;
		}
	}
}
