/*
 * Opens the account-setting screen in a ContainerActivity against a stub server that is started
 * before each test and stopped after it. The tests check the masked bound account, the unbind flow
 * through a PayDialog, the empty state, and the retry after a failed load. open waits until an
 * expected text is on screen, so each test begins from that state. Whether signIn and the bound
 * account are set before or after opening decides if the first load succeeds.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import static com.qihoo.gamecenter.sdk.pay.modules.Screens.await;
import static com.qihoo.gamecenter.sdk.pay.modules.Screens.click;
import static com.qihoo.gamecenter.sdk.pay.modules.Screens.find;
import static com.qihoo.gamecenter.sdk.pay.modules.Screens.intent;
import static com.qihoo.gamecenter.sdk.pay.modules.Screens.serve;
import static com.qihoo.gamecenter.sdk.pay.modules.Screens.signIn;
import static com.qihoo.gamecenter.sdk.pay.modules.Screens.start;
import static com.qihoo.gamecenter.sdk.pay.modules.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.example.stub.server.StubServer;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.protocols.ProtocolKeys;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingLauncherTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = serve();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Blocks until the expected text appears among the activity's texts, which covers the
     * asynchronous account query.
     */
    private static ContainerActivity open(final String expected) throws Exception {
        final ContainerActivity activity = start(intent(ProtocolKeys.FUNCTION_CODE_ACCOUNT_SETTING));
        await(() -> texts(activity).contains(expected));
        return activity;
    }

    @Test
    public void aBoundAccountIsShownMaskedAndCanBeUnbound() throws Exception {
        signIn();
        server.setBoundAlipay("alice@example.com");
        // The screen is awaited by the masked form of the bound account, never the full one.
        final ContainerActivity activity = open("*****e@example.com");
        assertTrue(texts(activity).contains("账号: Gamer"));

        View screen = activity.getWindow().getDecorView();
        // The unbind label's grandparent is the clickable row, so the click goes to that view and
        // not to the text itself.
        TextView unbind = find(screen, TextView.class, "解绑", new int[1]);
        ((View) unbind.getParent().getParent()).performClick();
        // Confirming in the current PayDialog sends the unbind request, and the request carries
        // the masked account number as shown on screen.
        click(PayDialog.getCurrent().getWindow().getDecorView(), "确定解绑");
        await(() -> texts(activity).contains("暂无绑定的支付宝账号"));
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertEquals("*****e@example.com", server.lastRequest("/zfbpay/unsign.json").get("account_no"));
    }

    @Test
    public void noBoundAccountShowsTheEmptyState() throws Exception {
        signIn();
        open("暂无绑定的支付宝账号");
    }

    @Test
    public void aFailedLoadOffersARetry() throws Exception {
        // Opening before signIn makes the first account query fail, so the retry text is what
        // appears.
        ContainerActivity activity = open("获取信息失败，请点击刷新");
        signIn();
        server.setBoundAlipay("bob@example.com");
        // A double tap queries once.
        TextView retry = find(activity.getWindow().getDecorView(), TextView.class, "获取信息失败，请点击刷新", new int[1]);
        retry.performClick();
        retry.performClick();
        await(() -> texts(activity).contains("*****example.com"));
        // Queries run one after another: once this marker has run, a second one has answered.
        CountDownLatch queried = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(queried::countDown);
        // Ten seconds bounds the wait for the queries queued before the marker.
        assertTrue(queried.await(10, TimeUnit.SECONDS));
        Screens.idle();
    }
}
