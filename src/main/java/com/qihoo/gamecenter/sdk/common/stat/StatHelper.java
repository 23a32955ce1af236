package com.qihoo.gamecenter.sdk.common.stat;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameter maps of the statistics events: a reason text, or the app and the current pay
 * amount (fen) that the pay screen records.
 */
public class StatHelper {

    public static void setPayAmount(Context context, Long amount) {
        context.getSharedPreferences("pay_start_time", Context.MODE_PRIVATE).edit().putLong("pay_amount", amount).commit();
    }

    public static Map<String, String> infoParams(String info) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("info", info);
        return params;
    }

    public static Map<String, String> activityParams(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("package", context.getPackageName());
        params.put("amount", String.valueOf(context.getSharedPreferences("pay_start_time", Context.MODE_PRIVATE).getLong("pay_amount", 0L)));
        return params;
    }
}
