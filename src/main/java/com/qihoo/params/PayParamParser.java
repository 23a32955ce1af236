package com.qihoo.params;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * 解析话费支付参数（k1=v1&k2=v2）；未给出订单号（orderid / cpDefine）时按 appKey 生成一个新的订单号
 */
public class PayParamParser {
	public static Map parse(String params, String appKey) {
		Map map = new HashMap();
		Uri uri = Uri.parse("?" + params);
		for (String name : uri.getQueryParameterNames()) {
			map.put(name, uri.getQueryParameter(name));
		}
		String orderId = (appKey == null ? "" : appKey.substring(0, Math.min(8, appKey.length())))
				+ System.currentTimeMillis();
		if (!map.containsKey("orderid")) {
			map.put("orderid", orderId);
		}
		if (!map.containsKey("cpDefine")) {
			map.put("cpDefine", orderId);
		}
		return map;
	}
}
