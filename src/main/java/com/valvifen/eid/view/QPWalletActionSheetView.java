/*
 * Container sized to its parent that slides its content up from the bottom while dimming behind
 * it. ActionSheetAnimator writes alpha, from 0 to MAX_ALPHA, on each tick. drawChild turns that
 * value into the dim level and a vertical offset for every child. show and dismiss forward to the
 * animator, and dismiss also stores the callback the animator runs when the fade-out ends.
 */
package com.valvifen.eid.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class QPWalletActionSheetView extends RelativeLayout {

    private static final float SHEET_MAX_HEIGHT = 250;
    private static final int FRAME_COUNT = 60;
    /**
     * Full alpha, shared with ActionSheetAnimator; it is also the divisor that turns alpha into
     * slide progress.
     */
    static final int MAX_ALPHA = 150;

    DismissCallback dismissListener;
    int alpha = 0;
    private ActionSheetAnimator animator;

    private boolean dimBackground = true;

    public QPWalletActionSheetView(Context context) {
        super(context);
        initialize();
    }

    public QPWalletActionSheetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        setWillNotDraw(false);
        animator = new ActionSheetAnimator(this);
    }


    public void show() {
        animator.transitionTo(ActionSheetState.SHOWING);
    }

    public void dismiss(DismissCallback dismissListener) {
        this.dismissListener = dismissListener;
        animator.transitionTo(ActionSheetState.DISMISSING);
    }

    public void setDimBackground(boolean dimBackground) {
        this.dimBackground = dimBackground;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            int childHeight = getChildAt(i).getHeight();
            if (childHeight > maxChildHeight) {
                maxChildHeight = childHeight;
            }
        }

        // For example, a view 1000 pixels tall with a tallest child of 300 pixels at alpha 75
        // gives progress 0.5 and shifts the children down 350 pixels. At alpha 150 there is no
        // shift.
        float progress = ((float) alpha) / MAX_ALPHA;
        float reverseProgress = 1 - progress;
        canvas.save();
        canvas.translate(0, (getHeight() - maxChildHeight) * reverseProgress);
        // drawARGB fills the whole clip, so the translation does not move the dim. It is drawn once,
        // before the first child.
        if (dimBackground && indexOfChild(child) == 0) {
            canvas.drawARGB(alpha, 0, 0, 0);
        }
        boolean ret = super.drawChild(canvas, child, drawingTime);
        canvas.restore();

        return ret;
    }

    @Override
    protected void onAttachedToWindow() {
        // On reattach, a SHOWING or DISMISSING state restarts from its first frame, while NORMAL
        // and NONE both end up as NONE.
        ActionSheetState oldState = animator.getCurrentState();
        animator.reset();
        animator.transitionTo(oldState);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping the ticks leaves no runnable queued for a detached view.
        animator.reset();
        super.onDetachedFromWindow();
    }
}
