/*
 * Unbinds an Alipay account by posting an encrypted, signed request. buildPostParams takes the
 * account number as the first parameter and adds the session user id, the app key and the
 * DeviceInfo access token. It signs these with the app secret, encrypts the signed string with a
 * fresh random key and posts only k and d. parseResponse reads error_code and error from the
 * reply.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.SessionHelper;
import com.qihoo.gamecenter.sdk.common.crypto.KeyEncryptor;
import com.qihoo.gamecenter.sdk.common.task.HttpTask;
import com.qihoo.gamecenter.sdk.common.utils.CryptUtil;
import com.qihoo.gamecenter.sdk.common.utils.PhoneInfoUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.DeviceInfo;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 解除支付宝绑定Task
 */
public class UnbindAlipayTask extends HttpTask {
	public UnbindAlipayTask(Context ctx, HttpCallback callback) {
		super(ctx, callback, true);
	}

	@Override
	protected String getApiUrl() {
		return "https://pay.example/zfbpay/unsign.json";
	}

	@Override
	protected String buildGetUrl(Context context, String... prams) {
		return null;
	}

	@Override
	protected Map buildPostParams(Context context, String... prams) {
		// Stays null when the account parameter is empty, so no body is built and only a warning
		// is logged.
		Map map = null;
		String alipayAcc = getParam(0, prams);
		if (TextUtils.isEmpty(alipayAcc)) {
			PayLogger.warn("UnbindZfbdkTask", "UnbindZfbdkTask: alipay account is null!");
		} else {
			DeviceInfo.getInstance();
			TreeMap<String, String> reqParams = new TreeMap<String, String>();
			reqParams.put("user_id", SessionHelper.getUserId());
			reqParams.put("account_no", alipayAcc);
			reqParams.put("app_key", PhoneInfoUtil.getAppKey(context));
			reqParams.put("access_token", DeviceInfo.getAccessToken());
			// The signature covers the plain parameters; encryption is applied to the
			// already-signed string.
			String params = PhoneInfoUtil.signParams(reqParams, PhoneInfoUtil.getAppSecret(context));
			PayLogger.debug("UnbindZfbdkTask", "params=", params);
			if (isEncrypt()) {
				// The new key is kept in the inherited cryptKey field and replaces any earlier
				// one.
				cryptKey = PhoneInfoUtil.randomKey();
				String d = CryptUtil.encrypt(params, cryptKey);
				String k = KeyEncryptor.getInstance().encrypt(cryptKey);
				map = new TreeMap();
				map.put("k", k);
				map.put("d", d);
				PayLogger.debug("UnbindZfbdkTask", getApiUrl(), "?k=", k, "&d=", d);
			} else {
				map = reqParams;
			}
		}
		return map;
	}

	@Override
	protected boolean isEncrypt() {
		return true;
	}

	@Override
	protected Object parseResult(JSONObject remoteContent) {
		return parseResponse(remoteContent);
	}

	/**
	 * Holds the unbind outcome. errorCode is -1 when the reply has no error_code, and error is ""
	 * when the field is missing.
	 */
	public class UnbindResult {
		String error;
		int errorCode;

		public String getError() {
			return error;
		}

		public int getErrorCode() {
			return errorCode;
		}
	}

	protected UnbindResult parseResponse(JSONObject remoteContent) {
		UnbindResult result = null;
		if (null != remoteContent) {
			result = new UnbindResult();
			result.errorCode = remoteContent.optInt("error_code", -1);
			result.error = remoteContent.optString("error");
		}
		return result;
	}
}
