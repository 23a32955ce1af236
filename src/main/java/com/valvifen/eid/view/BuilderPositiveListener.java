package com.valvifen.eid.view;

import android.content.DialogInterface;
import android.view.View;

/**
 * Reports BUTTON_POSITIVE to the builder's current listener. It does not dismiss the dialog
 * itself.
 */
class BuilderPositiveListener implements View.OnClickListener {

	private final EidDialog dialog;
	final EidDialogBuilder builder;

	BuilderPositiveListener(EidDialogBuilder builder, EidDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		builder.positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
	}
}
