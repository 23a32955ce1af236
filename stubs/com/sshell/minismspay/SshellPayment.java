// Stand-in for the mini SMS billing SDK (the carrier billing is not here): an order answers on
// the main thread with status 1, not paid, unless a test sets another status (0 is paid).
package com.sshell.minismspay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class SshellPayment {
	private static int status = 1;

	public static void setStatus(int code) {
		status = code;
	}

	public static void getPurchaseOrder(Activity activity, final Map order, final SshellPayListener listener) {
		final int code = status;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onPaymentResponse(code, String.valueOf(order.get("customorderno")));
			}
		});
	}
}
