/*
 * Writes debug and error lines to the Android log. The varargs parts are concatenated with no
 * separator, so callers add their own spaces.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.util.Log;

/**
 * The login plugin's log: the parts of a message are joined as they are.
 */
public class LoginLogger {

    public static void debug(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void error(String tag, Object... parts) {
        Log.e(tag, join(parts));
    }

    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            // StringBuilder.append writes a null part as "null", and an Exception part adds its
            // toString, not its stack trace.
            sb.append(part);
        }
        return sb.toString();
    }
}
