/*
 * Answers whether someone is signed in by reading the user id and access token that DeviceInfo
 * parsed from the last login answer. It holds no state of its own.
 */
package com.qihoo.gamecenter.sdk.login.plugin.manager;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.util.DeviceInfo;

/**
 * The login plugin's view of the session: signed in when a user id and an access token are held.
 */
public class PluginLoginManager {

    private static final PluginLoginManager INSTANCE = new PluginLoginManager();

    public static PluginLoginManager getInstance() {
        return INSTANCE;
    }

    public boolean isLoggedIn() {
        // Both values must be non-empty. After DeviceInfo.setLoginInfo(null) both are "", so this
        // returns false.
        return !TextUtils.isEmpty(DeviceInfo.getUserId()) && !TextUtils.isEmpty(DeviceInfo.getAccessToken());
    }
}
