/*
 * Splits a query-style parameter string into a map of decoded values.
 */
package com.qihoo.params;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * 解析话费支付参数（k1=v1&k2=v2）
 */
public class PayParamParser {
	public static Map parse(String params, String appKey) {
		Map map = new HashMap();
		// The leading "?" makes the string parse as a query, e.g. "a=1&b=2" gives {a=1, b=2}. With
		// a repeated name, the first value is kept.
		Uri uri = Uri.parse("?" + params);
		for (String name : uri.getQueryParameterNames()) {
			map.put(name, uri.getQueryParameter(name));
		}
		return map;
	}
}
