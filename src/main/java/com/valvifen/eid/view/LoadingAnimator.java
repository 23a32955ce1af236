/*
 * Animates the loading view: a repeating spin plus a mask whose alpha fades in to 120, holds there
 * and fades out. transitionTo switches among NONE, SHOWING, PROGRESSING and DISMISSING. run ticks
 * every 33 ms while the state is not NONE, writing spinProgress and maskAlpha into the view and
 * invalidating it. A dismiss asked for during SHOWING waits in pendingState until the fade-in
 * ends, and a finished fade-out resets to NONE and calls the view's dismissCallback.
 */
package com.valvifen.eid.view;

class LoadingAnimator implements Runnable {

	final LoadingView loadingView;
	private int elapsedFrames;
	private int totalFrames;
	private LoadingState currentState;
	private LoadingState pendingState;

	LoadingAnimator(LoadingView view) {
		this.loadingView = view;
		currentState = LoadingState.NONE;
		pendingState = LoadingState.NONE;
	}

	LoadingState getCurrentState() {
		return currentState;
	}

	void transitionTo(LoadingState newState) {
		if (currentState == LoadingState.NONE && newState == LoadingState.SHOWING) {
			reset();
			currentState = LoadingState.SHOWING;
			pendingState = LoadingState.NONE;
			// Nine frames per fade: the tick at elapsedFrames 9 gives 9/9 * 120 = 120.
			totalFrames = 9;
			loadingView.post(this);
		}

		if (currentState == LoadingState.SHOWING && newState == LoadingState.PROGRESSING) {
			reset();
			currentState = LoadingState.PROGRESSING;
			loadingView.post(this);
		}

		if (currentState == LoadingState.SHOWING && newState == LoadingState.DISMISSING) {
			pendingState = LoadingState.DISMISSING;
		} else if (newState == LoadingState.DISMISSING) {
			reset();
			currentState = LoadingState.DISMISSING;
			totalFrames = 9;
			loadingView.post(this);
		}
	}

	void reset() {
		loadingView.removeCallbacks(this);
		currentState = LoadingState.NONE;
		elapsedFrames = 0;

	}

	@Override
	public void run() {

		loadingView.spinProgress = loadingView.spinProgress + 0.01f;
		// Adds 0.01 per tick and wraps at 1, so one full cycle takes 100 ticks, about 3.3 s at 33
		// ms each.
		loadingView.spinProgress = loadingView.spinProgress % 1;

		if (currentState == LoadingState.SHOWING) {
			float progress = (float) elapsedFrames / totalFrames;
			loadingView.maskAlpha = (int) (progress * 120);
		}

		if (currentState == LoadingState.DISMISSING) {
			// The first fade-out tick keeps the current mask alpha; later ticks step down from (1
			// - 1/9) * 120 to 0 at elapsedFrames 9.
			if (elapsedFrames > 0) {
				float progress = (float) elapsedFrames / totalFrames;
				loadingView.maskAlpha = (int) ((1 - progress) * 120);
			}
		}

		if (currentState == LoadingState.PROGRESSING) {
			loadingView.maskAlpha = 120;
		}

		if (currentState != LoadingState.PROGRESSING) {
			if (elapsedFrames < totalFrames) {
				++elapsedFrames;
			} else {
				if (currentState == LoadingState.SHOWING) {
					if (pendingState == LoadingState.NONE) {
						transitionTo(LoadingState.PROGRESSING);
					} else {
						// The reset is needed so that transitionTo sees NONE and starts the
						// fade-out rather than parking it again.
						reset();
						transitionTo(LoadingState.DISMISSING);
					}
				} else if (currentState == LoadingState.DISMISSING) {
					reset();
					if (loadingView.dismissCallback != null) {
						loadingView.dismissCallback.onLoadingDismissed();
					}
				}
			}
		}

		// Once the state is NONE, the tick neither redraws nor reschedules. Removing callbacks
		// first clears the tick that transitionTo may have just posted.
		if (currentState != LoadingState.NONE) {
			loadingView.invalidate();
			loadingView.removeCallbacks(this);
			loadingView.postDelayed(this, 33);
		}
	}

}
