/*
 * Reads named values from the application's manifest meta-data. getMetaData is the one reader; the
 * other getters pass their key to it.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's key, secret, id and channel, read from the manifest's meta-data (APP_KEY, APP_SECRET,
 * APP_ID, APP_CHANNEL). A missing entry reads as "".
 */
public class AppKeyUtil {

    public static String getAppKey(Context context) {
        return getMetaData(context, "APP_KEY");
    }

    public static String getChannel(Context context) {
        return getMetaData(context, "APP_CHANNEL");
    }

    /**
     * String.valueOf turns non-text meta-data into text, e.g. an integer 12345 reads as "12345".
     */
    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A key that is absent, or meta-data that is missing altogether, falls through to "".
            if (metaData != null && metaData.get(name) != null) {
                return String.valueOf(metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The own package should always be found; if not, the trace is logged and "" returned.
            e.printStackTrace();
        }
        return "";
    }
}
