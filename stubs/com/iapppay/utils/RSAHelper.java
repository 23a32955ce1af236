// Stand-in for the iapppay SDK's signature helper: a real RSA check (MD5withRSA) with the JDK.
package com.iapppay.utils;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class RSAHelper {
	public static boolean verify(String content, String publicKey, String sign)
			throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, SignatureException {
		PublicKey key = KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
		Signature signature = Signature.getInstance("MD5withRSA");
		signature.initVerify(key);
		signature.update(content.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		return signature.verify(Base64.decode(sign, Base64.DEFAULT));
	}
}
