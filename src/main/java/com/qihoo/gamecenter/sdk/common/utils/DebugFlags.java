/*
 * Global debug flag and a debug-level log call.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.util.Log;

/**
 * The SDK's debug switch and its debug log.
 */
public class DebugFlags {

    public static boolean debug = false;

    public static void log(String tag, String msg) {
        // Writes whether or not debug is set.
        Log.d(tag, msg);
    }
}
