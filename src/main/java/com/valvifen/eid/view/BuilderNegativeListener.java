package com.valvifen.eid.view;

import android.content.DialogInterface;
import android.view.View;

/**
 * Reports BUTTON_NEGATIVE to the builder's current listener. It does not dismiss the dialog
 * itself.
 */
class BuilderNegativeListener implements View.OnClickListener {

	private final EidDialog dialog;
	final EidDialogBuilder builder;

	BuilderNegativeListener(EidDialogBuilder builder, EidDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		builder.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}
}
