// Stand-in for the keypad's native encryption library libpp_encrypt.so (loaded by InitKeyboard).
package cn.pp.pwdkeyboard;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts with AES-128/CBC under the library's key: Base64 of a random IV followed by the
 * cipher text. Like a native library it works only after load(path) of an existing file.
 * decrypt is the receiving side of the same key (the eID card stand-in opens PIN blocks with it).
 */
public final class LibPPEncrypt {

    private static final SecretKeySpec KEY = new SecretKeySpec(
            "pp_encrypt.key01".getBytes(StandardCharsets.US_ASCII), "AES");
    private static boolean loaded;

    private LibPPEncrypt() {
    }

    /** As System.load: fails on a missing file. */
    public static synchronized void load(String path) {
        // Only checks that a regular file exists at the path; unlike System.load, a relative path
        // passes here and the file is never mapped as a native library.
        if (!new File(path).isFile()) {
            throw new UnsatisfiedLinkError("dlopen failed: " + path + " not found");
        }
        loaded = true;
    }

    public static synchronized String encrypt(byte[] data) {
        if (!loaded) {
            throw new UnsatisfiedLinkError("libpp_encrypt.so is not loaded");
        }
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(data);
            byte[] out = Arrays.copyOf(iv, iv.length + body.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns null when text is no cipher text of this key. */
    public static byte[] decrypt(String text) {
        try {
            byte[] in = Base64.getDecoder().decode(text);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(in, 0, 16));
            return cipher.doFinal(in, 16, in.length - 16);
        } catch (GeneralSecurityException | IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }
}
