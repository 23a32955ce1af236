/*
 * Builds the eID dialog's content in code. initLayout must run before any view field is used,
 * because it creates every child and sets radius from the screen density. The layout is a vertical
 * column: header, content container, a 1 px divider, then a row with the negative button, a 1 px
 * divider and the positive button. EidDialogBuilder reads the package-private views and can change
 * backgrounds with createContentBackground and createSingleButtonBackground. Every background
 * comes from shape, so corner rounding is decided only by the radii passed to it.
 */
package com.valvifen.eid.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihooeid.framework.util.Utils;

/**
 * Body of EidDialog, built in code: a header (icon and title), the content (message or a custom
 * view) and a row with the negative and the positive button. The backgrounds are white shapes
 * rounded at the dialog's outer corners; a pressed button turns grey.
 */
public class QihooEidDialogLayout extends LinearLayout {

	private static final int COLOR_PRESSED = 0xffdddddd;
	private static final int COLOR_DIVIDER = 0xffe0e0e0;

	ImageView iconView;
	TextView titleView;
	LinearLayout contentContainer;
	TextView messageView;
	Button positiveButton;
	Button negativeButton;
	View buttonDivider;
	/**
	 * Zero until initLayout runs, so createContentBackground and createSingleButtonBackground give
	 * square corners if called before it.
	 */
	private float radius;

	public QihooEidDialogLayout(Context context) {
		super(context);
	}

	/**
	 * Two buttons get one rounded bottom corner each; EidDialogBuilder swaps in
	 * createSingleButtonBackground when only one is left.
	 */
	void initLayout() {
		Context context = getContext();
		int pad = Utils.dip2px(context, 16);
		// At density 2, pad is 32 px and radius is 16 px, since 8 * 2 + 0.5 truncates to 16.
		radius = Utils.dip2px(context, 8);
		setOrientation(VERTICAL);

		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER_VERTICAL);
		// Only the header's top corners are rounded, because the header sits at the top of the
		// dialog.
		header.setBackgroundDrawable(shape(Color.WHITE, radius, radius, 0, 0));
		iconView = new ImageView(context);
		LayoutParams iconLp = new LayoutParams(Utils.dip2px(context, 24), Utils.dip2px(context, 24));
		iconLp.setMargins(pad, pad, 0, 0);
		header.addView(iconView, iconLp);
		titleView = new TextView(context);
		titleView.setTextSize(18);
		titleView.setTextColor(0xff333333);
		titleView.setPadding(pad, pad, pad, 0);
		header.addView(titleView);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		contentContainer = new LinearLayout(context);
		contentContainer.setPadding(pad, pad, pad, pad);
		contentContainer.setBackgroundDrawable(createContentBackground(true));
		messageView = new TextView(context);
		messageView.setTextSize(15);
		messageView.setTextColor(0xff666666);
		contentContainer.addView(messageView);
		addView(contentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		View line = new View(context);
		line.setBackgroundColor(COLOR_DIVIDER);
		addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
		LinearLayout buttons = new LinearLayout(context);
		negativeButton = new Button(context);
		negativeButton.setTextColor(0xff666666);
		// Rounds only the bottom-left corner, which sits at the dialog's outer edge.
		negativeButton.setBackgroundDrawable(buttonBackground(radius, 0));
		// Width 0 with weight 1 on both buttons splits the row equally around the 1 px divider.
		buttons.addView(negativeButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		buttonDivider = new View(context);
		buttonDivider.setBackgroundColor(COLOR_DIVIDER);
		buttons.addView(buttonDivider, new LayoutParams(1, LayoutParams.MATCH_PARENT));
		positiveButton = new Button(context);
		positiveButton.setTextColor(0xff2db84c);
		// Rounds only the bottom-right corner.
		positiveButton.setBackgroundDrawable(buttonBackground(0, radius));
		buttons.addView(positiveButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Below a header the content is square; without one its top corners are rounded.
	 */
	Drawable createContentBackground(boolean hasHeader) {
		// Without a header the content is the top of the dialog and needs the rounded top corners.
		float top = hasHeader ? 0 : radius;
		return shape(Color.WHITE, top, top, 0, 0);
	}

	Drawable createSingleButtonBackground() {
		// A lone button spans the whole row, so both bottom corners are rounded.
		return buttonBackground(radius, radius);
	}

	private Drawable buttonBackground(float bottomLeft, float bottomRight) {
		StateListDrawable states = new StateListDrawable();
		// The pressed state must be added before the empty state set, because a StateListDrawable
		// uses the first match and an empty set matches every state.
		states.addState(new int[] { android.R.attr.state_pressed },
				shape(COLOR_PRESSED, 0, 0, bottomRight, bottomLeft));
		states.addState(new int[0], shape(Color.WHITE, 0, 0, bottomRight, bottomLeft));
		return states;
	}

	private static GradientDrawable shape(int color, float topLeft, float topRight,
			float bottomRight, float bottomLeft) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(color);
		// GradientDrawable reads radii as x,y pairs clockwise from top-left, which is why
		// bottomRight is passed before bottomLeft.
		shape.setCornerRadii(new float[] { topLeft, topLeft, topRight, topRight,
				bottomRight, bottomRight, bottomLeft, bottomLeft });
		return shape;
	}
}
