// Stand-in for the carrier MM SMS billing SDK (the carrier billing is not here): init succeeds,
// an order answers on the main thread with code 1, not paid.
package mm.sms.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SMSPurchase {
	private static final SMSPurchase INSTANCE = new SMSPurchase();
	private String appId;

	public static SMSPurchase getInstance() {
		return INSTANCE;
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
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onBillingFinish(1, goodId + System.currentTimeMillis());
			}
		});
	}
}
