/*
 * Joins cookie pairs into one header value.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import java.util.Map;

/**
 * Cookie header text from name / value pairs: "Q=...; T=...".
 */
public class CookieUtil {
	public static String buildCookie(Map<String, String> cookies) {
		StringBuilder sb = new StringBuilder();
		// The order follows the map's iteration; values are not escaped, and an empty map gives
		// "".
		for (Map.Entry<String, String> entry : cookies.entrySet()) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}
}
