package com.valvifen.eid.view;

import android.content.DialogInterface;
import android.view.View;

/**
 * Reports BUTTON_POSITIVE to the listener that the builder held when the dialog was created. It
 * does not dismiss the dialog itself.
 */
class BuilderPositiveListener implements View.OnClickListener {

	private final EidDialog dialog;
	final EidDialogBuilder builder;
	private final DialogInterface.OnClickListener listener;

	BuilderPositiveListener(EidDialogBuilder builder, EidDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
		this.listener = builder.positiveListener;
	}

	@Override
	public void onClick(View v) {
		listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
	}
}
