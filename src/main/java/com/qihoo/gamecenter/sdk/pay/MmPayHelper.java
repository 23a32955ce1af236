/*
 * Listens to the SMS purchase SDK and turns its init and billing result codes into MmPayCallback
 * calls. A successful init shows the wait dialog. A finished billing dismisses the dialog before
 * reporting, which also reaches onDismissed through the listener set in the constructor.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.content.Context;
import android.content.DialogInterface;

import mm.sms.purchasesdk.OnSMSPurchase360Listener;

/**
 * 接收移动MM计费 SDK 的初始化和计费结果，计费期间显示等待框
 */
public class MmPayHelper implements OnSMSPurchase360Listener {

	public interface MmPayCallback {
		void onDismissed();

		void onResult(PayDelegate.PayStatus payStatus, String orderId, String msg);

		void onInitFinished();

		void onInitFailed(PayDelegate.PayStatus payStatus, String orderId, String msg);
	}

	private final MmPayDialog dialog;
	private final MmPayCallback callback;

	public MmPayHelper(Context context, MmPayDialog dialog, final MmPayCallback callback) {
		this.dialog = dialog;
		this.callback = callback;
		// Every dismissal, whether from billing finish or any other cause, reaches
		// callback.onDismissed.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				callback.onDismissed();
			}
		});
	}

	@Override
	public void onInitFinish(int code) {
		// Code 0 means success for both init and billing. Any other code is passed along in the
		// message, e.g. "init failed: 5" for code 5.
		if (code == 0) {
			dialog.show();
			callback.onInitFinished();
		} else {
			// A failed init never shows the dialog and reports an empty order id.
			callback.onInitFailed(PayDelegate.PayStatus.FAILURE, "", "init failed: " + code);
		}
	}

	@Override
	public void onBillingFinish(int code, String orderId) {
		dialog.dismiss();
		if (code == 0) {
			callback.onResult(PayDelegate.PayStatus.SUCCESS, orderId, "");
		} else {
			callback.onResult(PayDelegate.PayStatus.FAILURE, orderId, "billing failed: " + code);
		}
	}
}
