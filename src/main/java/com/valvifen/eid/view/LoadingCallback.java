/*
 * Notified by LoadingAnimator when the loading view's fade-out completes.
 */
package com.valvifen.eid.view;

interface LoadingCallback {
	void onLoadingDismissed();
}
