/*
 * Stores the last pay method the user chose, with the time it was saved, in private shared
 * preferences. The pay screen can read that time back to decide whether a record exists.
 */
package com.qihoo.gamecenter.sdk.pay.util;

import android.content.Context;

/**
 * 记录最近一次成功使用的支付方式，下次打开支付界面时据此排序
 */
public class PayLauncher {
	private static final String PREFS = "com.qihoo.sdk.lastpaytype";

	public static void saveLastPayType(Context context, String payType) {
		// Type and time go in one commit, so they are always written together. commit writes
		// synchronously on the calling thread.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("pay_type", payType)
				.putLong("last_modified", System.currentTimeMillis()).commit();
	}

	/** 最近一次记录支付方式的时间，没有记录时为 0 */
	public static long getLastModified(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong("last_modified", 0);
	}
}
