/*
 * Builds statistics parameter maps. The pay amount is saved in preferences so that a later
 * activityParams call can report it.
 */
package com.qihoo.gamecenter.sdk.common.stat;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameter maps of the statistics events: a reason text, or the app and the current pay
 * amount (fen) that the pay screen records.
 */
public class StatHelper {

    /**
     * Kept under key pay_amount in the preferences file pay_start_time; a null amount throws on
     * unboxing.
     */
    public static void setPayAmount(Context context, Long amount) {
        PrefUtils.putLong(context, "pay_amount", amount, "pay_start_time");
    }

    public static Map<String, String> infoParams(String info) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("info", info);
        return params;
    }

    public static Map<String, String> activityParams(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("package", context.getPackageName());
        // Reports 0 when no amount was ever saved.
        params.put("amount", String.valueOf(PrefUtils.getLong(context, "pay_amount", 0L, "pay_start_time")));
        return params;
    }
}
