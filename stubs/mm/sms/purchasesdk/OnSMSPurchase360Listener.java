// Stand-in for the carrier MM SMS billing SDK's listener type (the SDK is not here); code 0 is
// success.
package mm.sms.purchasesdk;

public interface OnSMSPurchase360Listener {
	void onInitFinish(int code);

	void onBillingFinish(int code, String orderId);
}
