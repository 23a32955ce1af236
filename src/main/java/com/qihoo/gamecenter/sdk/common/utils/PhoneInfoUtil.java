/*
 * Helpers for device facts, manifest values, screen sizes and request signing. Network checks
 * delegate to NetworkUtil, and manifest values to AppKeyUtil. Lookups that need permissions return
 * null on failure instead of throwing. signParams and randomKey give the text and key material
 * that the request tasks sign and encrypt.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.qihoo.gamecenter.sdk.common.AppKeyUtil;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.util.SignUtil;

import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

/**
 * Facts about the phone and the app, sizes on screen, and the signing of request parameters.
 */
public class PhoneInfoUtil {

    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 rounds to the nearest pixel, e.g. 3 dip at density 1.5 is 4.5 + 0.5, giving
        // 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /** Text sizes are given in dip and used as they are. */
    public static float scaleTextSize(Context context, float size) {
        return size;
    }

    public static boolean isTablet(Context context) {
        // Large and xlarge screens both count as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isAirplaneMode(Context context) {
        // Settings.Global needs API 17 or later.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    /** The amount in fen; a missing or malformed amount gives 0. */
    public static long parseAmount(String amount) {
        try {
            // Whitespace is trimmed; null, "12.5" or text all give 0.
            return Long.parseLong(amount.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    public static String getArg(int index, String... args) {
        return (args != null && args.length > index) ? args[index] : null;
    }

    public static String getSubscriberId(Context context) {
        try {
            // Missing permission or no telephony service gives null.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getPhoneNumber(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppKey(Context context) {
        return AppKeyUtil.getAppKey(context);
    }

    public static String getAppSecret(Context context) {
        return AppKeyUtil.getMetaData(context, "APP_SECRET");
    }

    public static String getAppId(Context context) {
        return AppKeyUtil.getMetaData(context, "APP_ID");
    }

    /** The app's package, which the server records as the request's source. */
    public static String getSrc(Context context) {
        return context.getPackageName();
    }

    /** The device's model and Android version, as "model|release". */
    public static String getDeviceInfo(Context context) {
        return android.os.Build.MODEL + "|" + android.os.Build.VERSION.RELEASE;
    }

    /** A random 16-character hex key for one encrypted request. */
    public static String randomKey() {
        // Eight random bytes give exactly 16 hex characters.
        byte[] bytes = new byte[8];
        new SecureRandom().nextBytes(bytes);
        return toHex(bytes);
    }

    /**
     * The parameters as a query string in key order, empty values left out, followed by
     * {@code sign}: the MD5 (hex) of the values joined by "#", then "#" and the secret.
     */
    public static String signParams(TreeMap<String, String> params, String secret) {
        StringBuilder query = new StringBuilder();
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Empty values are left out of both the query and the signature, so they do not change
            // the sign.
            if (entry.getValue() == null || entry.getValue().length() == 0) {
                continue;
            }
            // Only values are percent-encoded; keys are used as given.
            query.append(entry.getKey()).append('=').append(android.net.Uri.encode(entry.getValue())).append('&');
            // The signature uses raw, unencoded values. For example, {a=1, b="", c="x y"} with
            // secret s gives "a=1&c=x%20y&sign=" plus the MD5 of "1#x y#s".
            signed.append(entry.getValue()).append('#');
        }
        signed.append(secret);
        return query.append("sign=").append(SignUtil.sign(signed.toString())).toString();
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Two lowercase digits per byte, negative bytes as unsigned.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
