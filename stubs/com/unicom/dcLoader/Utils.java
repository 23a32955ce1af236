// Stand-in for the carrier's store billing SDK (the carrier's billing is not here): pay answers
// on the main thread with result code 2, a failed pay, unless a test sets another answer.
package com.unicom.dcLoader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Utils {
	private static final Utils INSTANCE = new Utils();
	private static int resultCode = 2;

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int resultcode, String msg);
	}

	public static Utils getInstances() {
		return INSTANCE;
	}

	/** Sets the result code of the next pay calls (1 paid, 3 cancelled, others failed). */
	public static void setResultCode(int code) {
		resultCode = code;
	}

	public void initSDK(Context context, int mode) {
	}

	public void pay(Context context, String appId, String cpId, String channelId, String appName, String vacCode,
			String goodName, String money, final String orderId, final UnipayPayResultListener listener) {
		final int code = resultCode;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.PayResult(orderId, code, code == 1 ? "paid" : "not paid");
			}
		});
	}
}
