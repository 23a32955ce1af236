/*
 * Drives PayDelegate's Unicom SMS pay path in Robolectric against the stub payment libraries, with
 * PayRecorder collecting each result. Every test starts from an unlocked delegate and a Unicom
 * channel order of LTWSD then LTYBK. tearDown puts the stub values of Utils and SshellPayment
 * back, so a test that changes them leaves the next one unaffected. Channel fallbacks are counted
 * from the stat events as a before-and-after difference. Limits are set through PayPrefsWriter and
 * spend through SmsRecordDao, and SmsChannelLoader is read directly to check the day and month
 * edges.
 */
package com.qihoo.gamecenter.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.text.format.DateUtils;

import com.example.stub.server.StubServer;
import com.qihoo.gamecenter.sdk.pay.channel.SmsChannelLoader;
import com.qihoo.gamecenter.sdk.pay.prefs.PayPrefsWriter;
import com.qihoo.gamecenter.sdk.pay.record.SmsRecord;
import com.qihoo.gamecenter.sdk.pay.record.SmsRecordDao;
import com.qihoo.stat.QHStatDo;
import com.sshell.minismspay.SshellPayment;
import com.unicom.dcLoader.Utils;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class PayDelegateSmsTest {
	private Activity activity;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume; it then serves both as the
		// Context for prefs and as the Activity that each pay needs.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// PayDelegate.INSTANCE outlives a single test, so it is unlocked before each test's pay is
		// started.
		PayDelegate.INSTANCE.unLock();
		// The fallback test relies on this order: LTWSD is tried first, and LTYBK is tried only
		// after it.
		PayPrefsWriter.putValue(activity, "com.qihoopay.sdk.chanelpriority", "ltpriority", "LTWSD:LTYBK:");
	}

	@After
	public void tearDown() {
		// Result code 2 and status 1 are the values under which both Unicom channels answer unpaid
		// in the first test. Tests set 1 or 3 on Utils and 0 on SshellPayment to get paid or
		// cancelled answers.
		Utils.setResultCode(2);
		SshellPayment.setStatus(1);
	}

	/**
	 * Starts one pay for product 1001 at amount 600 on the given channel and returns without
	 * waiting. The tests below see that amount counted as 6, both in the fee sent and in the
	 * recorded spend.
	 */
	private PayRecorder pay(String channel) {
		PayParams params = new PayParams();
		params.setPayMode("UNICOM_SMS");
		params.setRealPayType(channel);
		PayRecorder recorder = new PayRecorder();
		PayDelegate.INSTANCE.delegatePay(activity,
				new Intent().putExtra("productId", "1001").putExtra("amount", "600"), params, null, recorder);
		return recorder;
	}

	/**
	 * Counts the change-channel stat events seen so far. Tests take this count first as a
	 * baseline, so the check holds whatever events were already recorded.
	 */
	private int channelChanges() {
		int count = 0;
		for (QHStatDo.Event event : QHStatDo.getEvents()) {
			if ("360PaySdk_Offline_pay_dialog_change_channel".equals(event.name)) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void unicomFallsFromStoreToMiniSmsAndFailsWhenBothAnswerUnpaid() throws Exception {
		int changes = channelChanges();
		PayRecorder recorder = pay("LTWSD");
		// Both channels fail, yet exactly one result reaches the listener, and the single channel
		// change is the move from LTWSD to LTYBK.
		assertEquals(PayDelegate.PayStatus.FAILURE, recorder.await(1));
		assertEquals(1, recorder.statuses.size());
		assertEquals(changes + 1, channelChanges());
	}

	@Test
	public void telecomSmsAsksTheCommandServerAndPaysWhenTheConfiguredSmsIsSent() throws Exception {
		StubServer server = StubServer.start();
		try {
			PayRecorder recorder = pay("DXLT");
			// The command request is made off the test thread, so this polls up to 500 times with
			// 10 ms sleeps (5 s) until it reaches the stub server.
			for (int i = 0; i < 500 && server.lastRequest("/center/getCommand.sys") == null; i++) {
				Thread.sleep(10);
			}
			assertEquals("6", server.lastRequest("/center/getCommand.sys").get("fee"));
			ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
			assertEquals("1065889923", sms.getDestinationAddress());
			// Firing the SMS sent-intent with RESULT_OK marks the message as delivered. The pay
			// then reports success with order TOOL1.
			sms.getSentIntent().send(Activity.RESULT_OK);
			assertEquals(PayDelegate.PayStatus.SUCCESS, recorder.await(1));
			assertEquals("TOOL1", recorder.lastOrderId());
		} finally {
			server.stop();
		}
	}

	@Test
	public void storePaidAndCancelEndWithoutFallingBack() throws Exception {
		int changes = channelChanges();
		// Result code 1 makes the LTWSD stub answer paid, and 3 makes it answer cancelled. Neither
		// answer moves on to the next channel, so the change count stays at its baseline.
		Utils.setResultCode(1);
		PayRecorder paid = pay("LTWSD");
		assertEquals(PayDelegate.PayStatus.SUCCESS, paid.await(1));
		assertTrue(paid.lastOrderId().startsWith("001"));
		Utils.setResultCode(3);
		assertEquals(PayDelegate.PayStatus.FAILURE, pay("LTWSD").await(1));
		assertEquals(changes, channelChanges());
	}

	@Test
	public void paidSpendCountsAgainstTheDayAndMonthLimits() throws Exception {
		// A day limit of 6 equals one pay of 600. The first pay fits, while the second would bring
		// the day to 12 and is refused with the day-limit message.
		PayPrefsWriter.putValue(activity, "com.qihoopay.sdk.daylimit", "LTYBK", "6");
		SshellPayment.setStatus(0);
		assertEquals(PayDelegate.PayStatus.SUCCESS, pay("LTYBK").await(1));
		PayRecorder stopped = pay("LTYBK");
		assertEquals(PayDelegate.PayStatus.FAILURE, stopped.await(1));
		assertEquals("话费支付金额已超过当日限额", stopped.lastMessage());

		// The raised day limit leaves the month limit of 12 as the bound. Spend is already 6, the
		// next pay brings it to 12, and the pay after that would reach 18, so it is refused with
		// the month-limit message.
		PayPrefsWriter.putValue(activity, "com.qihoopay.sdk.daylimit", "LTYBK", "100");
		PayPrefsWriter.putValue(activity, "com.qihoopay.sdk.monthlimit", "LTYBK", "12");
		assertEquals(PayDelegate.PayStatus.SUCCESS, pay("LTYBK").await(1));
		PayRecorder monthStop = pay("LTYBK");
		monthStop.await(1);
		assertEquals("话费支付金额已超过当月限额", monthStop.lastMessage());
	}

	@Test
	public void limitEdgesAndSpendOfAnEarlierDayOrMonth() {
		// Spend is inserted directly, and the record time is stamped as now, so the stored amounts
		// count for today and this month.
		SmsRecord record = new SmsRecord();
		record.setId("DXLT");
		record.setDayAmount("59");
		record.setMonthAmount("99");
		SmsRecordDao.getInstance(activity).insert(record);
		PayPrefsWriter.saveRecordTime(activity);
		assertTrue(SmsChannelLoader.isChannelAvailable(activity, "DXLT"));
		PayPrefsWriter.putValue(activity, "com.qihoopay.sdk.daylimit", "DXLT", "60");
		PayPrefsWriter.putValue(activity, "com.qihoopay.sdk.monthlimit", "DXLT", "100");
		// 59 is under 60 and 99 is under 100, so the channel is not over its limit.
		assertFalse(SmsChannelLoader.isOverLimit(activity, "DXLT"));
		record.setMonthAmount("100");
		SmsRecordDao.getInstance(activity).update(record);
		// Reaching a limit counts as over: a month of 100 against 100 is over, while a day of 59
		// against 60 is not.
		assertTrue(SmsChannelLoader.isOverMonthLimit(activity, "DXLT"));
		assertFalse(SmsChannelLoader.isOverDayLimit(activity, "DXLT"));
		record.setDayAmount("60");
		SmsRecordDao.getInstance(activity).update(record);
		assertTrue(SmsChannelLoader.isOverDayLimit(activity, "DXLT"));
		// last_record_time in the offline config prefs is the stamp that saveRecordTime wrote.
		// Setting it one day back makes the stored day amount of 60 belong to an earlier day.
		activity.getSharedPreferences("com.qihoopay.sdk.offlineconfig", Context.MODE_PRIVATE).edit()
				.putLong("last_record_time", System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS).commit();
		assertFalse(SmsChannelLoader.isOverDayLimit(activity, "DXLT")); // yesterday's spend does not count today

		// A stamp one month back makes both stored amounts stale, so neither the 60 day spend nor
		// the 100 month spend counts against the limits.
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		activity.getSharedPreferences("com.qihoopay.sdk.offlineconfig", Context.MODE_PRIVATE).edit()
				.putLong("last_record_time", lastMonth.getTimeInMillis()).commit();
		assertFalse(SmsChannelLoader.isOverLimit(activity, "DXLT"));
	}

	/** The MM channel's config is read under a hidden channel key, so the MM SDK gets no app id and its init fails. */
	@Test
	public void mmChannelEndsFailedWhenTheMmSdkCannotStart() throws Exception {
		assertEquals(PayDelegate.PayStatus.FAILURE, pay("YDMM").await(1));
	}
}
