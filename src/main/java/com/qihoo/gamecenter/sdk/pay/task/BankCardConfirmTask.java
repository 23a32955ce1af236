/*
 * Confirms a bank-card order with an encrypted, signed POST. The session values come from the
 * intent, and the order id, SMS code and password come from the task parameters in that order. The
 * reply becomes a Result that tells success, a wrong code or password, or another failure,
 * together with the server's message and order id.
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
 * 银行卡快捷支付确认Task：参数依次为订单号、短信验证码、支付密码（不需要的可空）
 */
public class BankCardConfirmTask extends HttpTask {
	/** 短信验证码或支付密码不正确 */
	public static final int ERROR_VERIFY_INCORRECT = 4009920;

	private Intent intent;

	public BankCardConfirmTask(Context ctx, Intent intent, HttpCallback callback) {
		super(ctx, callback, true);
		this.intent = intent;
	}

	@Override
	protected String getApiUrl() {
		return "https://pay.example/bankpay/confirm.json";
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
		// The keys are in TreeMap's sorted order when signParams sees them, and signing happens
		// before encryptParams.
		TreeMap<String, String> reqParams = new TreeMap<String, String>();
		reqParams.put("access_token", intent.getStringExtra("access_token"));
		reqParams.put("user_id", intent.getStringExtra("qihoo_user_id"));
		reqParams.put("app_key", PhoneInfoUtil.getAppKey(context));
		reqParams.put("order_id", getParam(0, prams));
		reqParams.put("sms_code", getParam(1, prams));
		reqParams.put("pay_pwd", getParam(2, prams));
		return encryptParams(PhoneInfoUtil.signParams(reqParams, PhoneInfoUtil.getAppSecret(context)));
	}

	@Override
	protected Object parseResult(JSONObject remoteContent) {
		Result result = new Result();
		// A missing error_code reads as -1, which matches neither success nor the verify error.
		result.errorCode = remoteContent.optInt("error_code", -1);
		result.message = remoteContent.optString("error");
		result.orderId = remoteContent.optString("order_id");
		return result;
	}

	public static class Result {
		private int errorCode;
		private String message;
		private String orderId;

		public boolean isSuccess() {
			return errorCode == 0;
		}

		public boolean isVerifyIncorrect() {
			// This lets the caller tell a wrong code or password apart from other failures and
			// prompt again.
			return errorCode == ERROR_VERIFY_INCORRECT;
		}

		public String getMessage() {
			return message;
		}

		public String getOrderId() {
			return orderId;
		}
	}
}
