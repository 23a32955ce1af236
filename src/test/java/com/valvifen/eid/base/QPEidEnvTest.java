/*
 * Runs QPEidEnv.pay end to end with the card from EidCardManagerTest and the password keyboard,
 * and reads the outcome from a broadcast. Each call registers a receiver for an action equal to
 * its token. A fresh token per call keeps outcomes apart, since earlier receivers stay registered.
 * The looper is idled once so the keyboard shows, then again after typing so the broadcast is
 * delivered.
 */
package com.valvifen.eid.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.eidlink.sdk.EidCard;
import com.valvifen.eid.EidCardManagerTest;
import com.valvifen.eid.StatusCode;

import cn.pp.layout.KeyboardLayout;
import cn.pp.pwdkeyboard.PPKeyboardTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QPEidEnvTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private int payState;

    /** Pays, types the digits, then confirms or presses back; returns the broadcast pay_state. */
    private int pay(String token, String digits, boolean confirm) {
        // Reset so a pay that broadcasts nothing returns 0.
        payState = 0;
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                payState = intent.getIntExtra("pay_state", 0);
            }
        }, new IntentFilter(token));
        // The second argument is built from the token, so each call gets its own.
        QPEidEnv.pay(activity, token, "seckey-" + token);
        shadowOf(Looper.getMainLooper()).idle();
        if (digits != null) {
            PPKeyboardTest.type(digits);
            if (confirm) {
                KeyboardLayout.getInstance().confirmButton.performClick();
            } else {
                PPKeyboardTest.pressBack();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return payState;
    }

    @Test
    public void payEndsInTheBroadcastOfItsOutcome() throws Exception {
        PPKeyboardTest.installLibrary();
        EidCard card = EidCardManagerTest.discoverCard();
        // The right PIN confirmed gives CODE_100, a wrong PIN gives CODE_200, and pressing back
        // gives CODE_300.
        assertEquals(StatusCode.CODE_100, pay("t1", "123456", true));
        assertEquals(StatusCode.CODE_200, pay("t2", "123455", true));
        assertEquals(StatusCode.CODE_300, pay("t3", "123456", false));
        // With activated cleared on the held card and no digits typed, pay is expected to end in
        // CODE_200 without the keyboard step.
        card.activated = false;
        assertEquals(StatusCode.CODE_200, pay("t4", null, false));
    }
}
