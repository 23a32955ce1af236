/*
 * Closes the loading dialog through dismissSafely once the fade-out has ended.
 */
package com.valvifen.eid.view;

class LoadingDismissCallback implements LoadingCallback {

	final LoadingDialog dialog;

	LoadingDismissCallback(LoadingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onLoadingDismissed() {
		dialog.dismissSafely();
	}
}
