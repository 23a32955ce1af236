/*
 * Drives the action sheet's slide-and-fade animation as a small state machine that reposts itself
 * on the sheet's message queue. transitionTo moves between NONE, SHOWING, NORMAL and DISMISSING,
 * and each run tick writes sheet.alpha and then invalidates the sheet. QPWalletActionSheetView
 * turns that alpha into both the dim level and the slide offset. A dismiss requested mid-show is
 * parked in pendingState and started when the show finishes, and a finished dismiss resets to NONE
 * and calls the sheet's dismissListener.
 */
package com.valvifen.eid.view;

class ActionSheetAnimator implements Runnable {

    final QPWalletActionSheetView sheet;
    private int elapsedFrames;
    /**
     * Frames per fade, set to 15 in the constructor; the fade-in spends 16 ticks (elapsedFrames 0
     * through 15), posted about 16 ms apart.
     */
    private int totalFrames;
    private ActionSheetState currentState;
    /**
     * Holds DISMISSING when a dismiss was asked for during SHOWING; it is cleared only when a new
     * show starts.
     */
    private ActionSheetState pendingState;

    ActionSheetAnimator(QPWalletActionSheetView sheet) {
        this.sheet = sheet;
        currentState = ActionSheetState.NONE;
        pendingState = ActionSheetState.NONE;
        totalFrames = 15;
    }

    ActionSheetState getCurrentState() {
        return currentState;
    }

    /**
     * Only NONE to SHOWING, SHOWING to NORMAL, and DISMISSING from any state but SHOWING start a
     * phase; DISMISSING during SHOWING is parked, and other requests do nothing. Each start resets
     * first, so any queued tick is removed before this runnable is posted again.
     */
    void transitionTo(ActionSheetState newState) {
        if (currentState == ActionSheetState.NONE && newState == ActionSheetState.SHOWING) {
            reset();
            currentState = ActionSheetState.SHOWING;
            pendingState = ActionSheetState.NONE;
            sheet.post(this);
        }

        if (currentState == ActionSheetState.SHOWING && newState == ActionSheetState.NORMAL) {
            reset();
            currentState = ActionSheetState.NORMAL;
            sheet.post(this);
        }

        if (currentState == ActionSheetState.SHOWING && newState == ActionSheetState.DISMISSING) {
            pendingState = ActionSheetState.DISMISSING;
        } else if (newState == ActionSheetState.DISMISSING) {
            reset();
            currentState = ActionSheetState.DISMISSING;
            sheet.post(this);
        }
    }

    /**
     * Leaves pendingState untouched.
     */
    void reset() {
        sheet.removeCallbacks(this);
        currentState = ActionSheetState.NONE;
        elapsedFrames = 0;
    }

    @Override
    public void run() {
        if (currentState == ActionSheetState.SHOWING) {
            // Alpha grows by roughly 10 per tick; at elapsedFrames 15 it is 15/15 * 150 = 150.
            float progress = (float) elapsedFrames / totalFrames;
            sheet.alpha = (int) (progress * QPWalletActionSheetView.MAX_ALPHA);
        }

        if (currentState == ActionSheetState.DISMISSING) {
            // The counter advances here and again below, so the fade-out covers the 15 frames in
            // eight ticks (elapsedFrames 1, 3, ..., 15) and reaches alpha 0 on the eighth.
            ++elapsedFrames;
            float progress = (float) elapsedFrames / totalFrames;
            sheet.alpha = (int) ((1 - progress) * QPWalletActionSheetView.MAX_ALPHA);
        }

        if (currentState == ActionSheetState.NORMAL) {
            sheet.alpha = QPWalletActionSheetView.MAX_ALPHA;
        }

        if (currentState == ActionSheetState.NONE) {
            sheet.alpha = 0;
        }

        if (currentState != ActionSheetState.NORMAL) {
            if (elapsedFrames < totalFrames) {
                ++elapsedFrames;
            } else {
                if (currentState == ActionSheetState.SHOWING) {
                    if (pendingState == ActionSheetState.NONE) {
                        // transitionTo resets and posts one more tick, which sets full alpha;
                        // NORMAL is not rescheduled below, so the sheet then sits idle.
                        transitionTo(ActionSheetState.NORMAL);
                    } else {
                        // The reset is needed so that transitionTo sees NONE rather than SHOWING
                        // and starts the fade-out instead of parking it again.
                        reset();
                        transitionTo(ActionSheetState.DISMISSING);
                    }
                } else if (currentState == ActionSheetState.DISMISSING) {
                    // Resetting before the callback leaves NONE, so the check below stops the
                    // ticks.
                    reset();
                    if (sheet.dismissListener != null) {
                        sheet.dismissListener.onDismissed();
                    }
                }
            }
        }

        if (currentState != ActionSheetState.NORMAL && currentState != ActionSheetState.NONE) {
            // Removing first keeps a single pending tick even when transitionTo has just posted
            // one.
            sheet.removeCallbacks(this);
            sheet.postDelayed(this, 16);
        }

        sheet.invalidate();
    }
}
