/*
 * Builds an alert-style EidDialog. Setters store a title, message, icon, buttons and custom view,
 * and create assembles them into a QihooEidDialogLayout. Parts left null are hidden, and the
 * remaining button and content backgrounds are chosen from what is present. Each create makes a
 * new dialog from the values held at that moment and sizes its window to 95% of the screen width.
 */
package com.valvifen.eid.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 伪AlertDialog实现类
 * 
 */
public class EidDialogBuilder {
	private Context context;
	private View customView;
	private String title;
	private String message;
	private String positiveText;
	private String negativeText;
	/**
	 * Package-visible so that BuilderPositiveListener and BuilderNegativeListener can read them
	 * while create runs.
	 */
	DialogInterface.OnClickListener positiveListener;
	DialogInterface.OnClickListener negativeListener;
	private Drawable icon;
	/**
	 * Set by setMessageHtml; setMessage(String) clears it, and setMessage(int) keeps it.
	 */
	private boolean messageIsHtml = false;

	public EidDialogBuilder(Context context) {
		this.context = context;
	}

	public EidDialog create() {
		EidDialog dialog = new EidDialog(
				context);
		// Requested before any content is added, because Android accepts window features only
		// before content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background means only the layout's own drawables show.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		QihooEidDialogLayout layout = new QihooEidDialogLayout(context);
		boolean hasIcon = true;
		layout.initLayout();
		if (icon != null) {
			layout.iconView.setImageDrawable(icon);
		} else {
			layout.iconView.setVisibility(View.GONE);
			hasIcon = false;
		}
		if (title != null) {
			layout.titleView.setText(title);
		} else {
			layout.titleView.setVisibility(View.GONE);
			// With neither an icon nor a title, the content area gets the layout's
			// createContentBackground(false) drawable instead.
			if (!hasIcon) {
				layout.contentContainer.setBackgroundDrawable(layout.createContentBackground(false));
			}
		}
		boolean hasPositiveButton = true;
		if (positiveText != null) {
			layout.positiveButton.setText(positiveText);
			if (positiveListener != null) {
				// The listener is taken from the builder now, so a later setPositiveButton
				// leaves this dialog's button as it is. Without a listener, no handler is set here.
				layout.positiveButton.setOnClickListener(new BuilderPositiveListener(this,
						dialog));
			}
		} else {
			layout.positiveButton.setVisibility(View.GONE);
			hasPositiveButton = false;
		}
		boolean hasNegativeButton = true;
		if (negativeText != null) {
			layout.negativeButton.setText(negativeText);
			if (negativeListener != null) {
				layout.negativeButton.setOnClickListener(new BuilderNegativeListener(this,
						dialog));
			}
		} else {
			layout.negativeButton.setVisibility(View.GONE);
			hasNegativeButton = false;
		}
		// When one button is missing, the other gets the single-button background and the divider
		// is hidden. If both are missing, the first branch applies to the already hidden negative
		// button.
		if (!hasPositiveButton) {
			layout.negativeButton.setBackgroundDrawable(layout.createSingleButtonBackground());
			layout.buttonDivider.setVisibility(View.GONE);
		} else if (!hasNegativeButton) {
			layout.positiveButton.setBackgroundDrawable(layout.createSingleButtonBackground());
			layout.buttonDivider.setVisibility(View.GONE);
		}
		// A message takes precedence: customView is used only when message is null.
		if (message != null) {
			if (messageIsHtml) {
				layout.messageView.setText(Html.fromHtml(message));
			} else {
				layout.messageView.setText(message);
			}
			// Set in both cases so that links in the text respond to taps.
			layout.messageView.setMovementMethod(LinkMovementMethod.getInstance());
		} else if (customView != null) {
			// The custom view replaces everything in the content container, including the message
			// view.
			layout.contentContainer.removeAllViews();
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			layout.contentContainer.addView(customView, lp);
		}
		dialog.addContentView(layout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// For example, a screen 1080 pixels wide gives a dialog 1026 pixels wide; the height
		// follows the content.
		int dialogWidth = (int) (0.95 * screenWidth);
		dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setContentView(layout);
		return dialog;
	}

	public EidDialogBuilder setTitle(int titleResId) {
		// The cast holds only when getText yields a String.
		title = (String) context.getText(titleResId);
		return this;
	}

	public EidDialogBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public EidDialogBuilder setMessage(String message) {
		return setMessageHtml(message, false);
	}
	
	public EidDialogBuilder setCustomView(View customView) {
		this.customView = customView;
		return this;
	}

	public EidDialogBuilder setMessage(int messageResId) {
		// Unlike setMessage(String), this leaves messageIsHtml as it was, so an earlier
		// setMessageHtml(..., true) still applies.
		message = (String) context.getText(messageResId);
		return this;
	}

	public EidDialogBuilder setMessageHtml(String message, boolean isHtml) {
		this.message = message;
		messageIsHtml = isHtml;
		return this;
	}

	public EidDialogBuilder setPositiveButton(int resId,
			DialogInterface.OnClickListener listener) {
		// A null listener still shows the button, but create then attaches no click handler to it.
		positiveText = (String) context.getText(resId);
		positiveListener = listener;
		return this;
	}

	public EidDialogBuilder setPositiveButton(String positiveText,
			DialogInterface.OnClickListener listener) {
		this.positiveText = positiveText;
		positiveListener = listener;
		return this;
	}

	public EidDialogBuilder setNegativeButton(int resId,
			DialogInterface.OnClickListener listener) {
		negativeText = (String) context.getText(resId);
		negativeListener = listener;
		return this;
	}

	public EidDialogBuilder setNegativeButton(String negativeText,
			DialogInterface.OnClickListener listener) {
		this.negativeText = negativeText;
		negativeListener = listener;
		return this;
	}

	public EidDialogBuilder setIcon(int resId) {
		icon = context.getResources().getDrawable(resId);
		return this;
	}

	public EidDialogBuilder setIcon(Drawable icon) {
		this.icon = icon;
		return this;
	}

}
