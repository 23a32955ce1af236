/*
 * Static helpers for the fixed-amount pay flow. They check whether the game passed a usable
 * amount, turn the launching intent into the query string for the order request (as used by
 * QcoinOrderTask), build the JSON result returned to the game, and hand over to another pay method
 * by restarting the pay screen with the same intent.
 */
package com.qihoo.gamecenter.sdk.pay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.AppKeyUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定额支付检查以及支付参数、支付结果的组装
 */
public class FixedAmountChecker {

	/** 游戏传入了固定金额（分，正整数） */
	public static boolean isFixedAmount(Intent intent) {
		try {
			// A missing extra, "0", "-5", "12.5" or a value past int range all fail the check and
			// give false.
			return Integer.parseInt(intent.getStringExtra("amount")) > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/** 下单参数，形如 k1=v1&k2=v2；支付界面选定的支付方式在 bank_code 中 */
	public static String buildPayParams(Context context, Intent intent, boolean isRecharge) {
		Uri.Builder builder = new Uri.Builder();
		// Intent extras are renamed to server keys, e.g. productId becomes product_id and
		// qihoo_user_id becomes user_id; the order here is the order in the query.
		String[][] params = {
				{"app_key", AppKeyUtil.getAppKey(context)},
				{"amount", intent.getStringExtra("amount")},
				{"product_id", intent.getStringExtra("productId")},
				{"product_name", intent.getStringExtra("product_name")},
				{"notify_uri", intent.getStringExtra("notify_uri")},
				{"app_name", intent.getStringExtra("app_name")},
				{"app_order_id", intent.getStringExtra("app_order_id")},
				{"app_uid", intent.getStringExtra("app_user_id")},
				{"app_uname", intent.getStringExtra("app_user_name")},
				{"user_id", intent.getStringExtra("qihoo_user_id")},
				{"access_token", intent.getStringExtra("access_token")},
				{"bank_code", intent.getStringExtra("bank_code")},
				{"is_recharge", isRecharge ? "1" : "0"}};
		for (String[] param : params) {
			// Null or empty values are left out. Example: amount "100" with no bank_code gives
			// "...&amount=100&...&is_recharge=0", and is_recharge is always present.
			if (!TextUtils.isEmpty(param[1])) {
				builder.appendQueryParameter(param[0], param[1]);
			}
		}
		return builder.build().getEncodedQuery();
	}

	/** 回调给游戏的支付结果 */
	public static String buildResult(int errorCode, String payType) {
		JSONObject result = new JSONObject();
		try {
			result.put("error_code", errorCode);
			// With a null payType, JSONObject.put removes the key, giving {"error_code":0} for
			// code 0.
			result.put("pay_type", payType);
		} catch (JSONException e) {
			PayLogger.error("FixedAmountChecker", e.toString());
		}
		return result.toString();
	}

	/** 离开话费支付，转到其他支付方式（普通支付界面） */
	public static void startOtherPay(Activity activity, Intent intent, String otherPayType) {
		// The caller's intent is changed in place and reused, so every extra it carried goes on to
		// the next screen.
		intent.putExtra("function_code", 1025);
		intent.putExtra("other_pay_type", otherPayType);
		activity.startActivity(intent);
		// finish runs after startActivity, so the current screen closes once the next one has been
		// asked for.
		activity.finish();
	}
}
