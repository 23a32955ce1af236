/*
 * A spinning wait dialog that the back key cannot close, shown while a phone-bill payment runs.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 移动MM话费支付进行中的等待框
 */
public class MmPayDialog extends ProgressDialog {
	public MmPayDialog(Context context) {
		super(context);
		setIndeterminate(true);
		setCancelable(false);
	}
}
