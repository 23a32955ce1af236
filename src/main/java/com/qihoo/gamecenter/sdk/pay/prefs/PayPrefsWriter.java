/*
 * Reads and writes pay settings as strings in several private preference files, one file per
 * concern: priorities, day and month limits, offline config data with its flags, extra config, and
 * the default-method choice. putValue and read are the shared path for almost every call. Booleans
 * and numbers are stored as text and parsed on read, where the empty-string default maps to false
 * or 0.
 */
package com.qihoo.gamecenter.sdk.pay.prefs;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefUtils;

/**
 * 支付配置的本地存储（SharedPreferences）：通道优先级、日/月限额、离线配置、默认支付方式以及话费消费记录时间
 */
public class PayPrefsWriter {
	private static final String PRIORITY = "com.qihoopay.sdk.chanelpriority";
	private static final String DAY_LIMIT = "com.qihoopay.sdk.daylimit";
	private static final String MONTH_LIMIT = "com.qihoopay.sdk.monthlimit";
	private static final String SET_DEFAULT = "com.qihoo.sdk.setdefault";
	private static final String CONFIG = "com.qihoopay.sdk.offlineconfig";
	private static final String EXTRA = "com.qihoopay.sdk.extraconfig";

	public static void putValue(Context context, String file, String key, String value) {
		// commit writes synchronously, so the value is saved when this returns.
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String read(Context context, String file, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	/** 清除离线配置：通道优先级、限额以及附加配置 */
	public static void clearConfig(Context context) {
		// Only these four files are cleared; the CONFIG and SET_DEFAULT files keep their contents,
		// including the default_config flag.
		String[] files = {PRIORITY, DAY_LIMIT, MONTH_LIMIT, EXTRA};
		for (String file : files) {
			context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear().commit();
		}
	}

	public static void saveConfigData(Context context, String data) {
		putValue(context, CONFIG, "config_data", data);
	}

	public static void saveExtraConfig(Context context, String key, String value) {
		putValue(context, EXTRA, key, value);
	}

	public static void markConfigUpdated(Context context) {
		// The time is stored as epoch milliseconds in text form.
		putValue(context, CONFIG, "update_time", String.valueOf(System.currentTimeMillis()));
	}

	public static boolean hasDefaultConfig(Context context) {
		return Boolean.parseBoolean(read(context, CONFIG, "default_config"));
	}

	public static void markDefaultConfig(Context context) {
		putValue(context, CONFIG, "default_config", "true");
	}

	public static boolean isDaikouPreferred(Context context) {
		return Boolean.parseBoolean(read(context, SET_DEFAULT, "zfbdk_preferred"));
	}

	public static void setDaikouPreferred(Context context, boolean preferred) {
		putValue(context, SET_DEFAULT, "zfbdk_preferred", String.valueOf(preferred));
	}

	/** 通道的客服电话，来自服务端的附加配置 */
	public static String getServiceTel(Context context, String channel) {
		return read(context, EXTRA, channel + "_tel");
	}

	/** 服务端开放的话费通道类型，来自服务端的附加配置 */
	public static int readChannelCode(Context context) {
		try {
			// An unset key reads as the empty string, which fails to parse and gives 0, as does
			// any non-numeric value.
			return Integer.parseInt(read(context, EXTRA, "channel_code"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static long getLastRecordTime(Context context) {
		// Read through PrefUtils.getLong rather than read, with 0 returned when nothing has been
		// saved.
		return PrefUtils.getLong(context, "last_record_time", 0, CONFIG);
	}

	public static void saveRecordTime(Context context) {
		PrefUtils.putLong(context, "last_record_time", System.currentTimeMillis(), CONFIG);
	}
}
