/*
 * Checks the SMS payment helpers against a shadowed TelephonyManager and pay preferences written
 * directly. setUp keeps the ShadowTelephonyManager, and sim() sets the SIM state, operator and
 * subscriber ID that the helpers read. The tests then store channel priority and extra config
 * through PayPrefsWriter before asking whether a channel can pay by SMS. They also read
 * per-channel PayInfo through PayDelegate and build an SMS body from a Bundle.
 */
package com.qihoo.gamecenter.sdk.pay.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.PayInfo;
import com.qihoo.gamecenter.sdk.pay.prefs.PayPrefsWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class SmsPayUtilTest {
	private Application context;
	private ShadowTelephonyManager phone;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Granted up front because the helpers read phone-state values such as the subscriber ID.
		shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		phone = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
	}

	private void sim(int state, String operator, String subscriberId) {
		phone.setSimState(state);
		phone.setSimOperator(operator);
		phone.setSubscriberId(subscriberId);
	}

	@Test
	public void simChecksReadTheStateThenOperatorThenSubscriberPrefix() {
		// When the operator matches it alone decides. With an empty operator, or one that matches
		// nothing (the "99999" case), the subscriber ID's prefix decides. An absent SIM fails even
		// when both values match.
		sim(TelephonyManager.SIM_STATE_READY, "46001", null);
		assertTrue(UnicomSmsPayUtil.isUnicomSim(context));
		assertFalse(MobileSmsPayUtil.isChinaMobileSim(context));
		assertFalse(TelecomSmsPayUtil.isTelecomSim(context));
		sim(TelephonyManager.SIM_STATE_READY, "", "460071234567890");
		assertTrue(MobileSmsPayUtil.isChinaMobileSim(context));
		sim(TelephonyManager.SIM_STATE_READY, "99999", "460051234567890");
		assertTrue(TelecomSmsPayUtil.isTelecomSim(context));
		sim(TelephonyManager.SIM_STATE_ABSENT, "46003", "460031234567890");
		assertFalse(TelecomSmsPayUtil.isTelecomSim(context));
	}

	@Test
	public void unicomSmsNeedsTheChannelCodeAndAConfiguredFixedAmount() {
		sim(TelephonyManager.SIM_STATE_READY, "46001", null);
		// The Unicom priority lists channels separated by colons, each followed by one.
		PayPrefsWriter.putValue(context, "com.qihoopay.sdk.chanelpriority", "ltpriority", "LTWSD:LTYBK:");
		Intent intent = new Intent().putExtra("productId", "1001").putExtra("amount", "600");
		// No channel_code has been saved yet, so the same order is refused until the save below.
		assertFalse(UnicomSmsPayUtil.canPayBySms(context, intent, false));
		PayPrefsWriter.saveExtraConfig(context, "channel_code", "4");
		assertTrue(UnicomSmsPayUtil.canPayBySms(context, intent, false));
		// putExtra changes and returns the same intent, so this check runs with amount "800". The
		// next one runs with both amount "800" and productId "9".
		assertFalse(UnicomSmsPayUtil.canPayBySms(context, intent.putExtra("amount", "800"), false));
		assertFalse(UnicomSmsPayUtil.canPayBySms(context, intent.putExtra("productId", "9"), false));
	}

	@Test
	public void mobileSmsTakesTheConfiguredAmountInYuanOrFen() {
		sim(TelephonyManager.SIM_STATE_READY, "46000", null);
		PayPrefsWriter.saveExtraConfig(context, "channel_code", "1");
		PayPrefsWriter.putValue(context, "com.qihoopay.sdk.chanelpriority", "ydpriority", "YDMM:");
		Intent intent = new Intent().putExtra("productId", "1001").putExtra("amount", "600");
		// Product 1001 is configured with money "6" (see the PayInfo test), and an intent amount
		// of "600" is accepted against it.
		assertTrue(MobileSmsPayUtil.canPayBySms(context, intent, false));
		// An amount that is not a number is refused rather than throwing.
		assertFalse(MobileSmsPayUtil.canPayBySms(context, intent.putExtra("amount", "abc"), false));
	}

	@Test
	public void payInfoReadsTheConfigOfEachChannel() {
		PayInfo store = PayDelegate.INSTANCE.getPayInfo(context, "1001", "LTWSD");
		assertEquals("000000000001", store.getVaccode());
		assertEquals("6", store.getMoney());
		PayInfo telecom = PayDelegate.INSTANCE.getPayInfo(context, "1001", "DXLT");
		assertEquals("1065889923", telecom.getLongCode());
		PayInfo mm = PayDelegate.INSTANCE.getPayInfo(context, "1001", "YDMM");
		assertEquals("300000000001", mm.getMappId());
		assertEquals("30000000000101", mm.getSmsGoodId());
		// Product 2002 has no goodId under LTYBK; the getter returns null rather than the call
		// failing.
		assertEquals(null, PayDelegate.INSTANCE.getPayInfo(context, "2002", "LTYBK").getGoodId());
	}

	@Test
	public void packageCheckerAndSmsMessageBody() {
		// Under Robolectric the app's own package counts as installed; the other package was never
		// added, so it is not.
		assertTrue(PackageChecker.isPackageInstalled(context, context.getPackageName()));
		assertFalse(PackageChecker.isPackageInstalled(context, "com.eg.android.AlipayGphone"));
		android.os.Bundle extras = new android.os.Bundle();
		extras.putString("cp_id", "123456");
		extras.putString("cp_serviceid", "123456789012");
		extras.putString("consumer_code", "000000000001");
		SmsPayMessage message = new SmsPayMessage(extras);
		// With no trade ID set, no body is built.
		assertEquals(null, message.buildSmsMsg());
		message.setTradeId("0123456789abcdef");
		// The expected body is "12", then cp_id "123456", cp_serviceid "123456789012" and
		// consumer_code "000000000001", then a fixed 22-character run, then the trade ID.
		assertEquals("12123456123456789012000000000001" + "1000000000000000000000" + "0123456789abcdef",
				message.buildSmsMsg());
		extras.putString("cp_id", "12345");
		// A five-character cp_id is not accepted as CP info, while the six-character one above
		// was.
		assertFalse(new SmsPayMessage(extras).hasCpInfo());
	}
}
