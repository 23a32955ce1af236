/*
 * Base folder for the SDK's files.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

/**
 * Where the SDK keeps its files: the app's files folder, with a trailing slash.
 */
public class PathUtils {

    public static String getBasePath(Context context) {
        // The trailing slash lets callers append a file name directly.
        return context.getFilesDir().getAbsolutePath() + "/";
    }
}
