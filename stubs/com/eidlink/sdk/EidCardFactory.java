// Stand-in for the eID card SDK's factory: hands out the card held to the NFC reader.
package com.eidlink.sdk;

import android.nfc.tech.IsoDep;

public class EidCardFactory {

    private static EidCard cardAtReader;

    /** A test or run holds a card to the reader (null takes it away). */
    public static synchronized void holdCard(EidCard card) {
        cardAtReader = card;
    }

    /** The card behind an ISO-DEP tag; fails without such a tag or without a card. */
    public static synchronized EidCard getEidCardInstanceForNfc(IsoDep isoDep) throws EidCardException {
        if (isoDep == null || cardAtReader == null) {
            throw new EidCardException("no eID card at the reader");
        }
        return cardAtReader;
    }
}
