/*
 * Holds the signed-in user's profile for the SDK. Identity comes live from DeviceInfo on every
 * call. Nick, avatar, cookies and the qiku flag are copied from the stored login JSON only when
 * init runs. Until init, and after an init with no login, these read as empty and false. Call init
 * again after each login change to refresh them.
 */
package com.qihoo.gamecenter.sdk.common.account;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.util.DeviceInfo;

import org.json.JSONObject;

/**
 * The signed-in session. User id and access token are DeviceInfo's login state; nick, avatar,
 * the Q / T cookies and the qiku flag come from the login answer that DeviceInfo keeps, loaded by
 * init().
 */
public class SessionHelper {

    /**
     * Cached profile values, written only by init under the class lock.
     */
    private static String sNick = "";
    private static String sAvatar = "";
    private static String[] sQT = {"", ""};
    private static boolean sQiku = false;

    /**
     * Empty or unparsable login text leaves an empty JSON object, so every field resets to "" or
     * false.
     */
    public static synchronized void init() {
        JSONObject login = null;
        try {
            // Reads the stored login text twice, once to test it and once to parse it.
            if (!TextUtils.isEmpty(DeviceInfo.getLoginInfo())) {
                login = new JSONObject(DeviceInfo.getLoginInfo());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (login == null) {
            login = new JSONObject();
        }
        sNick = login.optString("nick");
        sAvatar = login.optString("avatar");
        // Absent keys give "", so a partial answer still yields a two-element array.
        sQT = new String[] {login.optString("q"), login.optString("t")};
        sQiku = login.optBoolean("is_qiku");
    }

    public static String getUserId() {
        // Read from DeviceInfo on each call, not cached by init.
        return DeviceInfo.getUserId();
    }

    public static String getAccessToken() {
        return DeviceInfo.getAccessToken();
    }

    public static String getNick() {
        return sNick;
    }

    public static String getAvatar() {
        return sAvatar;
    }

    /** The Q and T cookies as "Q=..." and "T=..."; empty when not signed in. */
    public static String[] getQTCookies() {
        // A copy, so callers cannot change the stored array.
        return sQT.clone();
    }

    public static boolean isQiku() {
        return sQiku;
    }
}
