package com.qihoo.gamecenter.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.example.stub.server.StubServer;
import com.example.stub.signin.SignInStub;
import com.qihoo.gamecenter.sdk.pay.channel.AlipayPayment;
import com.qihoo.gamecenter.sdk.pay.channel2.AliPayQuickPay;
import com.qihoo.gamecenter.sdk.pay.channel2.Qcoin360biPay;
import com.qihoo.gamecenter.sdk.pay.util.FixedAmountChecker;
import com.qihoopp.qcoinpay.QcoinActivity;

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
public class ChannelPayTest {
	private static StubServer server;
	private Activity activity;
	private Intent intent;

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
		SignInStub.setAccount("2002", "nick", "");
		// login returns JSON, and its access_token goes into the order so the server accepts it.
		String token = new JSONObject(SignInStub.login(activity, new Intent())).getString("access_token");
		intent = new Intent().putExtra("amount", "600").putExtra("productId", "1001").putExtra("product_name", "gold")
				.putExtra("access_token", token).putExtra("qihoo_user_id", "2002");
	}

	@After
	public void tearDown() {
		PayTask.setResult(null);
		server.setBoundAlipay(null);
	}

	private PayRecorder alipay() throws Exception {
		PayRecorder recorder = new PayRecorder();
		// Pay params are built from the order Intent with false as the third argument; await(1)
		// blocks until the first status arrives.
		new AlipayPayment().submitOrder(activity, FixedAmountChecker.buildPayParams(activity, intent, false), recorder);
		recorder.await(1);
		return recorder;
	}

	@Test
	public void alipayAppPayEndsUnpaidUnlessTheAlipayAppAnswersPaid() throws Exception {
		// With no answer set, app pay ends FAILURE. Status 9000 with success "true" gives SUCCESS
		// and an order id, 9000 with success "false" gives FAILURE, and 8000 gives ONGOING.
		assertEquals(PayDelegate.PayStatus.FAILURE, alipay().statuses.get(0));
		PayTask.setResult("resultStatus={9000};memo={};result={out_trade_no=\"1\"&success=\"true\"}");
		PayRecorder paid = alipay();
		assertEquals(PayDelegate.PayStatus.SUCCESS, paid.statuses.get(0));
		assertFalse(paid.lastOrderId().isEmpty());
		PayTask.setResult("resultStatus={9000};memo={};result={out_trade_no=\"1\"&success=\"false\"}");
		assertEquals(PayDelegate.PayStatus.FAILURE, alipay().statuses.get(0));
		PayTask.setResult("resultStatus={8000};memo={};result={}");
		assertEquals(PayDelegate.PayStatus.ONGOING, alipay().statuses.get(0));
	}

	@Test
	public void quickPayOrdersOnceSignedAndCoinPayEndsUnpaidOnTheCoinScreen() throws Exception {
		PayRecorder unsigned = new PayRecorder();
		new AliPayQuickPay(activity, intent, unsigned).pay();
		// Before an Alipay account is bound, ordering fails with ORDER_FAILURE.
		assertEquals(PayDelegate.PayStatus.ORDER_FAILURE, unsigned.await(1));

		server.setBoundAlipay("user@example.com");
		PayRecorder signed = new PayRecorder();
		new AliPayQuickPay(activity, intent, signed).pay();
		assertEquals(PayDelegate.PayStatus.SUCCESS, signed.await(1));
		assertFalse(signed.lastOrderId().isEmpty());

		// commit writes synchronously, so the coin pay that follows already reads the switch as 1.
		activity.getSharedPreferences("qihoo_sdk_prefs", Context.MODE_PRIVATE).edit().putInt("qcoin_pwd_switch", 1).commit();
		PayRecorder coin = new PayRecorder();
		new Qcoin360biPay(activity, intent, coin).pay();
		// Coin pay reports ONGOING and starts QcoinActivity with a non-empty token; building that
		// screen ends with RESULT_CANCELED.
		assertEquals(PayDelegate.PayStatus.ONGOING, coin.await(1));
		Intent screen = shadowOf(activity).getNextStartedActivity();
		assertEquals(QcoinActivity.class.getName(), screen.getComponent().getClassName());
		assertFalse(screen.getStringExtra("token").isEmpty());
		QcoinActivity qcoin = Robolectric.buildActivity(QcoinActivity.class, screen).setup().get();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(qcoin).getResultCode());
	}
}
