/*
 * Small view helpers for the eID screens: hiding the keyboard and converting dp to pixels.
 * LoadingView and QihooEidDialogLayout size themselves with dip2px.
 */
package com.qihooeid.framework.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Utils {

	/**
	 * Closes the soft keyboard of the view that has the focus, if any.
	 */
	public static void hideInputMethod(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Flag 0 hides the keyboard whether it was opened explicitly or implicitly.
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * Example: 12 dp on a screen of density 2.0 gives 24 px.
	 */
	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel, e.g. 15 dp at density 1.5 gives
		// 22.5 + 0.5 = 23.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
