/*
 * Exercises the SDK's HTTP tasks against StubServer, with login info for user 10001 set in
 * DeviceInfo before each test and cleared after it. HttpTask subclasses run through execute and
 * report a code, a message and a typed result into a three-slot box. IntentTask subclasses run
 * through start and report JSON. await polls the main looper until slot 0 fills, and the stub's
 * recorded requests are read back by path to check what was sent. The error test points the
 * sdk.server property first at a throwaway server answering non-JSON, then at a port with nothing
 * listening.
 */
package com.qihoo.gamecenter.sdk.common.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.example.stub.server.StubServer;
import com.qihoo.gamecenter.sdk.login.plugin.util.DeviceInfo;
import com.qihoo.gamecenter.sdk.pay.task.CouponExchangeTask;
import com.qihoo.gamecenter.sdk.pay.task.GetCommandTask;
import com.qihoo.gamecenter.sdk.pay.task.GetPayTypeTask;
import com.qihoo.gamecenter.sdk.pay.task.GetRechargeActConfigTask;
import com.qihoo.gamecenter.sdk.pay.task.PayGuideTask;
import com.qihoo.gamecenter.sdk.pay.task.UnbindAlipayTask;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server calls through the HTTP stack, plain and encrypted, and the stack's error paths. */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {
	private StubServer server;
	private Context context;
	/**
	 * Replaced with a fresh array before every run: await stops as soon as slot 0 is non-null, so
	 * reusing a filled box would return the previous answer at once.
	 */
	private Object[] answer;

	@Before
	public void setUp() {
		server = StubServer.start();
		context = RuntimeEnvironment.getApplication();
		// The user_id here is what the unbind request is later checked to carry.
		DeviceInfo.setLoginInfo("{\"user_id\":\"10001\",\"access_token\":\"AT1\"}");
	}

	@After
	public void tearDown() {
		server.stop();
		DeviceInfo.setLoginInfo(null);
	}

	/** A callback that keeps what it gets: code, message, result. */
	public static HttpTask.HttpCallback<Object> keep(final Object[] box) {
		return (code, msg, result) -> {
			box[0] = code;
			box[1] = msg;
			box[2] = result;
		};
	}

	public static Object[] await(Object[] box) throws InterruptedException {
		// Up to 1000 passes with 5 ms sleeps, about five seconds. Slot 0 is the done flag, and the
		// boxed int code is never null once the callback fires.
		for (int i = 0; i < 1000 && box[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertNotNull("no answer", box[0]);
		return box;
	}

	/**
	 * Relies on the caller having passed this same answer array to keep(), since that is the box
	 * await watches.
	 */
	private Object[] run(HttpTask task, String... params) throws InterruptedException {
		task.execute(params);
		return await(answer);
	}

	private static JSONObject start(IntentTask task, String... params) throws InterruptedException {
		final Object[] box = new Object[3];
		// The message is not kept, so box[1] stays null.
		task.start((code, msg, json) -> {
			box[0] = code;
			box[2] = json;
		}, params);
		// Any code other than 0 fails here, before the JSON is returned.
		assertEquals(0, await(box)[0]);
		return (JSONObject) box[2];
	}

	/** Each server call's request, plain or encrypted, through the server setting, and its parsed answer. */
	@Test
	public void serverCallsSendTheirRequestAndParseTheAnswer() throws Exception {
		answer = new Object[3];
		run(new GetCommandTask(context, keep(answer)), "1030", "600", "10.0.0.2", "", "game", "gem", "SIGN");
		GetCommandTask.CommandResult command = (GetCommandTask.CommandResult) answer[2];
		assertEquals("0000", command.getResultCode());
		assertFalse(command.getLongCode().isEmpty() || command.getCode().isEmpty());
		// The sixth parameter becomes the chargeName request field.
		assertEquals("gem", server.lastRequest("/center/getCommand.sys").get("chargeName"));

		server.setBoundAlipay("alice@example.com");
		answer = new Object[3];
		// The first unbind of the bound account gives error code 0; the same call again gives 400
		// with a non-empty error.
		run(new UnbindAlipayTask(context, keep(answer)), "alice@example.com");
		assertEquals(0, ((UnbindAlipayTask.UnbindResult) answer[2]).getErrorCode());
		assertEquals("10001", server.lastRequest("/zfbpay/unsign.json").get("user_id"));
		answer = new Object[3];
		run(new UnbindAlipayTask(context, keep(answer)), "alice@example.com");
		UnbindAlipayTask.UnbindResult again = (UnbindAlipayTask.UnbindResult) answer[2];
		assertEquals(400, again.getErrorCode());
		assertTrue(again.getError().length() > 0);

		server.addCoupon("C-1", "500");
		answer = new Object[3];
		// The first exchange of coupon C-1 succeeds with balance 500 in state using; the second
		// one fails with no data.
		run(new CouponExchangeTask(context, keep(answer), false), "10001", "AT1", "C-1");
		CouponExchangeTask.CouponExchangeResult first = (CouponExchangeTask.CouponExchangeResult) answer[2];
		assertTrue(first.isSuccess());
		assertEquals("500", first.getData().getBalance());
		assertEquals("using", first.getData().getState());
		answer = new Object[3];
		run(new CouponExchangeTask(context, keep(answer), false), "10001", "AT1", "C-1");
		CouponExchangeTask.CouponExchangeResult second = (CouponExchangeTask.CouponExchangeResult) answer[2];
		assertEquals(false, second.isSuccess());
		assertNull(second.getData());

		answer = new Object[3];
		run(new GetRechargeActConfigTask(context, keep(answer)), "10001", "AT1", "1");
		GetRechargeActConfigTask.RechargeActConfig act = (GetRechargeActConfigTask.RechargeActConfig) answer[2];
		assertTrue(act.isSuccess());
		assertEquals("99999", act.getRebates()[1].getEndAmount());

		Intent intent = new Intent().putExtra("qihoo_user_id", "10001");
		// ZFB_DAIKOU answers error code 0 and NONE answers 400; GetPayTypeTask's bind_cards.succ
		// is 1.
		assertEquals(0, start(new PayGuideTask(context, intent, "ZFB_DAIKOU")).getInt("error_code"));
		assertEquals(400, start(new PayGuideTask(context, intent, "NONE")).getInt("error_code"));
		assertEquals(1, start(new GetPayTypeTask(context, intent), "st").getJSONObject("bind_cards").getInt("succ"));
	}

	@Test
	public void missingParamsBadAnswerAndNoNetworkGiveAnError() throws Exception {
		answer = new Object[3];
		// An empty access token gives -1, and no exchange request reaches the server, so the
		// parameters are checked before any network call.
		run(new CouponExchangeTask(context, keep(answer), false), "10001", "", "C-1");
		assertEquals(-1, answer[0]);
		assertNull(server.lastRequest("/9/coupon/exchange"));

		// Port 0 lets the system pick a free port; the handler sends exactly the 4 bytes it
		// declares.
		HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bad.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 4);
			ex.getResponseBody().write("oops".getBytes());
			ex.close();
		});
		bad.start();
		System.setProperty("sdk.server", "http://127.0.0.1:" + bad.getAddress().getPort());
		answer = new Object[3];
		run(new GetCommandTask(context, keep(answer)), "1030", "600", "", "", "", "", "");
		assertEquals(-1, answer[0]);
		// A 200 answer that cannot be parsed gives -1 with "bad response".
		assertEquals("bad response", answer[1]);
		final Object[] json = new Object[3];
		// The IntentTask path also reports -1 with null JSON for the same unparseable answer.
		new PayGuideTask(context, new Intent(), "BANK_QUICKPAY").start((code, msg, result) -> {
			json[0] = code;
			json[2] = result;
		});
		await(json);
		assertEquals(-1, json[0]);
		assertNull(json[2]);
		bad.stop(0);

		// Nothing listens on port 1, so the connection fails and the message is "network error"
		// rather than "bad response".
		System.setProperty("sdk.server", "http://127.0.0.1:1");
		answer = new Object[3];
		run(new GetCommandTask(context, keep(answer)), "1030", "600", "", "", "", "", "");
		assertEquals(-1, answer[0]);
		assertEquals("network error", answer[1]);
		assertNull(answer[2]);
	}
}
