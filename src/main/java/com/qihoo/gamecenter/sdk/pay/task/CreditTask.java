/*
 * Asks the server whether an order's payment has arrived, with a plain POST of the user id, order
 * id, last-query flag and app key. It reads back an error code, a status, a message and a reload
 * flag.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.task.HttpTask;
import com.qihoo.gamecenter.sdk.common.utils.PhoneInfoUtil;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 到账查询Task：参数依次为用户id、订单号、是否最后一次查询（"1"）
 */
public class CreditTask extends HttpTask {
	public CreditTask(Context ctx, HttpCallback callback) {
		super(ctx, callback, true);
	}

	@Override
	protected String getApiUrl() {
		return "https://pay.example/credit/query.json";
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
		reqParams.put("user_id", getParam(0, prams));
		reqParams.put("order_id", getParam(1, prams));
		// The third task parameter is sent as given; the server receives whatever the caller
		// passes.
		reqParams.put("last_query", getParam(2, prams));
		reqParams.put("app_key", PhoneInfoUtil.getAppKey(context));
		return reqParams;
	}

	@Override
	protected Object parseResult(JSONObject remoteContent) {
		CreditTaskResult result = new CreditTaskResult();
		result.errorCode = remoteContent.optInt("error_code", -1);
		// A missing status reads as -1, which counts among the failure values.
		result.status = remoteContent.optInt("status", -1);
		// msg is used first, then error, and the result is an empty string when neither is
		// present.
		result.message = remoteContent.optString("msg", remoteContent.optString("error"));
		// This is true only when reload_bind is exactly 1.
		result.reload = remoteContent.optInt("reload_bind") == 1;
		return result;
	}

	public static class CreditTaskResult {
		private int errorCode;
		private int status;
		private String message;
		private boolean reload;

		public int getErrorCode() {
			return errorCode;
		}

		/** 0 到账，11 处理中（可再查），22 未确定，其他为失败 */
		public int getStatus() {
			return status;
		}

		public String getMessage() {
			return message;
		}

		public boolean shouldReload() {
			return reload;
		}
	}
}
