/*
 * Makes a request token of the form type_seconds.
 */
package com.qihoo.gamecenter.sdk.pay.utils;

/**
 * 请求的签名令牌：类型加时间戳（秒）
 */
public class SignTokenUtil {
	public static String getSignToken(String type) {
		// Integer division truncates the time, e.g. type "pay" at 12345678 ms gives "pay_12345".
		return type + "_" + System.currentTimeMillis() / 1000;
	}
}
