// Stand-in for the iapppay SDK's pay entry (its pay screen and server are not here): startPay
// answers on the main thread with a failed pay (code 2) unless a test sets another answer.
package com.iapppay.sdk.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.iapppay.interfaces.callback.IPayResultCallback;

public class IAppPay {
	private static int resultCode = 2;
	private static String signValue = null;

	/** Sets the answer of the next startPay calls. */
	public static void setResult(int code, String sign) {
		resultCode = code;
		signValue = sign;
	}

	public static void startPay(Activity activity, final String params, final IPayResultCallback callback, int code) {
		final int answerCode = resultCode;
		final String answerSign = signValue;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onPayResult(answerCode, answerSign, answerCode == 0 ? "paid" : "not paid: " + params);
			}
		});
	}
}
