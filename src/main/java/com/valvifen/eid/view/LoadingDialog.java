/*
 * Non-cancelable dialog filled by a LoadingView. show opens the window and, 100 ms later, calls
 * the view's show. dismiss always goes through the view's dismiss with a LoadingDismissCallback,
 * and the window closes in dismissSafely once that callback runs.
 */
package com.valvifen.eid.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.valvifen.eid.QPEidR;

public class LoadingDialog extends Dialog {

	LoadingView loadingView;
	private Activity activity;

	public LoadingDialog(Activity activity) {
		this(activity, false);
	}

	public LoadingDialog(Activity activity, boolean fullscreen) {
		super(activity, QPEidR.style.QihooPayCustomDialogTheme);
		if (fullscreen) {
			// Window features must be requested before setContentView below.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		this.activity = activity;
		loadingView = new LoadingView(this, activity);
		setContentView(loadingView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setCancelable(false);
	}

	/**
	 * Skips the close when the dialog is already hidden or the activity is finishing.
	 */
	public void dismissSafely() {
		if (isShowing() && !activity.isFinishing()) {
			super.dismiss();
		}
	}

	@Override
	public void dismiss() {
		loadingView.dismiss(new LoadingDismissCallback(this));
	}

	@Override
	public void show() {
		super.show();
		new Handler().postDelayed(new LoadingShowRunnable(this), 100);
	}
}
