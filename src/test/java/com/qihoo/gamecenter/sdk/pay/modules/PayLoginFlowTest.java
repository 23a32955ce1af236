/*
 * Launches the withhold-signing screen with a sign URI for a signed-in user, then checks what its
 * controls do. Signing needs the Alipay app, opens it with the URI, and queries the sign result on
 * resume. The pay-method popup can sign in again and hand over to the pay screen. An expired-login
 * code sent in a new Intent is reported to the game. setUp asserts the screen's first texts, so
 * every test starts from a shown screen.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import static com.qihoo.gamecenter.sdk.pay.modules.Screens.app;
import static com.qihoo.gamecenter.sdk.pay.modules.Screens.await;
import static com.qihoo.gamecenter.sdk.pay.modules.Screens.click;
import static com.qihoo.gamecenter.sdk.pay.modules.Screens.find;
import static com.qihoo.gamecenter.sdk.pay.modules.Screens.intent;
import static com.qihoo.gamecenter.sdk.pay.modules.Screens.launch;
import static com.qihoo.gamecenter.sdk.pay.modules.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.stub.server.StubServer;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.login.plugin.util.DeviceInfo;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.protocols.ProtocolKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayLoginFlowTest {

    /**
     * Signing opens this URI, URL-encoded in GBK, inside a fixed Alipay start URI.
     */
    private static final String SIGN_URI = "https://pay.example/zfbpay/sign?token=DK1";

    private StubServer server;
    /**
     * The controller is kept so tests can pause, resume and send new intents to the same activity.
     */
    private ActivityController<ContainerActivity> controller;

    @Before
    public void setUp() {
        server = StubServer.start();
        Screens.signIn();
        controller = launch(intent(ProtocolKeys.FUNCTION_CODE_ALIPAY_DAIKOU).putExtra("signUri", SIGN_URI));
        String shown = texts(controller.get());
        assertTrue(shown, shown.contains("6元") && shown.contains("使用支付宝快付支付")
                && shown.contains("您需要先进行支付宝代扣授权才能进行支付"));
    }

    @After
    public void tearDown() {
        LoadingDialogManager.INSTANCE.dismiss(); // the loading dialog outlives its screen
        server.stop();
    }

    @Test
    public void withoutTheAlipayAppSigningAsksToInstallIt() {
        click(controller.get().getWindow().getDecorView(), "立即授权");
        assertEquals("您需要先安装支付宝钱包才能授权", ShadowToast.getTextOfLatestToast());
        // Without the app, the toast is the only outcome and no activity is started.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void withTheAlipayAppSigningOpensItThenQueriesTheSignOnResume() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.eg.android.AlipayGphone";
        shadowOf(app().getPackageManager()).installPackage(info);
        click(controller.get().getWindow().getDecorView(), "立即授权");
        Intent sign = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("alipays://platformapi/startapp?appId=20000067&url="
                + java.net.URLEncoder.encode(SIGN_URI, "GBK"), sign.getDataString());

        // Back from the Alipay app with no account signed: the sign query offers to sign again.
        controller.pause().resume();
        await(() -> PayDialog.getCurrent() != null);
        assertTrue(server.lastRequest("/zfbpay/query_bind.json") != null);
        View dialog = PayDialog.getCurrent().getWindow().getDecorView();
        assertTrue(texts(dialog).contains("其他支付方式"));
        // Signing again opens the sign URI that the query answered.
        find(dialog, Button.class, "", new int[1]).performClick();
        assertTrue(shadowOf(controller.get()).getNextStartedActivity().getDataString().contains(
                java.net.URLEncoder.encode("https://pay.example/zfbpay/sign.htm?user_id=", "GBK")));
    }

    private void choosePayMethod(String label) {
        View screen = controller.get().getWindow().getDecorView();
        ((View) find(screen, TextView.class, "使用支付宝快付支付", new int[1]).getParent()).performClick();
        click(shadowOf(app()).getLatestPopupWindow().getContentView(), label);
    }

    @Test
    public void otherPayMethodsSignInOnDemandAndHandOverToThePayScreen() {
        // Clearing the login info forces a new sign-in on hand-over, as the handed-over user u100
        // shows.
        DeviceInfo.setLoginInfo("");
        choosePayMethod("使用支付宝快付支付");
        // Choosing the method already in use starts nothing.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        choosePayMethod("其他支付方式");
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(1025, next.getIntExtra("function_code", 0));
        assertEquals("u100", DeviceInfo.getUserId());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void anExpiredLoginShowsTheDialogAndReportsToTheGame() {
        // The code 4009911 reaches the running activity as action_code in a new Intent, and
        // Screens.idle then lets it show the dialog.
        controller.newIntent(new Intent().putExtra("action_code", 4009911));
        Screens.idle();
        View dialog = PayDialog.getCurrent().getWindow().getDecorView();
        assertTrue(texts(dialog).contains("登录已失效,请重新登录"));
        click(dialog, "确定");
        // Unlike the entry's expired-token codes, this one is reported unchanged.
        assertEquals("{\"error_code\":4009911,\"pay_type\":\"online\"}", Screens.result);
        assertTrue(controller.get().isFinishing());
    }
}
