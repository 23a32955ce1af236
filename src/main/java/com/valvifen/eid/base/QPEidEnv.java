/*
 * Runs the eID card payment. pay first checks the card state from EidCardManager, then shows a
 * PPKeyboard; its onDismiss either reports a cancel or verifies the PIN and computes the MAC.
 * sendResult broadcasts exactly one outcome per call on every path, including failures thrown
 * before the keypad appears.
 */
package com.valvifen.eid.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.eidlink.sdk.EidCardException;
import com.valvifen.eid.EidCardManager;
import com.valvifen.eid.StatusCode;

import cn.pp.pwdkeyboard.IPwdKeyboard;
import cn.pp.pwdkeyboard.PPKeyboard;

/**
 * The eID payment. The card read last through EidCardManager must be an activated eID card; its
 * holder enters the PIN on the keypad, the card checks it and signs the order's seckey with its
 * MAC. The outcome is a broadcast whose action is the token, with pay_state
 * StatusCode.CODE_100 (paid), CODE_200 (failed) or CODE_300 (cancelled on the keypad).
 */
public class QPEidEnv {

	private static final int MAC_LENGTH = 8;

	/**
	 * context must be an Activity: the keypad shows over it.
	 */
	public static void pay(final Context context, final String token, final String seckey) {
		try {
			if (!EidCardManager.isEidCard() || !EidCardManager.isActivated()) {
				// A card that is not eID or not activated fails at once, and the keypad is never
				// shown.
				sendResult(context, token, StatusCode.CODE_200);
				return;
			}
			PPKeyboard keyboard = new PPKeyboard((Activity) context);
			keyboard.setOnPwdKeyboardListener(new IPwdKeyboard() {
				@Override
				public void onDismiss(String pwd, int count, int code) {
					int state = StatusCode.CODE_300; // code 4: closed with back
					if (code != 4) {
						try {
							// computeMac runs only after verifyPin returns. A wrong PIN throws,
							// skipping the MAC and giving CODE_200.
							EidCardManager.verifyPin(pwd);
							// seckey is turned into bytes with the platform default charset before
							// the MAC is computed.
							EidCardManager.computeMac(seckey.getBytes(), MAC_LENGTH);
							state = StatusCode.CODE_100;
						} catch (EidCardException e) {
							state = StatusCode.CODE_200;
						}
					}
					sendResult(context, token, state);
				}
			});
			keyboard.pwdKeyboardShow();
		} catch (Exception e) {
			// No card read yet, a card error, or a keypad that could not start.
			sendResult(context, token, StatusCode.CODE_200);
		}
	}

	private static void sendResult(Context context, String token, int state) {
		// The token is used as the broadcast action, so only receivers registered for that exact
		// action get the result.
		Intent intent = new Intent(token);
		intent.putExtra("pay_state", state);
		context.sendBroadcast(intent);
	}
}
