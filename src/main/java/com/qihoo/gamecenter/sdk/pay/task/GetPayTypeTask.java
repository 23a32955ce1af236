/*
 * Downloads the mobile pay configuration with one signed GET. request gathers the app key, a
 * timestamp in milliseconds, the user id from the Intent and the sign token passed as the first
 * parameter. It adds last_modified when PayLauncher returns a non-zero value, signs the sorted map
 * with the app secret and returns the raw response.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.net.HttpRequester;
import com.qihoo.gamecenter.sdk.common.task.IntentTask;
import com.qihoo.gamecenter.sdk.common.utils.DebugFlags;
import com.qihoo.gamecenter.sdk.common.utils.PhoneInfoUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLauncher;

import java.util.TreeMap;

public class GetPayTypeTask extends IntentTask {
	private HttpRequester requester = HttpRequester.getInstance(context);

	public GetPayTypeTask(Context c, Intent i) {
		super(c, i);
	}

	@Override
	public Object doInBackground(Object[] params) {
		return request((String[]) params);
	}

	@Override
	public String request(String... params) {
		TreeMap<String, String> reqParams = new TreeMap<String, String>();
		reqParams.put("app_key", PhoneInfoUtil.getAppKey(this.context));
		final String timestamp = String.valueOf(System.currentTimeMillis());
		reqParams.put("t", timestamp);
		reqParams.put("user_id", this.intent.getStringExtra("qihoo_user_id"));
		// params must hold at least one element; an empty array throws
		// ArrayIndexOutOfBoundsException.
		reqParams.put("st", params[0]);
		// A value of zero means no last_modified field is sent.
		if (0 != PayLauncher.getLastModified(this.context)) {
			reqParams.put("last_modified", String.valueOf(PayLauncher.getLastModified(this.context)));
		}
		String url = "https://pay.example/page/mobile_config_v3.json?"
				+ PhoneInfoUtil.signParams(reqParams, PhoneInfoUtil.getAppSecret(this.context));
		DebugFlags.log("GetPayTypeTask", "url = " + url);
		return this.requester.get(url);
	}
}
