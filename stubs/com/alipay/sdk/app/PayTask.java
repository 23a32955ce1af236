// Stand-in for the Alipay app-pay SDK's PayTask (the Alipay client is not here): pay() answers
// the result string of a cancelled pay unless a test sets another answer with setResult.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String result;

	public PayTask(Activity activity) {
	}

	/** Sets the answer of the next pay() calls; null restores the cancelled answer. */
	public static void setResult(String answer) {
		result = answer;
	}

	public String pay(String orderInfo) {
		// Unlike the SDK's PayTask, this starts no payment and ignores the activity.
		return result != null ? result : "resultStatus={6001};memo={cancel};result={" + orderInfo + "}";
	}
}
