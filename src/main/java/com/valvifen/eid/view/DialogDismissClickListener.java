/*
 * Routes a click on the action sheet view to ActionSheetDialog.dismiss, which plays the fade-out
 * before closing.
 */
package com.valvifen.eid.view;

import android.view.View;

import com.qihooeid.framework.listener.BaseClickListener;

class DialogDismissClickListener extends BaseClickListener {

	final ActionSheetDialog dialog;

	DialogDismissClickListener(ActionSheetDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onViewClick(View v) {
		dialog.dismiss();
	}
}
