/*
 * Tests LoginConfigHelper's fetch of login settings from StubServer and the readers that return
 * them: one-key login, and random-account quick registration with and without a SIM. fetch() waits
 * by queueing a marker on AsyncTask.SERIAL_EXECUTOR, which runs tasks one at a time in order, so
 * the marker runs only after the fetch's task is done. With nothing fetched, all three readers
 * return true.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.example.stub.server.StubServer;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginRequestHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoginConfigHelperTest {

  private StubServer server;
  private Application app;

  @Before
  public void startServer() {
    server = StubServer.start();
    app = RuntimeEnvironment.getApplication();
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /** Fetches and waits until the fetch's background task is done. */
  private void fetch() throws Exception {
    LoginConfigHelper.fetchLoginConfig(app);
    final CountDownLatch done = new CountDownLatch(1);
    AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
      @Override
      public void run() {
        done.countDown();
      }
    });
    // The 20-second bound turns a hung task into a failed assertion instead of a stuck test.
    assertTrue(done.await(20, TimeUnit.SECONDS));
  }

  private void assertSettings(boolean oneKey, boolean sim, boolean noSim) {
    assertEquals(oneKey, LoginConfigHelper.isOneKeyLoginEnabled(app));
    assertEquals(sim, LoginConfigHelper.isQuickRegisterRandomAccount(app, true));
    assertEquals(noSim, LoginConfigHelper.isQuickRegisterRandomAccount(app, false));
  }

  @Test
  public void fetchStoresTheServerSettingsThatTheReadersGiveBack() throws Exception {
    assertSettings(true, true, true);

    // Per these cases, the first value turns one-key login on, and a 1 in the second or third
    // value turns random-account registration off with or without a SIM: (0,0,1) reads back as
    // (false,true,false).
    server.setLoginSetting(0, 0, 1);
    fetch();
    assertSettings(false, true, false);
    // The request carries the SDK version and a sign.
    Map<String, String> request = server.lastRequest("/10/popup/gamesetting");
    assertEquals(LoginRequestHelper.getSdkVersion(), request.get("sdkver"));
    assertNotNull(request.get("sign"));

    server.setLoginSetting(1, 1, 0);
    fetch();
    assertSettings(true, false, true);
  }

  @Test
  public void anErrorAnswerOrNoAnswerKeepsTheStoredSettings() throws Exception {
    server.setLoginSetting(0, 0, 0);
    fetch();
    assertSettings(false, true, true);

    server.setLoginSetting(1, 1, 1);
    // Removing APP_ID keeps the stored (false,true,true), although the server now holds (1,1,1),
    // which would read as (true,false,false).
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
        .applicationInfo.metaData.remove("APP_ID");
    fetch();
    assertSettings(false, true, true);

    // A server with no setting also leaves the stored values alone; APP_ID is put back so only the
    // missing setting differs.
    server.removeLoginSetting();
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
        .applicationInfo.metaData.putString("APP_ID", "201601");
    fetch();
    assertSettings(false, true, true);

    server.stop();
    fetch();
    assertSettings(false, true, true);
    // Restarted so the @After method has a running server to stop.
    server = StubServer.start();
  }

  @Test
  public void withoutNetworkNothingIsFetched() throws Exception {
    server.setLoginSetting(0, 1, 1);
    // With no active network the fetch sends nothing, and the defaults stay all true.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
        .setActiveNetworkInfo(null);
    fetch();
    assertSettings(true, true, true);
  }
}
