/*
 * Builds small JSON strings of device and app details for an order: model and OS release, or
 * package name and brand.
 */
package com.qihoo.gamecenter.sdk.pay.risk;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单时附带的风控信息
 */
public class RiskInfoUtil {
	/** 设备信息 */
	public static String getQuickInfo(Context context) {
		try {
			return new JSONObject().put("model", Build.MODEL).put("os", Build.VERSION.RELEASE).toString();
		} catch (JSONException e) {
			// On a JSON error the caller gets an empty string, not an exception.
			return "";
		}
	}

	/** 应用与设备标识 */
	public static String getRiskControl(Context context) {
		try {
			return new JSONObject().put("pkg", context.getPackageName()).put("brand", Build.BRAND).toString();
		} catch (JSONException e) {
			return "";
		}
	}
}
