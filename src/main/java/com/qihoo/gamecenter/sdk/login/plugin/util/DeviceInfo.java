/*
 * Holds the login state in static fields that only setLoginInfo fills. It parses the login JSON
 * and splits out the user id, access token and refresh token, which the getters then read without
 * locking. The singleton instance carries no state, because every field is static.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The login state: the login answer as it was received, and the user id, access token and
 * refresh token read from it. Empty when nobody is signed in.
 */
public class DeviceInfo {

    private static final DeviceInfo INSTANCE = new DeviceInfo();

    private static String sLoginInfo = "";
    private static String sUserId = "";
    private static String sAccessToken = "";
    private static String sRefreshToken = "";

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    /** Keeps a login answer; null or empty signs out. */
    public static synchronized void setLoginInfo(String loginInfo) {
        // Starting from an empty object means a null, empty or unparsable answer leaves every
        // token as "", since optString returns "" for a missing key.
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(loginInfo)) {
                json = new JSONObject(loginInfo);
            }
        } catch (Exception e) {
            LoginLogger.error("DeviceInfo", "bad login info: ", e);
            // An unparsable answer is dropped too, so getLoginInfo never returns text whose tokens
            // were not read.
            loginInfo = "";
        }
        sLoginInfo = loginInfo == null ? "" : loginInfo;
        sUserId = json.optString("user_id");
        sAccessToken = json.optString("access_token");
        sRefreshToken = json.optString("refresh_token");
    }

    public static String getLoginInfo() {
        return sLoginInfo;
    }

    public static String getUserId() {
        return sUserId;
    }

    public static String getAccessToken() {
        return sAccessToken;
    }

    public static String getRefreshToken() {
        return sRefreshToken;
    }
}
