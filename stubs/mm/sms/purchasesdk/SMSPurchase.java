// Stand-in for the carrier MM SMS billing SDK (the carrier billing is not here): init succeeds,
// an order answers on the main thread with code 1, not paid, unless a test sets another code.
package mm.sms.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SMSPurchase {
	private static final SMSPurchase INSTANCE = new SMSPurchase();
	private static int billingCode = 1;
	private String appId;

	public static SMSPurchase getInstance() {
		return INSTANCE;
	}

	public static void setBillingCode(int code) {
		billingCode = code;
	}

	public void setAppInfo(String appId, String appKey) {
		this.appId = appId;
	}

	public void smsInit(Context context, final OnSMSPurchase360Listener listener) {
		final int code = appId == null || appId.length() == 0 ? 1 : 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onInitFinish(code);
			}
		});
	}

	public void smsOrder(Context context, final String goodId, final OnSMSPurchase360Listener listener, boolean showDialog) {
		final int code = billingCode;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onBillingFinish(code, goodId + System.currentTimeMillis());
			}
		});
	}
}
