/*
 * Bridges the end of the sheet's fade-out to dismissSafely, which closes the dialog window.
 */
package com.valvifen.eid.view;

class DialogDismissCallback implements DismissCallback {

	final ActionSheetDialog dialog;

	DialogDismissCallback(ActionSheetDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onDismissed() {
		dialog.dismissSafely();
	}

}
