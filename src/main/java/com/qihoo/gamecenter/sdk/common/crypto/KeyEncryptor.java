/*
 * Encrypts text with a fixed RSA public key. The shared instance parses the key once and reuses
 * it. Input longer than one RSA block is split, and the cipher blocks are concatenated before
 * Base64. Callers get null on any failure.
 */
package com.qihoo.gamecenter.sdk.common.crypto;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption (PKCS#1 v1.5, 245-byte blocks) with the pay server's public key, as Base64. The
 * server holds the private half.
 */
public class KeyEncryptor {
	/**
	 * Base64 X.509 SubjectPublicKeyInfo text, parsed on the first encrypt.
	 */
	private static final String PUBLIC_KEY =
			"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAv1aB0ZARCybLo3dBVdgqDRFl8ReX1iVyvKfddEhPf6ybS6" +
			"GYOau6wW7uxfb8QuR97DnXEjNWvStiuR6y16pyo95cSFUN6lcJb0UM/pvhHaMCHDzk+VQtjMrUyJ64qiYYGhwGKxAc" +
			"NeIqSc6qmnC06MFtbhc6fE1tL5Up7DIf4J3P0xeJKYG/XrHE/pDO5zAkERBSNxjVkGXA0r5XKJhhzos41sLdmuLjb6" +
			"zzdTp19/nWIa7D9Or1hhclWM71f9UHN4TdlevhR2QHPCuIj3MG7yTdX8CkxTggBpQBgSFQedX0jvU4UPQaNOlF+W5S" +
			"qaR0cjzdi2Mb23KtGYkMWqSRTQIDAQAB";
	private static KeyEncryptor instance;
	/**
	 * Parsed lazily so a bad key only surfaces as a null result from encrypt.
	 */
	private PublicKey key;

	public static synchronized KeyEncryptor getInstance() {
		if (instance == null) {
			instance = new KeyEncryptor();
		}
		return instance;
	}

	public String encrypt(String text) {
		try {
			if (key == null) {
				key = KeyFactory.getInstance("RSA").generatePublic(
						new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
			}
			// A fresh cipher per call, so calls share no cipher state.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] data = text.getBytes("UTF-8");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// 245 bytes is the PKCS#1 v1.5 limit for a 256-byte modulus. For example, 300 bytes
			// encrypt as 245 then 55; empty text gives no blocks and "".
			for (int i = 0; i < data.length; i += 245) {
				out.write(cipher.doFinal(data, i, Math.min(245, data.length - i)));
			}
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, including an unparsable key, returns null; HttpTask then sends "null"
			// as k.
			return null;
		}
	}
}
