/*
 * Starts the sheet's fade-in after the show delay, unless the activity has begun finishing.
 */
package com.valvifen.eid.view;

class DialogShowRunnable implements Runnable {

	final ActionSheetDialog dialog;

	DialogShowRunnable(ActionSheetDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		if (!dialog.activity.isFinishing()) {
			dialog.sheetView.show();
		}
	}
}
