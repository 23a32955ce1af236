/*
 * Shows toast messages.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts: short ones, or of a given length and gravity.
 */
public class ToastHelper {

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String msg, int duration, int gravity) {
        Toast toast = Toast.makeText(context, msg, duration);
        // Zero offsets keep the toast exactly at the chosen gravity.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
