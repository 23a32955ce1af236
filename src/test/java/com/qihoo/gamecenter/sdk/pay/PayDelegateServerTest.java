package com.qihoo.gamecenter.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.example.stub.server.StubServer;
import com.example.stub.signin.SignInStub;
import com.iapppay.sdk.main.IAppPay;
import com.junnet.heepay.ui.activity.WelcomeActivity;
import com.qihoo.gamecenter.sdk.pay.config.CreditConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayDelegateServerTest {
	private static StubServer server;
	private Activity activity;
	private String token;

	@BeforeClass
	public static void startServer() {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The delegate is one instance shared by every test, so it is unlocked before each.
		PayDelegate.INSTANCE.unLock();
		SignInStub.setAccount("2001", "nick", "");
		token = new JSONObject(SignInStub.login(activity, new Intent())).getString("access_token");
	}

	@After
	public void tearDown() {
		IAppPay.setResult(2, null);
		server.setWeixinChannel("IPAY_WEIXIN");
	}

	private Intent order() {
		return new Intent().putExtra("amount", "600").putExtra("productId", "1001").putExtra("product_name", "gold")
				.putExtra("access_token", token).putExtra("qihoo_user_id", "2001");
	}

	/**
	 * other is passed on as the trailing action arguments; await(1) returns once the first status
	 * arrives.
	 */
	private PayRecorder pay(Intent intent, String mode, String[] extras, String... other) throws Exception {
		PayParams params = new PayParams();
		params.setPayMode(mode);
		PayRecorder recorder = new PayRecorder();
		PayDelegate.INSTANCE.delegatePay(activity, intent, params, extras, recorder, other);
		recorder.await(1);
		return recorder;
	}

	@Test
	public void bankCardOrderAsksForSmsAndPasswordThenCreditIsQueriedUntilMarkedPaid() throws Exception {
		server.addBankCard("6222000011112222", "CMB", "sms,pwd");
		// A card flagged "sms,pwd" gives PWD_AND_SMS_NEEDED with has_send_sms set to "true"; its
		// order id is reused for the confirm.
		PayRecorder ordered = pay(order(), "BANK_QUICKPAY", new String[] {"6222000011112222", ""});
		PayDelegate.PayStatus status = ordered.statuses.get(0);
		assertEquals(PayDelegate.PayStatus.PWD_AND_SMS_NEEDED, status);
		assertEquals("true", status.extras.get("has_send_sms"));
		String orderId = ordered.lastOrderId();

		// The confirm values are the order id, the SMS code the stub issued for that order, and a
		// payment password.
		String[] confirm = {orderId, server.smsCode(orderId), "135790"};
		PayRecorder pending = pay(order(), "BANK_QUICKPAY", confirm, PayDelegate.DO_PAY_CONFIRM);
		assertEquals(PayDelegate.PayStatus.ONGOING, pending.statuses.get(0));
		// While the order is unpaid, the confirm reports ONGOING, and the credit query is sent
		// with last_query set to 1.
		assertEquals("1", server.lastRequest("/credit/query.json").get("last_query"));

		CreditConfig.reset();
		server.addBankCard("6222000033334444", "ICBC", ""); // the bound cards change: the paid answer asks for a reload
		server.markPaid(orderId);
		// Once the order is marked paid, the confirm gives SUCCESS with last_query 0. The loop
		// then polls for up to about five seconds until the bind-card query succeeds and the newly
		// added card is listed.
		PayRecorder paid = pay(order(), "BANK_QUICKPAY", confirm, PayDelegate.DO_PAY_CONFIRM);
		assertEquals(PayDelegate.PayStatus.SUCCESS, paid.statuses.get(0));
		assertEquals("0", server.lastRequest("/credit/query.json").get("last_query"));
		for (int i = 0; i < 500 && !CreditConfig.isBindQuerySucc(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(CreditConfig.getBindCards().toString().contains("6222000033334444"));
	}

	@Test
	public void bankCardOrderAnswersFollowTheCard() throws Exception {
		server.addBankCard("1", "ABC", "sms");
		server.addBankCard("2", "BOC", "pwd");
		server.addBankCard("3", "CCB", "confirm");
		// Each card's flag chooses the status: sms gives VERIFY_NEEDED, pwd gives PAY_PWD_NEEDED
		// and confirm gives CONFIRM_NEEDED, while card 9, which the stub does not know, gives
		// FAILURE.
		assertEquals(PayDelegate.PayStatus.VERIFY_NEEDED, pay(order(), "BANK_QUICKPAY", new String[] {"1"}).statuses.get(0));
		assertEquals(PayDelegate.PayStatus.PAY_PWD_NEEDED, pay(order(), "BANK_QUICKPAY", new String[] {"2"}).statuses.get(0));
		PayRecorder confirm = pay(order(), "BANK_QUICKPAY", new String[] {"3"});
		assertEquals(PayDelegate.PayStatus.CONFIRM_NEEDED, confirm.statuses.get(0));
		assertEquals(PayDelegate.PayStatus.FAILURE, pay(order(), "BANK_QUICKPAY", new String[] {"9"}).statuses.get(0));

		PayRecorder sms = pay(order(), "BANK_QUICKPAY", new String[] {"1"});
		// Confirming the SMS card's order with a wrong code gives VERIFY_INCORRECT.
		PayRecorder wrong = pay(order(), "BANK_QUICKPAY", new String[] {sms.lastOrderId(), "000000"},
				PayDelegate.DO_PAY_CONFIRM);
		assertEquals(PayDelegate.PayStatus.VERIFY_INCORRECT, wrong.statuses.get(0));
	}

	@Test
	public void weixinPayFailsUnpaidOrOnABadSignatureThroughIapppayAndGoesToTheHeepayScreen() throws Exception {
		Intent intent = order().putExtra("bank_code", "MOBILE_WEIXIN");
		// With IAppPay's result left at 2 with no data, Weixin pay ends FAILURE.
		assertEquals(PayDelegate.PayStatus.FAILURE, pay(intent, "MOBILE_WEIXIN", null).statuses.get(0));

		// The signature comes from a key pair generated here, so it cannot match a key the SDK
		// checks against, and the payment ends FAILURE with an empty order id.
		KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		Signature signer = Signature.getInstance("MD5withRSA");
		signer.initSign(other.getPrivate());
		String transData = "{\"transid\":\"T1\",\"result\":0}";
		signer.update(transData.getBytes("UTF-8"));
		// NO_WRAP keeps the Base64 signature on one line, and both fields are URL-encoded because
		// Base64 and JSON contain characters that are reserved in a query string.
		String sign = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		IAppPay.setResult(0, "transdata=" + URLEncoder.encode(transData, "UTF-8") + "&sign="
				+ URLEncoder.encode(sign, "UTF-8") + "&signtype=RSA");
		PayRecorder forged = pay(intent, "MOBILE_WEIXIN", null);
		assertEquals(PayDelegate.PayStatus.FAILURE, forged.statuses.get(0));
		assertEquals("", forged.lastOrderId());

		IAppPay.setResult(4, null);
		// IAppPay result 4 gives ONGOING with an order id.
		PayRecorder ongoing = pay(intent, "MOBILE_WEIXIN", null);
		assertEquals(PayDelegate.PayStatus.ONGOING, ongoing.statuses.get(0));
		assertFalse(ongoing.lastOrderId().isEmpty());

		// Switching the server's Weixin channel to HEEPAY_WEIXIN sends the payment to the Heepay
		// WelcomeActivity, still reporting ONGOING.
		server.setWeixinChannel("HEEPAY_WEIXIN");
		assertEquals(PayDelegate.PayStatus.ONGOING, pay(intent, "MOBILE_WEIXIN", null).statuses.get(0));
		assertEquals(WelcomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void orderErrorCodesMapToTheirStatus() throws Exception {
		// Reusing app order id A-1 gives ORDER_FAILURE with "app order id used". Amount 0 also
		// gives ORDER_FAILURE, a missing token gives TOKEN_INVALID, and a token the server expired
		// gives QT_INVALID.
		Intent intent = order().putExtra("bank_code", "MOBILE_WEIXIN").putExtra("app_order_id", "A-1");
		assertEquals(PayDelegate.PayStatus.FAILURE, pay(intent, "MOBILE_WEIXIN", null).statuses.get(0));
		PayRecorder repeated = pay(intent, "MOBILE_WEIXIN", null);
		assertEquals(PayDelegate.PayStatus.ORDER_FAILURE, repeated.statuses.get(0));
		assertEquals("app order id used", repeated.lastMessage());
		assertEquals(PayDelegate.PayStatus.ORDER_FAILURE,
				pay(order().putExtra("amount", "0"), "MOBILE_WEIXIN", null).statuses.get(0));
		Intent noToken = order();
		noToken.removeExtra("access_token");
		assertEquals(PayDelegate.PayStatus.TOKEN_INVALID, pay(noToken, "MOBILE_WEIXIN", null).statuses.get(0));
		server.expireToken(token, 4009913);
		assertEquals(PayDelegate.PayStatus.QT_INVALID, pay(order(), "MOBILE_WEIXIN", null).statuses.get(0));
	}

	/** The eID branch of delegatePay is keyed by a hidden pay code, so its order step is started directly. */
	private PayRecorder eidPay() throws Exception {
		PayParams params = new PayParams();
		params.setPayMode("none");
		PayRecorder recorder = new PayRecorder();
		// Mode "none" with no extras goes through delegatePay first; the private order step is
		// then invoked by reflection on the same singleton.
		PayDelegate.INSTANCE.delegatePay(activity, order(), params, null, recorder);
		Method order = PayDelegate.class.getDeclaredMethod("goToCreateEidorder");
		order.setAccessible(true);
		order.invoke(PayDelegate.INSTANCE);
		recorder.await(1);
		return recorder;
	}

	@Test
	public void eidOrderResultArrivesAsTheBroadcastAndEndsFailedWithoutACard() throws Exception {
		Field card = com.valvifen.eid.EidCardManager.class.getDeclaredField("card");
		card.setAccessible(true);
		// set(null, null) clears the static field, since a static field needs no instance.
		card.set(null, null); // another test may have left a card on the reader
		PayRecorder recorder = eidPay();
		assertEquals(PayDelegate.PayStatus.FAILURE, recorder.statuses.get(0));
		// Without a card the order still gets an all-digit order id and sends product_id 1001,
		// then ends FAILURE.
		assertTrue(recorder.lastOrderId().matches("\\d+"));
		assertEquals("1001", server.lastRequest("/internal/mobile_pay.json").get("product_id"));

		// Clearing the account and login info and then re-initialising the session makes the eID
		// order end QT_INVALID.
		SignInStub.setAccount(null, null, null);
		com.qihoo.gamecenter.sdk.login.plugin.util.DeviceInfo.setLoginInfo("");
		com.qihoo.gamecenter.sdk.common.account.SessionHelper.init();
		assertEquals(PayDelegate.PayStatus.QT_INVALID, eidPay().statuses.get(0));
	}
}
