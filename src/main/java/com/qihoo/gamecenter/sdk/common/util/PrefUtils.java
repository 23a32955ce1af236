/*
 * Thin wrappers over private SharedPreferences files.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;

/**
 * Values kept in SharedPreferences, in a named file or in the SDK's own file.
 */
public class PrefUtils {

    private static final String SDK_PREFS = "qihoo_sdk_prefs";

    public static long getLong(Context context, String key, long defValue, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value, String file) {
        // commit writes synchronously before returning.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    public static int getInt(Context context, String key) {
        // Reads from the SDK file; a missing key gives 0.
        return context.getSharedPreferences(SDK_PREFS, Context.MODE_PRIVATE).getInt(key, 0);
    }
}
