/*
 * Runs the pay tasks against a StubServer started for each test, with a session built from login
 * JSON given to DeviceInfo. Each async task reports through keep(answer), and await(answer) waits
 * for it. Slot 2 of the returned array is read as the parsed result. The SMS part drives
 * DxSmsSender through the shadowed SmsManager by firing the sent PendingIntent with a failure
 * code.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import static com.qihoo.gamecenter.sdk.common.task.HttpTaskTest.await;
import static com.qihoo.gamecenter.sdk.common.task.HttpTaskTest.keep;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.example.stub.server.StubServer;
import com.qihoo.gamecenter.sdk.common.account.SessionHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.DeviceInfo;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayStatus;
import com.qihoo.gamecenter.sdk.pay.config.OfflineConfigTask;
import com.qihoo.gamecenter.sdk.pay.utils.PayChannelHelper;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SMS order and the telecom SMS sender's failures; the offline config and the pay channels. */
@RunWith(RobolectricTestRunner.class)
public class PayTasksTest {
	private StubServer server;
	private Context context;
	private Intent intent;

	@Before
	public void setUp() {
		server = StubServer.start();
		context = RuntimeEnvironment.getApplication();
		// An empty extra gives login JSON with only user_id and access_token.
		signIn("");
		intent = new Intent().putExtra("access_token", "AT1").putExtra("qihoo_user_id", "10001")
				.putExtra("amount", "30000").putExtra("pay_amount", "30000").putExtra("productId", "gem")
				.putExtra("product_name", "Gem");
	}

	@After
	public void tearDown() {
		server.stop();
		// null clears the login info, and SessionHelper is re-initialised with nothing, so the
		// next test starts signed out.
		signIn(null);
	}

	private static void signIn(String extra) {
		// extra is spliced before the closing brace, so any extra field must begin with a comma.
		DeviceInfo.setLoginInfo(extra == null ? null : "{\"user_id\":\"10001\",\"access_token\":\"AT1\"" + extra + "}");
		// Must follow setLoginInfo so the session is rebuilt from the JSON just stored.
		SessionHelper.init();
	}

	@Test
	public void smsOrderAndTelecomSmsFailures() throws Exception {
		Object[] answer = new Object[3];
		new CmccSmsOrderTask(context, keep(answer), intent).execute("cp-info");
		CmccSmsOrderTask.Result cmcc = (CmccSmsOrderTask.Result) await(answer)[2];
		assertTrue(cmcc.isSuccess());
		assertFalse(cmcc.getSmsContent().isEmpty());

		final Object[] sms = new Object[3];
		DxSmsSender.DxSmsCallback callback = (status, data, msg) -> sms[0] = status;
		new DxSmsSender().send(context, intent, "10661234", "DX#600", callback);
		// The sender's sent PendingIntent is fired with the generic failure code, which must come
		// back to the callback as FAILURE; await waits for slot 0 to be filled.
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent()
				.send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals(PayStatus.FAILURE, await(sms)[0]);
		sms[0] = null;
		// With an empty number the failure is reported at once: slot 0 is checked with no await.
		new DxSmsSender().send(context, intent, "", "DX#600", callback);
		assertEquals(PayStatus.FAILURE, sms[0]);
	}

	@Test
	public void offlineConfigAndChannels() throws Exception {
		// The day limit of 30 for DXLT is read back from the config below; the second value is not
		// checked here.
		server.setLimit("DXLT", 30, 90);
		Object[] answer = new Object[3];
		new OfflineConfigTask(context, keep(answer)).execute();
		OfflineConfigTask.ConfigResponse config = (OfflineConfigTask.ConfigResponse) await(answer)[2];
		assertTrue(config.isSuccess());
		assertEquals("30", config.getDayLimits().get("DXLT"));
		assertEquals("LTWSD:LTYBK:", config.getUnicomPriority());

		answer = new Object[3];
		// loadPayChannels reads what requestChannels stored, so the request is awaited first.
		PayChannelHelper.requestChannels(context, intent, keep(answer));
		await(answer);
		List<PayChannel> channels = PayChannelHelper.loadPayChannels(context, intent);
		assertEquals("ZFB_DAIKOU", channels.get(0).getPayType());
		assertEquals(50000, channels.get(0).getMaxAmount());
	}
}
