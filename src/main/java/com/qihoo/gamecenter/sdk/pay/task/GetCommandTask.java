/*
 * Fetches an SMS recharge command by posting channel, fee, ip, imsi, game name, charge name and
 * mac to a fixed endpoint. It then reads resultCode, code and longCode from the reply. Only the
 * post path is used: buildGetUrl returns null and the body is not encrypted.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.task.HttpTask;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 获取充值短信指令Task
 */
public class GetCommandTask extends HttpTask {
	public GetCommandTask(Context ctx, HttpCallback callback) {
		super(ctx, callback, true);
	}

	@Override
	protected String getApiUrl() {
		return "https://203.0.113.10:8981/center/getCommand.sys";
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
		// Expects at least seven parameters in the order channelId, fee, ip, imsi, gameName,
		// chargeName, mac; fewer throw ArrayIndexOutOfBoundsException. The extra field is always
		// sent empty.
		TreeMap<String, String> reqParams = new TreeMap<String, String>();
		reqParams.put("channelId", prams[0]);
		reqParams.put("fee", prams[1]);
		reqParams.put("ip", prams[2]);
		reqParams.put("extra", "");
		reqParams.put("imsi", prams[3]);
		reqParams.put("gameName", prams[4]);
		reqParams.put("chargeName", prams[5]);
		reqParams.put("mac", prams[6]);
		return reqParams;
	}

	@Override
	protected Object parseResult(JSONObject remoteContent) {
		return parseResponse(remoteContent);
	}

	public class CommandResult {
		String code;
		String resultCode;
		String longCode;

		public String getCode() {
			return code;
		}

		public String getResultCode() {
			return resultCode;
		}

		public String getLongCode() {
			return longCode;
		}
	}

	protected CommandResult parseResponse(JSONObject remoteContent) {
		CommandResult result = null;
		if (null != remoteContent) {
			result = new CommandResult();
			result.resultCode = remoteContent.optString("resultCode");
			// Only resultCode "0000" counts as success. Any other value, including "" when the
			// field is missing, sets code and longCode to empty strings rather than leaving them
			// null.
			if (result.resultCode.equals("0000")) {
				result.code = remoteContent.optString("code");
				result.longCode = remoteContent.optString("longCode");
			} else {
				result.code = "";
				result.longCode = "";
			}
		}
		return result;
	}
}
