/*
 * Checks for, loads and calls the native encryption library. checkLibrary tests the file only;
 * loadLibrary hands the path to LibPPEncrypt. Both encrypt calls go through the same
 * LibPPEncrypt.encrypt.
 */
package cn.pp.pwdkeyboard;

import android.content.Context;

import java.io.File;

/**
 * Java side of the keypad's encryption library libpp_encrypt.so: the check of the library file,
 * its loading, and the encryption calls.
 */
public class InitKeyboard {

    /**
     * @return 0 when the library file is at path and readable, -1 otherwise
     */
    public int checkLibrary(String path, Context context) {
        File library = new File(path);
        // An empty file, a folder or an unreadable file all give -1.
        return library.isFile() && library.canRead() && library.length() > 0 ? 0 : -1;
    }

    public static void loadLibrary(Context context, String path) {
        LibPPEncrypt.load(path);
    }

    public String encryptPassword(byte[] pwd) {
        return LibPPEncrypt.encrypt(pwd);
    }

    public String encryptInfo(byte[] info) {
        return LibPPEncrypt.encrypt(info);
    }
}
