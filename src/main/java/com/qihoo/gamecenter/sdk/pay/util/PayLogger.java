/*
 * Thin wrappers over android.util.Log. Each one joins its varargs into one message before logging
 * at its level.
 */
package com.qihoo.gamecenter.sdk.pay.util;

import android.util.Log;

/**
 * 支付模块日志，参数依次拼接成一条日志
 */
public class PayLogger {

	private static String join(Object... msg) {
		StringBuilder sb = new StringBuilder();
		// A null array gives an empty message. Null elements append as "null", so join("a", 1,
		// null) gives "a1null".
		if (msg != null) {
			for (Object o : msg) {
				sb.append(o);
			}
		}
		return sb.toString();
	}

	public static void log(String tag, Object... msg) {
		// log and debug both write at debug level.
		Log.d(tag, join(msg));
	}

	public static void debug(String tag, Object... msg) {
		Log.d(tag, join(msg));
	}

	public static void info(String tag, Object... msg) {
		Log.i(tag, join(msg));
	}

	public static void warn(String tag, Object... msg) {
		Log.w(tag, join(msg));
	}

	public static void error(String tag, Object... msg) {
		Log.e(tag, join(msg));
	}
}
