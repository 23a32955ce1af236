/*
 * Runs after LoadingDialog.show's delay and calls the loading view's show.
 */
package com.valvifen.eid.view;

class LoadingShowRunnable implements Runnable {

	final LoadingDialog dialog;

	LoadingShowRunnable(LoadingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.loadingView.show();
	}
}
