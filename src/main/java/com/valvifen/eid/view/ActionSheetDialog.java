/*
 * Dialog that hosts a QPWalletActionSheetView filling its window, with content that slides up from
 * the bottom. show opens the window and starts the sheet's animation 200 ms later through
 * DialogShowRunnable. dismiss plays the fade-out and, through DialogDismissCallback, reaches
 * dismissSafely, which closes the window.
 */
package com.valvifen.eid.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valvifen.eid.QPEidR;
import com.qihooeid.framework.util.Utils;

public class ActionSheetDialog extends Dialog {

	QPWalletActionSheetView sheetView;
	Activity activity;

	public ActionSheetDialog(Activity activity) {
		super(activity, QPEidR.style.QihooPayCustomDialogTheme);
		this.activity = activity;
		sheetView = new QPWalletActionSheetView(activity);
		sheetView.setOnClickListener(new DialogDismissClickListener(this));
		setContentView(sheetView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Sets neither activity nor sheetView, which show, dismiss and addContent all read.
	 */
	public ActionSheetDialog(Context context) {
		super(context);
	}

	/**
	 * Hides the soft keyboard before closing; does nothing if the dialog is not showing or the
	 * activity is finishing.
	 */
	public void dismissSafely() {
		if (isShowing() && !activity.isFinishing()) {
			Utils.hideInputMethod(activity);
			super.dismiss();
		}
	}

	public void addContent(View content, RelativeLayout.LayoutParams lp, boolean showBackground) {
		sheetView.removeAllViews();
		// This changes the caller's params, pinning the content to the sheet's bottom edge.
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		sheetView.setDimBackground(showBackground);
		sheetView.addView(content, lp);
	}

	@Override
	public void dismiss() {
		// While the activity is finishing there is no animation, and the window closes at once.
		if (!activity.isFinishing()) {
			sheetView.dismiss(new DialogDismissCallback(this));
		} else {
			super.dismiss();
		}
	}

	@Override
	public void show() {
		if (!activity.isFinishing()) {
			super.show();
			new Handler().postDelayed(new DialogShowRunnable(this), 200);
		}

	}
}
