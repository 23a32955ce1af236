/*
 * Hex MD5 digest used to sign request parameters.
 */
package com.qihoo.gamecenter.sdk.common.util;

import java.security.MessageDigest;

/**
 * MD5 signature of a message, as lower-case hex.
 */
public class SignUtil {
	public static String sign(String message) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(message.getBytes("UTF-8"))) {
				// Negative bytes format unsigned, so each byte is exactly two digits, 32 in all.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always present, so this only wraps an unexpected failure.
			throw new IllegalStateException(e);
		}
	}
}
