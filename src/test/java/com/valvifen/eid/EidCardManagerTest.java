/*
 * Tests EidCardManager with cards placed through EidCardFactory.holdCard and tags delivered as NFC
 * intents. discoverCard is public and static so QPEidEnvTest can reuse it; once it returns, the
 * manager's getters report the held card's fields. PIN checks take passwords encrypted by
 * InitKeyboard, which needs PPKeyboardTest.installLibrary and InitKeyboard.loadLibrary called
 * first.
 */
package com.valvifen.eid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.eidlink.sdk.EidCard;
import com.eidlink.sdk.EidCardException;
import com.eidlink.sdk.EidCardFactory;

import cn.pp.pwdkeyboard.InitKeyboard;
import cn.pp.pwdkeyboard.PPKeyboardTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class EidCardManagerTest {

    /** An activated eID card with PIN 123456, held to the reader and discovered. */
    public static EidCard discoverCard() throws Exception {
        EidCard card = new EidCard();
        card.carrierId = "C-01";
        card.carrierNumber = "6222000011112222";
        card.eidCertId = "CERT-9";
        card.eidCard = true;
        card.activated = true;
        card.pin = "123456";
        EidCardFactory.holdCard(card);
        assertTrue(EidCardManager.handleTechDiscovered(tagIntent(NfcAdapter.ACTION_TECH_DISCOVERED)));
        return card;
    }

    private static Intent tagIntent(String action) {
        // The tag lists only ISO_DEP; the extras array needs one Bundle for each listed
        // technology.
        Tag tag = Tag.createMockTag(new byte[] { 1, 2, 3, 4 }, new int[] { TagTechnology.ISO_DEP },
                new Bundle[] { new Bundle() }, 0L);
        return new Intent(action).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    @Test
    public void launchForResultStartsTheIntentWithTheRequestCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent(activity, Activity.class);
        ActivityLauncher.launchForResult(activity, intent, 7);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The request code given to launchForResult reaches the started activity unchanged.
        assertEquals(7, started.requestCode);
        assertEquals(intent.getComponent(), started.intent.getComponent());
    }

    @Test
    public void discoveredCardIsReadAndSignsAfterTheRightPin() throws Exception {
        discoverCard();
        assertEquals("C-01", EidCardManager.getCarrierId());
        assertEquals("6222000011112222", EidCardManager.getCarrierNumber());
        assertEquals("CERT-9", EidCardManager.getEidCertId());
        assertTrue(EidCardManager.isEidCard());
        assertTrue(EidCardManager.isActivated());
        assertFalse(EidCardManager.isFinancialIcCard());

        PPKeyboardTest.installLibrary();
        InitKeyboard.loadLibrary(null, "/data/data/com.rentemex.mrblack2jixianzhuiji.a360/files/libpp_encrypt.so");
        InitKeyboard keys = new InitKeyboard();
        // A wrong PIN throws EidCardException; the right one is verified next, before the MAC is
        // computed.
        assertThrows(EidCardException.class, () -> EidCardManager.verifyPin(keys.encryptPassword("654321".getBytes())));
        EidCardManager.verifyPin(keys.encryptPassword("123456".getBytes()));
        // Asking for 8 bytes yields a MAC of length 8.
        assertEquals(8, EidCardManager.computeMac("order".getBytes(), 8).length);
    }

    @Test
    public void anotherActionKeepsThePreviousCard() throws Exception {
        discoverCard();
        // A blank card is now held, but an NDEF intent is refused, so the manager keeps the
        // earlier card's data.
        EidCardFactory.holdCard(new EidCard());
        assertFalse(EidCardManager.handleTechDiscovered(tagIntent(NfcAdapter.ACTION_NDEF_DISCOVERED)));
        assertEquals("C-01", EidCardManager.getCarrierId());
    }
}
