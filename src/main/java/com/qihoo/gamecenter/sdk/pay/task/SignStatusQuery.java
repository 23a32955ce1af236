/*
 * Asks the server for the sign status of the withhold agreement for the current user and amount.
 * query starts the IntentTask, request builds a signed GET URL from the session and the intent's
 * amount, and onPostExecute passes the raw answer first to an optional OnFinishListener, then to
 * the normal callback.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.account.SessionHelper;
import com.qihoo.gamecenter.sdk.common.http.JsonCallback;
import com.qihoo.gamecenter.sdk.common.task.IntentTask;
import com.qihoo.gamecenter.sdk.common.utils.PhoneInfoUtil;

import java.util.TreeMap;

/**
 * 查询支付宝代扣签约状态：已签约时返回账号，未签约时返回签约地址和代扣token
 */
public class SignStatusQuery extends IntentTask {

	public interface OnFinishListener {
		void onFinish(String controlInfo);
	}

	/**
	 * Null until setOnFinishListener is called. It must be set before query for the answer to
	 * reach it.
	 */
	private OnFinishListener finishListener;

	public SignStatusQuery(Context c, Intent i) {
		super(c, i);
	}

	public void setOnFinishListener(OnFinishListener listener) {
		finishListener = listener;
	}

	public void query(JsonCallback callback) {
		start(callback);
	}

	@Override
	protected String request(String... params) {
		// Sorted keys (access_token, amount, app_key, user_id) go to signParams with the app
		// secret to form the query string.
		TreeMap<String, String> reqParams = new TreeMap<String, String>();
		reqParams.put("user_id", SessionHelper.getUserId());
		reqParams.put("access_token", SessionHelper.getAccessToken());
		reqParams.put("app_key", PhoneInfoUtil.getAppKey(context));
		reqParams.put("amount", intent.getStringExtra("amount"));
		return requester.get("https://pay.example/zfbpay/sign_status.json?"
				+ PhoneInfoUtil.signParams(reqParams, PhoneInfoUtil.getAppSecret(context)));
	}

	/** The finish listener gets the answer as it came, before the callback. */
	@Override
	protected void onPostExecute(Object result) {
		if (finishListener != null) {
			// The cast assumes the result is the String returned by request.
			finishListener.onFinish((String) result);
		}
		super.onPostExecute(result);
	}
}
