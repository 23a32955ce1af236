package com.qihoo.gamecenter.sdk.pay.task;

import static com.qihoo.gamecenter.sdk.common.task.HttpTaskTest.await;
import static com.qihoo.gamecenter.sdk.common.task.HttpTaskTest.keep;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.example.stub.server.StubServer;
import com.qihoo.gamecenter.sdk.common.account.SessionHelper;
import com.qihoo.gamecenter.sdk.common.http.JsonCallback;
import com.qihoo.gamecenter.sdk.common.task.IntentTask;
import com.qihoo.gamecenter.sdk.login.plugin.util.DeviceInfo;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayStatus;
import com.qihoo.gamecenter.sdk.pay.config.OfflineConfigTask;
import com.qihoo.gamecenter.sdk.pay.utils.PayChannelHelper;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each pay task's request to the server stand-in and its parsed answer. */
@RunWith(RobolectricTestRunner.class)
public class PayTasksTest {
	private StubServer server;
	private Context context;
	private Intent intent;

	@Before
	public void setUp() {
		server = StubServer.start();
		context = RuntimeEnvironment.getApplication();
		signIn("");
		intent = new Intent().putExtra("access_token", "AT1").putExtra("qihoo_user_id", "10001")
				.putExtra("amount", "30000").putExtra("pay_amount", "30000").putExtra("productId", "gem")
				.putExtra("product_name", "Gem");
	}

	@After
	public void tearDown() {
		server.stop();
		signIn(null);
	}

	private static void signIn(String extra) {
		DeviceInfo.setLoginInfo(extra == null ? null : "{\"user_id\":\"10001\",\"access_token\":\"AT1\"" + extra + "}");
		SessionHelper.init();
	}

	private static JSONObject start(IntentTask task, String... params) throws InterruptedException {
		final Object[] box = new Object[3];
		JsonCallback callback = (code, msg, json) -> {
			box[0] = code;
			box[2] = json;
		};
		if (task instanceof SignStatusQuery) {
			((SignStatusQuery) task).query(callback);
		} else {
			task.start(callback, params);
		}
		await(box);
		assertEquals(0, box[0]);
		return (JSONObject) box[2];
	}

	@Test
	public void bankCardOrderConfirmAndCreditQuery() throws Exception {
		server.addBankCard("6222****1234", "ICBC", "sms");
		Object[] b = new Object[3];
		new BankCardOrderTask(context, false, keep(b), intent).execute("6222****1234");
		BankCardOrderTask.Result order = (BankCardOrderTask.Result) await(b)[2];
		assertTrue(order.isSuccess() && order.isSmsVerifyRequired() && order.isSmsNeeded() && order.hasSendSms());
		assertFalse(order.isPayPwdNeeded());
		String id = order.getOrderId();

		b = new Object[3];
		new BankCardConfirmTask(context, intent, keep(b)).execute(id, "000000", "");
		assertTrue(((BankCardConfirmTask.Result) await(b)[2]).isVerifyIncorrect());
		b = new Object[3];
		new BankCardConfirmTask(context, intent, keep(b)).execute(id, server.smsCode(id), "");
		assertTrue(((BankCardConfirmTask.Result) await(b)[2]).isSuccess());

		b = new Object[3];
		new CreditTask(context, keep(b)).execute("10001", id);
		assertEquals(11, ((CreditTask.CreditTaskResult) await(b)[2]).getStatus());
		server.markPaid(id);
		b = new Object[3];
		new CreditTask(context, keep(b)).execute("10001", id, "1");
		CreditTask.CreditTaskResult paid = (CreditTask.CreditTaskResult) await(b)[2];
		assertEquals(0, paid.getErrorCode());
		assertEquals(0, paid.getStatus());

		b = new Object[3];
		new BankCardOrderTask(context, true, keep(b), intent).execute("9999");
		BankCardOrderTask.Result unbound = (BankCardOrderTask.Result) await(b)[2];
		assertFalse(unbound.isSuccess());
		assertEquals("card not bound", unbound.getMessage());

		b = new Object[3];
		new BindCardsTask(context, keep(b)).execute("10001", "AT1", "pay_reload");
		assertEquals(1, ((BindCardsTask.BindCardsResult) await(b)[2]).getCards().size());
	}

	@Test
	public void smsOrderAndTelecomSmsResultFromTheSentBroadcast() throws Exception {
		Object[] b = new Object[3];
		new CmccSmsOrderTask(context, keep(b), intent).execute("cp-info");
		CmccSmsOrderTask.Result cmcc = (CmccSmsOrderTask.Result) await(b)[2];
		assertTrue(cmcc.isSuccess());
		assertEquals("YD" + cmcc.getOrderId(), cmcc.getSmsContent());

		final Object[] sms = new Object[3];
		DxSmsSender.DxSmsCallback callback = (status, data, msg) -> sms[0] = status;
		new DxSmsSender().send(context, intent, "10661234", "DX#600", callback);
		assertEquals("10661234", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
		assertEquals(PayStatus.SUCCESS, await(sms)[0]);
		sms[0] = null;
		new DxSmsSender().send(context, intent, "10661234", "DX#600", callback);
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent()
				.send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals(PayStatus.FAILURE, await(sms)[0]);
		sms[0] = null;
		new DxSmsSender().send(context, intent, "", "DX#600", callback);
		assertEquals(PayStatus.FAILURE, sms[0]);
	}

	@Test
	public void ordersOfEveryKind() throws Exception {
		JSONObject eid = start(new EidBankOrderTask(context, intent));
		assertEquals(4009911, eid.getInt("error_code"));
		signIn(",\"q\":\"Q=qq\",\"t\":\"T=tt\"");
		eid = start(new EidBankOrderTask(context, intent));
		assertEquals(0, eid.getInt("error_code"));
		assertTrue(eid.getJSONObject("record").getString("token").length() > 0);

		assertEquals(4009950, start(new AliPayOrderTask(context, intent)).getInt("error_code"));
		server.setBoundAlipay("alice@example.com");
		JSONObject quick = start(new AliPayOrderTask(context, intent));
		assertEquals(4009930, quick.getInt("error_code"));
		assertTrue(quick.getString("order_id").length() > 0);
		assertEquals(4009930, start(new QcoinOrderTask(context, intent)).getInt("error_code"));

		JSONObject alipay = start(new com.qihoo.gamecenter.sdk.pay.channel.OrderRequestTask(context, null),
				"amount=600&access_token=AT1&app_order_id=A1");
		assertTrue(alipay.getString("paydata").contains("out_trade_no=\"" + alipay.getString("order_id")));
		JSONObject repeated = start(new com.qihoo.gamecenter.sdk.pay.channel.OrderRequestTask(context, null),
				"amount=600&access_token=AT1&app_order_id=A1");
		assertEquals(4009909, repeated.getInt("error_code"));
		JSONObject noToken = start(new com.qihoo.gamecenter.sdk.pay.channel.OrderRequestTask(context, null), "amount=600");
		assertEquals(4010201, noToken.getInt("error_code"));
	}

	@Test
	public void signStatusFinishesBeforeTheCallback() throws Exception {
		final String[] finished = new String[1];
		SignStatusQuery query = new SignStatusQuery(context, intent);
		query.setOnFinishListener(info -> finished[0] = info);
		JSONObject unbound = start(query).getJSONObject("sign_data");
		assertTrue(finished[0].contains("sign_data"));
		assertTrue(unbound.getString("sign_url").length() > 0);
		server.setBoundAlipay("alice@example.com");
		JSONObject bound = start(new SignStatusQuery(context, intent)).getJSONObject("sign_data");
		assertEquals("", bound.getString("sign_url"));
		assertEquals("alice@example.com", bound.getString("account_id"));
	}

	@Test
	public void configsChannelsActivityAndGuide() throws Exception {
		server.setLimit("DXLT", 30, 90);
		Object[] b = new Object[3];
		new OfflineConfigTask(context, keep(b)).execute();
		OfflineConfigTask.ConfigResponse config = (OfflineConfigTask.ConfigResponse) await(b)[2];
		assertTrue(config.isSuccess());
		assertEquals("30", config.getDayLimits().get("DXLT"));
		assertEquals("LTWSD:LTYBK:", config.getUnicomPriority());

		b = new Object[3];
		PayChannelHelper.requestChannels(context, intent, keep(b));
		await(b);
		List<PayChannel> channels = PayChannelHelper.loadPayChannels(context, intent);
		assertEquals("ZFB_DAIKOU", channels.get(0).getPayType());
		assertEquals(50000, channels.get(0).getMaxAmount());

		b = new Object[3];
		new GetRechargeActConfigTask(context, keep(b)).execute("10001", "AT1", "1");
		GetRechargeActConfigTask.RechargeActConfig act = (GetRechargeActConfigTask.RechargeActConfig) await(b)[2];
		assertTrue(act.isSuccess());
		assertEquals("99999", act.getRebates()[1].getEndAmount());

		assertEquals(0, start(new PayGuideTask(context, intent, "ZFB_DAIKOU")).getInt("error_code"));
		assertEquals(400, start(new PayGuideTask(context, intent, "NONE")).getInt("error_code"));
		JSONObject types = start(new GetPayTypeTask(context, intent), "st");
		assertEquals(1, types.getJSONObject("bind_cards").getInt("succ"));
	}
}
