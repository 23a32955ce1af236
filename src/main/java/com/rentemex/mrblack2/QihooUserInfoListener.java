package com.rentemex.mrblack2;

/**
 * Callback giving user info as a QihooUserInfo object or as a string.
 */
public interface QihooUserInfoListener {

	public void onGotUserInfo(QihooUserInfo userInfo);

	public void gotUserInfo(String userdata);
}
