/*
 * Runs the pay entry against a stub server and stubbed device state, and checks where the entry
 * hands over. It goes to the pay screen with the pay types, or to the withhold flow when a bound
 * account is preferred and its channel covers the amount. On an expired token it shows a
 * login-expired dialog, and with no network it takes the SMS pay on a suitable SIM. payEntry
 * starts the entry, waits for the next started activity and asserts the entry finishes itself.
 * Offline tests set the network, airplane mode and SIM through Robolectric shadows before
 * starting.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import static com.qihoo.gamecenter.sdk.pay.modules.Screens.app;
import static com.qihoo.gamecenter.sdk.pay.modules.Screens.await;
import static com.qihoo.gamecenter.sdk.pay.modules.Screens.click;
import static com.qihoo.gamecenter.sdk.pay.modules.Screens.intent;
import static com.qihoo.gamecenter.sdk.pay.modules.Screens.serve;
import static com.qihoo.gamecenter.sdk.pay.modules.Screens.signIn;
import static com.qihoo.gamecenter.sdk.pay.modules.Screens.start;
import static com.qihoo.gamecenter.sdk.pay.modules.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.example.stub.server.StubServer;
import com.example.stub.signin.SignInStub;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.login.plugin.util.DeviceInfo;
import com.qihoo.gamecenter.sdk.pay.channel.SmsChannelLoader;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.prefs.PayPrefsWriter;
import com.qihoo.gamecenter.sdk.pay.record.SmsRecordDao;
import com.qihoo.gamecenter.sdk.pay.utils.PayChannelHelper;
import com.qihoo.gamecenter.sdk.protocols.ProtocolKeys;
import com.sshell.minismspay.SshellPayment;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfflinePayTaskTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = serve();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The pay types and limits that the pay server gives, fetched as the pay entry does. */
    private void daikouChannel(int maxAmount) throws Exception {
        // Registers ZFB_DAIKOU on the stub with this maximum amount. In the tests below, a maximum
        // of 500 excludes an amount of 600 and admits one of 300.
        server.setChannel("ZFB_DAIKOU", maxAmount);
        // The one-element array lets the lambda write a value. Because "" + channels turns even a
        // null list into a non-null string, await ends as soon as the callback runs.
        final String[] done = {null};
        PayChannelHelper.requestChannels(app(), new Intent(), (code, msg, channels) -> done[0] = "" + channels);
        await(() -> done[0] != null);
    }

    private static void installAlipay() {
        PackageInfo info = new PackageInfo();
        // Installing this package name in the shadow package manager makes the Alipay app count as
        // installed.
        info.packageName = "com.eg.android.AlipayGphone";
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Runs the pay entry for this amount and gives the Intent that it hands over with. */
    private static Intent payEntry(String amount) throws Exception {
        final ContainerActivity activity = start(intent(ProtocolKeys.FUNCTION_CODE_PAY).putExtra("amount", amount));
        final Intent[] next = {null};
        // Each poll takes the next started activity out of the shadow's queue, so the Intent
        // caught here is consumed.
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        assertTrue(activity.isFinishing());
        return next[0];
    }

    private static String payTypes(Intent next) {
        // Arrays.toString gives a form like [BANK_QUICKPAY, zfb, MOBILE_WEIXIN], which is compared
        // as a string; a missing extra gives "null".
        return Arrays.toString(next.getStringArrayExtra("pay_type_definition"));
    }

    @Test
    public void signedInHandsOverToThePayScreenWithThePayTypes() throws Exception {
        signIn();
        Intent next = payEntry("600");
        assertEquals(1025, next.getIntExtra("function_code", 0));
        assertEquals("[BANK_QUICKPAY, zfb, MOBILE_WEIXIN]", payTypes(next));
        assertEquals(DeviceInfo.getAccessToken(), next.getStringExtra("access_token"));
    }

    @Test
    public void thePayEntryWritesTheDefaultLimitsThenTheServersConfig() throws Exception {
        signIn();
        server.setLimit("YDMM", 77, 777);
        payEntry("600");
        // The default-config mark is already written when the entry hands over, while the server's
        // config arrives later, hence the wait for a non-zero channel code.
        assertTrue(PayPrefsWriter.hasDefaultConfig(app()));
        await(() -> PayPrefsWriter.readChannelCode(app()) != 0);
        assertEquals(31, PayPrefsWriter.readChannelCode(app()));
        // The YDMM limits equal the 77 and 777 set on the stub, so the server's values have
        // replaced the defaults.
        assertEquals("77", PayPrefsWriter.read(app(), "com.qihoopay.sdk.daylimit", "YDMM"));
        assertEquals("777", PayPrefsWriter.read(app(), "com.qihoopay.sdk.monthlimit", "YDMM"));
        assertEquals(Arrays.asList("LTWSD", "LTYBK"), SmsChannelLoader.getChannels(app(), "UNICOM_SMS"));
    }

    @Test
    public void notSignedInSignsInThroughTheSignInServiceFirst() throws Exception {
        // With no one signed in, the entry signs in through the sign-in stub, and the user set
        // here is the one the handed-over Intent carries.
        SignInStub.setAccount("u200", "Other", null);
        Intent next = payEntry("600");
        assertEquals("u200", DeviceInfo.getUserId());
        assertEquals(1025, next.getIntExtra("function_code", 0));
        assertEquals("u200", next.getStringExtra("qihoo_user_id"));
    }

    @Test
    public void aBoundAlipayAccountGoesToTheWithholdFlowAfterTheSignQuery() throws Exception {
        signIn();
        server.setBoundAlipay("alice@example.com");
        daikouChannel(1000);
        // The preference for withhold, a bound account and a channel maximum of 1000 over an
        // amount of 600 together send the entry through the sign query to the withhold flow. That
        // flow stores the string "true" under zfbdku100.
        PayPrefsWriter.setDaikouPreferred(app(), true);
        Intent next = payEntry("600");
        assertEquals(1036, next.getIntExtra("function_code", 0));
        assertTrue(next.getStringExtra("daikou_token").startsWith("DK"));
        assertEquals("true", PayPrefsWriter.read(app(), "com.qihoo.sdk.setdefault", "zfbdku100"));
    }

    @Test
    public void withholdIsOfferedOnlyWhenItsChannelCoversTheAmount() throws Exception {
        signIn();
        // With Alipay installed but no bound account and no preference, withhold is only listed
        // among the pay types.
        installAlipay();
        daikouChannel(500);
        Intent over = payEntry("600");
        assertEquals(1025, over.getIntExtra("function_code", 0));
        assertFalse(payTypes(over).contains("ZFB_DAIKOU"));

        Intent within = payEntry("300");
        assertEquals(1025, within.getIntExtra("function_code", 0));
        assertTrue(payTypes(within), payTypes(within).contains("ZFB_DAIKOU"));
        // The entry offers withhold without querying the sign status first.
        assertEquals(null, server.lastRequest("/zfbpay/sign_status.json"));
    }

    @Test
    public void anExpiredTokenShowsTheLoginExpiredDialogWithTheCollapsedCode() throws Exception {
        // Each pair holds the code the stub returns for the expired token and the code the game
        // receives: 4010202 is reported as 4010201, and 4009913 as 4009911.
        int[][] codes = {{4010202, 4010201}, {4009913, 4009911}};
        for (int[] code : codes) {
            signIn();
            daikouChannel(1000);
            PayPrefsWriter.setDaikouPreferred(app(), true);
            server.expireToken(DeviceInfo.getAccessToken(), code[0]);
            ContainerActivity activity = start(intent(ProtocolKeys.FUNCTION_CODE_PAY));
            // The dialog appears in place of a hand-over, so the test waits for the dialog and not
            // for a started activity.
            await(() -> PayDialog.getCurrent() != null);
            View dialog = PayDialog.getCurrent().getWindow().getDecorView();
            assertTrue(texts(dialog).contains("登录已失效,请重新登录"));
            click(dialog, "确定");
            // Screens.result holds the JSON the game was given, with the second code of the pair
            // and pay type online.
            assertEquals("{\"error_code\":" + code[1] + ",\"pay_type\":\"online\"}", Screens.result);
            assertTrue(activity.isFinishing());
        }
        // Any other error goes on to the pay screen.
        signIn();
        server.expireToken(DeviceInfo.getAccessToken(), 4000001);
        PayPrefsWriter.setDaikouPreferred(app(), true);
        assertEquals(1025, payEntry("600").getIntExtra("function_code", 0));
    }

    private static void offline(boolean airplane) {
        // Neither case has an active network; the airplane flag decides between the airplane toast
        // and the SMS channel checks.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Settings.Global.putInt(app().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, airplane ? 1 : 0);
    }

    /** A Unicom SIM, the Unicom channels turned on, and both channels' day limit. */
    private static void unicomSim(String dayLimit) {
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator("46001");
        // With no network no server config can arrive, so the channel code and the default-config
        // mark are written here directly.
        PayPrefsWriter.saveExtraConfig(app(), "channel_code", "12");
        PayPrefsWriter.markDefaultConfig(app());
        PayPrefsWriter.putValue(app(), "com.qihoopay.sdk.chanelpriority", "ltpriority", "LTWSD:LTYBK:");
        // Both channels get the same day limit: 100 admits a pay of 6, while 0 leaves every
        // channel over its limit.
        PayPrefsWriter.putValue(app(), "com.qihoopay.sdk.daylimit", "LTWSD", dayLimit);
        PayPrefsWriter.putValue(app(), "com.qihoopay.sdk.daylimit", "LTYBK", dayLimit);
    }

    @Test
    public void airplaneModeShowsTheToastAndEnds() {
        offline(true);
        ContainerActivity activity = start(intent(ProtocolKeys.FUNCTION_CODE_PAY));
        assertEquals("飞行模式下，无法进行支付", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unicomSimPaysBySmsOnTheFirstChannelThatPaysAndHandsTheResultToTheGame() throws Exception {
        offline(false);
        unicomSim("100");
        // Status 0 makes the LTYBK stub pay while LTWSD keeps its unpaid default. The finally
        // block restores 1, since this class's tearDown only stops the server.
        SshellPayment.setStatus(0);
        try {
            final ContainerActivity activity = start(intent(ProtocolKeys.FUNCTION_CODE_PAY));
            // Before any click, the offline pay screen shows the price, the product, the service
            // line and the Unicom bill-pay label.
            String shown = texts(activity);
            assertTrue(shown, shown.contains("6元") && shown.contains("100 gold")
                    && shown.contains("客服电话:40060010255") && shown.contains("中国联通手机话费支付"));

            // The store channel answers unpaid, so the pay goes on to the mini SMS channel.
            click(activity.getWindow().getDecorView(), "立即购买");
            await(() -> Screens.result != null);
            assertEquals("{\"error_code\":0,\"pay_type\":\"offline\"}", Screens.result);
            // The success toast uses a custom view whose second child holds the paid message.
            ViewGroup success = (ViewGroup) ShadowToast.getLatestToast().getView();
            assertEquals("成功支付6元", ((TextView) success.getChildAt(1)).getText().toString());
            // The spend is recorded under LTYBK, the channel that paid, as 6 for an amount of 600.
            assertEquals("6", SmsRecordDao.getInstance(app()).find("LTYBK").getDayAmount());
            assertTrue(activity.isFinishing());
        } finally {
            SshellPayment.setStatus(1);
        }
    }

    @Test
    public void channelsAllOverTheirLimitsTakeTheOnlineFlowWhichNeedsTheNetwork() {
        offline(false);
        // A limit of 0 leaves no usable SMS channel, so the entry turns to the online flow and
        // ends with the network toast, since no network is active.
        unicomSim("0");
        ContainerActivity activity = start(intent(ProtocolKeys.FUNCTION_CODE_PAY));
        assertEquals("请检查您的网络是否可用", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
