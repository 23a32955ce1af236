/*
 * Symmetric helpers for request and answer bodies. The key text is hashed to 16 bytes, so any text
 * works as a key and both sides must use the same text. Failures give null instead of throwing.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with a 128-bit key made from the MD5 of the given key text; the
 * cipher text is Base64.
 */
public class CryptUtil {
	public static String encrypt(String text, String key) {
		try {
			// NO_WRAP keeps the Base64 on one line so it fits in a parameter.
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	public static String decrypt(String text, String key) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			// A wrong key, bad padding or bad Base64 all give null.
			return null;
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// MD5 always yields 16 bytes, so the key is AES-128; e.g. a 16-character hex key from
		// randomKey.
		cipher.init(mode, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES"));
		return cipher;
	}
}
