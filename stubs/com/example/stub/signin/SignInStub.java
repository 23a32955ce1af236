// Stand-in for the sign-in service (login screen and account server): a test or the start sets
// the account that signs in; the login fills DeviceInfo and SessionHelper with it and answers its
// login JSON, or answers "" (not signed in) when no account is set.
package com.example.stub.signin;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.account.SessionHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class SignInStub {

    private static String sUserId;
    private static String sNick;
    private static String sAvatar;

    /** The account that the next login signs in; a null user id means nobody signs in. */
    public static synchronized void setAccount(String userId, String nick, String avatar) {
        sUserId = userId;
        sNick = nick;
        sAvatar = avatar;
    }

    public static synchronized String login(Context context, Intent intent) {
        if (sUserId == null) {
            return "";
        }
        JSONObject login = new JSONObject();
        try {
            login.put("user_id", sUserId);
            login.put("access_token", UUID.randomUUID().toString());
            login.put("refresh_token", UUID.randomUUID().toString());
            login.put("nick", sNick);
            login.put("avatar", sAvatar);
            login.put("q", "Q=u=" + sUserId);
            login.put("t", "T=s=" + UUID.randomUUID());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        DeviceInfo.setLoginInfo(login.toString());
        SessionHelper.init();
        return login.toString();
    }
}
