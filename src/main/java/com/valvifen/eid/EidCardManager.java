/*
 * Keeps one static EidCard taken from an NFC tech-discovered intent and forwards PIN checks, MAC
 * computation and card queries to it. Every forwarding method dereferences the static card, so
 * handleTechDiscovered must succeed first; until then card is null. getInstance hands out a lazily
 * created singleton, but all card operations are static and share the same card whatever instance
 * is used. Each card method passes EidCardException on to the caller.
 */
package com.valvifen.eid;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.eidlink.sdk.EidCard;
import com.eidlink.sdk.EidCardException;
import com.eidlink.sdk.EidCardFactory;

public class EidCardManager {
	
	public static EidCardManager instance = null;

	public static synchronized EidCardManager getInstance() {
        if (instance == null) {
           instance = new EidCardManager();
        }
        return instance;
    }
	private static EidCard card;

    public static void verifyPin(String pinCode) throws EidCardException {
        card.verifyPIN(pinCode);
    }
    
    public static boolean handleTechDiscovered(Intent intent) throws EidCardException {
    	boolean isHandle = false;
        String action = intent.getAction();
        // Any other intent action returns false and leaves the current card as it was.
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
        	Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        	IsoDep  isodep = IsoDep.get(tag);
            // Each discovered tag replaces the card, so later calls act on the most recently
            // scanned card.
            card = EidCardFactory.getEidCardInstanceForNfc(isodep);
            isHandle = true;
        }
        return isHandle;
    }
    
    /**
     * Passes data and length straight to the current card.
     */
    public static byte[] computeMac(byte[] data, int length) throws EidCardException {
        return card.mac(data, length);
    }
    
    public static String getCarrierNumber() throws EidCardException {
        return card.getCarrierNumber();
    }
    
    public static boolean isFinancialIcCard() throws EidCardException {
        return card.isFinancialICCard();
    }
    
    public static boolean isEidCard() throws EidCardException {
        return card.isEidCard();
    }
    
    public static String getCarrierId() throws EidCardException {
        return card.getCarrierId();
    }
    
    public static boolean isActivated() throws EidCardException {
        return card.isActivated();
    }
    
    public static String getEidCertId() throws EidCardException {
        return card.getEidCertId();
    }
}
