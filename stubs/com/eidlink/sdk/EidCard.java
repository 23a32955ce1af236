// Stand-in for the eID card (a device read over NFC): a plain card whose facts a test or run sets.
package com.eidlink.sdk;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import cn.pp.pwdkeyboard.LibPPEncrypt;

/**
 * The PIN reaches the card as the keypad encrypted it; the card opens it with the keypad
 * library's key and compares. mac is an HMAC-SHA256 under the card's own key, cut to the
 * asked length, and works only after a right PIN.
 */
public class EidCard {

    public String carrierId;
    public String carrierNumber;
    public String eidCertId;
    public boolean eidCard;
    public boolean financialICCard;
    public boolean activated;
    public String pin;
    private final byte[] macKey = new byte[32];
    private boolean pinVerified;

    public EidCard() {
        new SecureRandom().nextBytes(macKey);
    }

    public void verifyPIN(String pinBlock) throws EidCardException {
        byte[] given = LibPPEncrypt.decrypt(pinBlock);
        pinVerified = given != null && pin != null
                && pin.equals(new String(given, StandardCharsets.US_ASCII));
        if (!pinVerified) {
            throw new EidCardException("wrong PIN");
        }
    }

    public byte[] mac(byte[] data, int length) throws EidCardException {
        if (!pinVerified) {
            throw new EidCardException("PIN not verified");
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(macKey, "HmacSHA256"));
            return Arrays.copyOf(mac.doFinal(data), length);
        } catch (GeneralSecurityException e) {
            throw new EidCardException(e.getMessage());
        }
    }

    public String getCarrierNumber() throws EidCardException {
        return carrierNumber;
    }

    public boolean isFinancialICCard() throws EidCardException {
        return financialICCard;
    }

    public boolean isEidCard() throws EidCardException {
        return eidCard;
    }

    public String getCarrierId() throws EidCardException {
        return carrierId;
    }

    public boolean isActivated() throws EidCardException {
        return activated;
    }

    public String getEidCertId() throws EidCardException {
        return eidCertId;
    }
}
