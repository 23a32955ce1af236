/*
 * Fetches the list of pay methods and their limits from the server, saves it as a JSON string in
 * private preferences, and rebuilds PayChannel objects from the saved copy. requestChannels runs
 * an anonymous HttpTask whose parseResult hands back the channels array as text. The callback
 * stores the text and forwards it. loadPayChannels can be called at any time and reads whatever
 * was saved last.
 */
package com.qihoo.gamecenter.sdk.pay.utils;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.task.HttpTask;
import com.qihoo.gamecenter.sdk.common.utils.PhoneInfoUtil;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付方式及限额：从服务器获取后保存，支付时读取保存的列表
 */
public class PayChannelHelper {
	private static final String PREFS = "com.qihoopay.sdk.paychannel";

	/** 获取支付方式列表并保存；callback 可为空，得到保存的列表（失败时为 null） */
	public static void requestChannels(final Context context, final Intent intent, final HttpTask.HttpCallback callback) {
		new HttpTask(context, new HttpTask.HttpCallback<String>() {
			@Override
			public void onResult(int errCode, String errMsg, String channels) {
				// A null result leaves the previously saved list in place, so a failed request
				// never wipes it.
				if (channels != null) {
					context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("channels", channels).commit();
				}
				if (callback != null) {
					callback.onResult(errCode, errMsg, channels);
				}
			}
		}, false) {
			@Override
			protected String getApiUrl() {
				return "https://pay.example/sdk/pay_channels.json";
			}

			@Override
			protected boolean isEncrypt() {
				return false;
			}

			@Override
			protected String buildGetUrl(Context context, String... prams) {
				TreeMap<String, String> reqParams = new TreeMap<String, String>();
				reqParams.put("app_key", PhoneInfoUtil.getAppKey(context));
				reqParams.put("user_id", intent.getStringExtra("qihoo_user_id"));
				return getApiUrl() + "?" + PhoneInfoUtil.signParams(reqParams, PhoneInfoUtil.getAppSecret(context));
			}

			@Override
			protected Map buildPostParams(Context context, String... prams) {
				return null;
			}

			@Override
			protected Object parseResult(JSONObject remoteContent) {
				JSONArray channels = remoteContent.optJSONArray("channels");
				// The array text is returned only when error_code is 0 and a channels array is
				// present. Any other answer, or a missing error_code (read as -1), gives null.
				return remoteContent.optInt("error_code", -1) == 0 && channels != null ? channels.toString() : null;
			}
		}.execute();
	}

	public static List<PayChannel> loadPayChannels(Context context, Intent intent) {
		List<PayChannel> list = new ArrayList<PayChannel>();
		try {
			// With nothing saved, the default "[]" gives an empty list.
			JSONArray channels = new JSONArray(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("channels", "[]"));
			for (int i = 0; i < channels.length(); i++) {
				list.add(new PayChannel(channels.getJSONObject(i)));
			}
		} catch (Exception e) {
			PayLogger.error("PayChannelHelper", e.toString());
		}
		return list;
	}
}
