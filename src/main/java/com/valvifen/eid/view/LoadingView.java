/*
 * Loading overlay drawn in onDraw. LoadingAnimator owns the show and dismiss transitions and
 * updates maskAlpha and spinProgress. show and dismiss only start a transition, and dismiss first
 * stores the callback for the animator to use.
 */
package com.valvifen.eid.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.qihooeid.framework.util.Utils;

/**
 * Full-screen dark mask with a spinner in its middle: a white quarter arc on a faint ring. Both
 * fade with maskAlpha, and the arc turns with spinProgress; LoadingAnimator sets them.
 */
class LoadingView extends View {

	int maskAlpha;
	float spinProgress;
	/**
	 * Set by dismiss just before the DISMISSING transition starts.
	 */
	LoadingCallback dismissCallback;
	private final LoadingAnimator animator;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	/**
	 * dialog is the LoadingDialog that hosts the view.
	 */
	LoadingView(LoadingDialog dialog, Context context) {
		super(context);
		animator = new LoadingAnimator(this);
		paint.setStyle(Paint.Style.STROKE);
	}

	void show() {
		animator.transitionTo(LoadingState.SHOWING);
	}

	void dismiss(LoadingCallback callback) {
		dismissCallback = callback;
		animator.transitionTo(LoadingState.DISMISSING);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawARGB(maskAlpha, 0, 0, 0);
		// The ring radius is 20 dp in pixels, e.g. 40 px at density 2, and the stroke is a fifth
		// of that, 8 px.
		float r = Utils.dip2px(getContext(), 20);
		oval.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
		paint.setStrokeWidth(r / 5);
		// The ring uses half the mask alpha, e.g. mask 120 gives ring 60.
		paint.setColor(Color.argb(maskAlpha / 2, 255, 255, 255));
		canvas.drawOval(oval, paint);
		paint.setColor(Color.argb(maskAlpha * 2, 255, 255, 255));
		// The start angle is spinProgress times 360, so 0.25 starts the arc at 90 degrees; the
		// sweep is always 90 degrees.
		canvas.drawArc(oval, spinProgress * 360, 90, false, paint);
	}
}
