/*
 * Checks how PanelInfo.parse turns panel JSON into user, module and benefit models, and how a
 * signed-in session overrides the server's user. signIn puts an account on SignInStub and runs
 * LoginRequestHelper.startLogin with a callback that ignores its data, so the session values exist
 * before parse runs. signOut clears both the account and the login info after each test. USER is
 * the server's user object, spliced into each JSON body.
 */
package com.qihoo.gamecenter.sdk.suspend.panel.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;


import com.example.stub.signin.SignInStub;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.plugin.util.DeviceInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginRequestHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PanelInfoTest {

  /**
   * Its nick and avatars differ from every session value used, so each assertion shows which
   * source won.
   */
  private static final String USER =
      "\"user\":{\"qid\":\"1001\",\"nick\":\"ServerNick\",\"avatar\":\"s.png\",\"avatar_large\":\"S.png\"}";

  private static void signIn(String nick, String avatar) {
    SignInStub.setAccount("1001", nick, avatar);
    LoginRequestHelper.startLogin(RuntimeEnvironment.getApplication(), new Intent(),
        new IDispatcherCallback() {
          @Override
          public void onFinished(String data) {
          }
        });
  }

  @After
  public void signOut() {
    SignInStub.setAccount(null, null, null);
    DeviceInfo.setLoginInfo(null);
  }

  @Test
  public void parsesUserModulesAndBenefitsWithTheSessionOverridingAvatarAndNick() {
    signIn("SessionNick", "session.png");
    // "com.game" is the host package; modules without their own package take it.
    PanelInfo info = PanelInfo.parse("{\"hasrank\":1," + USER + ",\"module\":["
        + "{\"key\":\"gift\"},"
        + "{\"key\":\"pay\",\"packname\":\"com.other\",\"activityname\":\"com.other.Main\",\"function_code\":\"x\"},"
        + "{\"key\":\"acc\",\"function_code\":1041}],"
        + "\"benefit\":[{\"id\":\"1\",\"super\":\"1\"},{\"id\":\"2\",\"super\":\"0\"},{\"id\":\"3\"}]}",
        null, "com.game");

    assertTrue(info.isHasRank());
    assertEquals("SessionNick", info.getUser().getNick());
    assertEquals("session.png", info.getUser().getAvatar());
    // The session avatar fills both the avatar and the large avatar.
    assertEquals("session.png", info.getUser().getAvatarLarge());
    // A module with only a key gets the host package, ContainerActivity and function code 2049.
    ModuleInfo plain = (ModuleInfo) info.getModules().get(0);
    assertEquals("com.game", plain.getPackName());
    assertEquals("com.qihoo.gamecenter.sdk.activity.ContainerActivity", plain.getActivityName());
    assertEquals(2049, plain.getFunctionCode());
    ModuleInfo given = (ModuleInfo) info.getModules().get(1);
    assertEquals("com.other", given.getPackName());
    assertEquals("com.other.Main", given.getActivityName());
    // A function_code of "x" is not a number and ends up 0; a numeric 1041 is kept.
    assertEquals(0, given.getFunctionCode());
    assertEquals(1041, ((ModuleInfo) info.getModules().get(2)).getFunctionCode());
    // super "1" is true, while "0" or a missing super reads as false.
    assertTrue(((BenefitInfo) info.getBenefits().get(0)).isSuper());
    assertFalse(((BenefitInfo) info.getBenefits().get(1)).isSuper());
    assertFalse(((BenefitInfo) info.getBenefits().get(2)).isSuper());
  }

  @Test
  public void emptySessionValuesKeepTheServerUser() {
    // With no session the server's nick stands.
    PanelInfo signedOut = PanelInfo.parse("{" + USER + "}", null, "com.game");
    assertEquals("ServerNick", signedOut.getUser().getNick());

    // An empty session avatar leaves the server's avatars in place, while the non-empty session
    // nick still overrides.
    signIn("SessionNick", "");
    PanelInfo info = PanelInfo.parse("{" + USER + "}", null, "com.game");
    assertEquals("SessionNick", info.getUser().getNick());
    assertEquals("s.png", info.getUser().getAvatar());
    assertEquals("S.png", info.getUser().getAvatarLarge());
  }

  @Test
  public void aMalformedModuleArrayDropsModulesAndBenefitsButKeepsTheRest() {
    PanelInfo info = PanelInfo.parse("{\"hasrank\":2," + USER + ",\"module\":[{\"key\":\"a\"},3],"
        + "\"benefit\":[{\"id\":\"1\",\"super\":\"1\"}]}", null, "com.game");

    // hasrank 2 reads as false, unlike 1 above.
    assertFalse(info.isHasRank());
    assertEquals("ServerNick", info.getUser().getNick());
    // The number 3 in the module array drops both lists, even though the benefit array is well
    // formed; hasrank, the user and the package survive.
    assertNull(info.getModules());
    assertNull(info.getBenefits());
    assertEquals("com.game", info.getPackName());
    // Empty input gives null, not an empty PanelInfo.
    assertNull(PanelInfo.parse("", null, "com.game"));
  }
}
