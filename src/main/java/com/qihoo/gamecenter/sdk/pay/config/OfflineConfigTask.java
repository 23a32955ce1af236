/*
 * Fetches the offline payment config with a signed GET request that carries the app key and
 * subscriber id, sends it unencrypted, and turns the JSON reply into a ConfigResponse. The whole
 * data object is kept for the priority, server-time and raw-config getters. The daylimit,
 * monthlimit and extra objects are flattened into string maps.
 */
package com.qihoo.gamecenter.sdk.pay.config;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.task.HttpTask;
import com.qihoo.gamecenter.sdk.common.utils.PhoneInfoUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 获取离线（短信）支付配置Task：各运营商通道优先级、通道日限额和月限额、其他配置
 */
public class OfflineConfigTask extends HttpTask {
	public OfflineConfigTask(Context ctx, HttpCallback callback) {
		super(ctx, callback, false);
	}

	@Override
	protected String getApiUrl() {
		return "https://pay.example/sdk/offline_config.json";
	}

	@Override
	protected boolean isEncrypt() {
		return false;
	}

	@Override
	protected String buildGetUrl(Context context, String... prams) {
		TreeMap<String, String> reqParams = new TreeMap<String, String>();
		reqParams.put("app_key", PhoneInfoUtil.getAppKey(context));
		reqParams.put("imsi", PhoneInfoUtil.getSubscriberId(context));
		// The params reach signParams in TreeMap's sorted key order together with the app secret,
		// and its result becomes the query string.
		return getApiUrl() + "?" + PhoneInfoUtil.signParams(reqParams, PhoneInfoUtil.getAppSecret(context));
	}

	@Override
	protected Map buildPostParams(Context context, String... prams) {
		return null;
	}

	@Override
	protected Object parseResult(JSONObject remoteContent) {
		ConfigResponse result = new ConfigResponse();
		// A missing error_code reads as -1, so isSuccess is false unless the server sent 0.
		result.errorCode = remoteContent.optInt("error_code", -1);
		JSONObject data = remoteContent.optJSONObject("data");
		if (data != null) {
			result.data = data;
			result.dayLimits = toMap(data.optJSONObject("daylimit"));
			result.monthLimits = toMap(data.optJSONObject("monthlimit"));
			result.extraConfig = toMap(data.optJSONObject("extra"));
		}
		return result;
	}

	/**
	 * A null object gives an empty map. Every value is read with optString, so numbers arrive in
	 * string form; 5 becomes "5".
	 */
	private static HashMap toMap(JSONObject json) {
		HashMap map = new HashMap();
		for (Iterator it = json == null ? null : json.keys(); it != null && it.hasNext(); ) {
			String key = (String) it.next();
			map.put(key, json.optString(key));
		}
		return map;
	}

	public static class ConfigResponse {
		private int errorCode;
		/**
		 * These defaults stay when the reply has no data object, so the getters then return empty
		 * strings and empty maps, never null.
		 */
		private JSONObject data = new JSONObject();
		private HashMap dayLimits = new HashMap();
		private HashMap monthLimits = new HashMap();
		private HashMap extraConfig = new HashMap();

		public boolean isSuccess() {
			return errorCode == 0;
		}

		public String getConfigData() {
			return data.toString();
		}

		public String getMobilePriority() {
			return data.optString("ydpriority");
		}

		public String getUnicomPriority() {
			return data.optString("ltpriority");
		}

		public String getTelecomPriority() {
			return data.optString("dxpriority");
		}

		public String getServerTime() {
			return data.optString("server_time");
		}

		public HashMap getDayLimits() {
			return dayLimits;
		}

		public HashMap getMonthLimits() {
			return monthLimits;
		}

		public HashMap getExtraConfig() {
			return extraConfig;
		}
	}
}
