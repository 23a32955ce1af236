/*
 * Asks the server for the current user's binding state and turns the JSON answer into a
 * QueryBindResult. HttpTask drives the call: it reads the URL, whether to encrypt, and the post
 * parameters from the overrides here, then hands the response object to parseResult.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.account.SessionHelper;
import com.qihoo.gamecenter.sdk.common.task.HttpTask;
import com.qihoo.gamecenter.sdk.common.utils.PhoneInfoUtil;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 查询当前用户的支付宝签约（绑定）状态Task
 */
public class QueryBindTask extends HttpTask {
	public QueryBindTask(Context ctx, HttpCallback callback) {
		super(ctx, callback, true);
	}

	@Override
	protected String getApiUrl() {
		return "https://pay.example/zfbpay/query_bind.json";
	}

	@Override
	protected boolean isEncrypt() {
		// The post parameters are encrypted by encryptParams in buildPostParams.
		return true;
	}

	@Override
	protected String buildGetUrl(Context context, String... prams) {
		// No GET URL is built, so all request data goes through buildPostParams.
		return null;
	}

	@Override
	protected Map buildPostParams(Context context, String... prams) {
		// A TreeMap keeps the keys sorted (access_token, app_key, user_id) before the map goes to
		// signParams with the app secret.
		TreeMap<String, String> reqParams = new TreeMap<String, String>();
		reqParams.put("user_id", SessionHelper.getUserId());
		reqParams.put("access_token", SessionHelper.getAccessToken());
		reqParams.put("app_key", PhoneInfoUtil.getAppKey(context));
		return encryptParams(PhoneInfoUtil.signParams(reqParams, PhoneInfoUtil.getAppSecret(context)));
	}

	@Override
	protected Object parseResult(JSONObject remoteContent) {
		QueryBindResult result = new QueryBindResult();
		// A missing error_code reads as -1. A missing string field reads as an empty string, not
		// null.
		result.errorCode = remoteContent.optInt("error_code", -1);
		result.account = remoteContent.optString("account");
		result.bindInfo = remoteContent.optString("bind_info");
		result.agreementNo = remoteContent.optString("agreement_no");
		result.signUri = remoteContent.optString("sign_uri");
		return result;
	}

	/**
	 * Holds the parsed answer. Its fields are private, and only the enclosing class's parseResult
	 * fills them.
	 */
	public static class QueryBindResult {
		private int errorCode;
		private String account;
		private String bindInfo;
		private String agreementNo;
		private String signUri;

		public int getErrorCode() {
			return errorCode;
		}

		public String getAccount() {
			return account;
		}

		public String getBindInfo() {
			return bindInfo;
		}

		public String getAgreementNo() {
			return agreementNo;
		}

		/** 未签约时用于签约的地址 */
		public String getSignUri() {
			return signUri;
		}
	}
}
