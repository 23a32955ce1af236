/*
 * Decides which phone-bill channels can be used. getChannels reads a colon-separated priority list
 * from stored prefs for the pay type. isChannelAvailable rejects a channel whose spending, taken
 * from its SmsRecord, has reached the stored day or month limit. Spending counts only when the
 * last record time falls in the current day or month, so an older record counts as zero. It also
 * maps a channel to its assets config file and to a default service number.
 */
package com.qihoo.gamecenter.sdk.pay.channel;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.pay.prefs.PayPrefsWriter;
import com.qihoo.gamecenter.sdk.pay.record.SmsRecord;
import com.qihoo.gamecenter.sdk.pay.record.SmsRecordDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 话费支付通道：按存储的优先级给出通道列表，按消费记录检查日/月限额，给出通道的配置文件和默认客服电话
 */
public class SmsChannelLoader {

	/** 支付类型（UNICOM_SMS / CMCC_SMS / CTCC_SMS）的通道列表，按优先级排列，如 "LTWSD:LTYBK:" */
	public static List<String> getChannels(Context context, String payType) {
		// An unknown pay type maps to no key and gives an empty list.
		String key = "UNICOM_SMS".equals(payType) ? "ltpriority"
				: "CMCC_SMS".equals(payType) ? "ydpriority"
				: "CTCC_SMS".equals(payType) ? "dxpriority" : null;
		List<String> channels = new ArrayList<String>();
		if (key != null) {
			// Empty pieces from a trailing or doubled colon are skipped, so "LTWSD:LTYBK:" gives
			// [LTWSD, LTYBK].
			for (String channel : PayPrefsWriter.read(context, "com.qihoopay.sdk.chanelpriority", key).split(":")) {
				if (!TextUtils.isEmpty(channel)) {
					channels.add(channel);
				}
			}
		}
		return channels;
	}

	public static boolean isChannelAvailable(Context context, String channel) {
		return !isOverLimit(context, channel);
	}

	public static boolean isOverLimit(Context context, String channel) {
		return isOverDayLimit(context, channel) || isOverMonthLimit(context, channel);
	}

	/** 当日已消费金额达到日限额；未配置限额时不限 */
	public static boolean isOverDayLimit(Context context, String channel) {
		SmsRecord record = SmsRecordDao.getInstance(context).find(channel);
		// The stored day amount counts only if the last record time is today. Otherwise spent is
		// null, which reaches treats as 0.
		String spent = record != null && isSameDay(context, System.currentTimeMillis()) ? record.getDayAmount() : null;
		return reaches(spent, PayPrefsWriter.read(context, "com.qihoopay.sdk.daylimit", channel));
	}

	/** 当月已消费金额达到月限额；未配置限额时不限 */
	public static boolean isOverMonthLimit(Context context, String channel) {
		SmsRecord record = SmsRecordDao.getInstance(context).find(channel);
		// Same as the day check, using the month amount and a same-month test.
		String spent = record != null && isSameMonth(context, System.currentTimeMillis()) ? record.getMonthAmount() : null;
		return reaches(spent, PayPrefsWriter.read(context, "com.qihoopay.sdk.monthlimit", channel));
	}

	private static boolean reaches(String spent, String limit) {
		// With no limit configured the channel is never over it, whatever was spent.
		if (TextUtils.isEmpty(limit)) {
			return false;
		}
		int amount = TextUtils.isEmpty(spent) ? 0 : Integer.parseInt(spent);
		// Reaching the limit counts as over: spent 500 with limit 500 returns true. A value that
		// is not a whole number makes Integer.parseInt throw NumberFormatException, which is not
		// caught here.
		return amount >= Integer.parseInt(limit);
	}

	/** millis 与上次消费记录在同一天 */
	public static boolean isSameDay(Context context, long millis) {
		return isSame(context, millis, Calendar.DAY_OF_YEAR);
	}

	/** millis 与上次消费记录在同一月 */
	public static boolean isSameMonth(Context context, long millis) {
		return isSame(context, millis, Calendar.MONTH);
	}

	private static boolean isSame(Context context, long millis, int field) {
		Calendar last = Calendar.getInstance();
		// The last record time comes from prefs with no channel argument, so one time is shared by
		// all channels.
		last.setTimeInMillis(PayPrefsWriter.getLastRecordTime(context));
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(millis);
		// The year is compared too, so the same day of year or month in another year does not
		// match.
		return last.get(Calendar.YEAR) == now.get(Calendar.YEAR) && last.get(field) == now.get(field);
	}

	/** 通道的计费配置文件（assets） */
	public static String getConfigFileName(String channel) {
		if ("LTWSD".equals(channel)) {
			return "wo.xml";
		} else if ("YDMM".equals(channel)) {
			return "mmpay.xml";
		} else if ("DXLT".equals(channel)) {
			return "china_telecom.xml";
		}
		// Any other channel, null included, falls back to this file.
		return "china_unicom.xml";
	}

	public static String getDefaultServiceTel(String channel) {
		// Null, or any channel not starting with "DX", gets the second number.
		return channel != null && channel.startsWith("DX") ? "4009988150" : "40060010255";
	}
}
