/*
 * Default back-button action: finishes the Activity hosting the title bar unless it is already
 * finishing. The bar's context must be an Activity for the casts.
 */
package com.valvifen.eid.view;

import android.app.Activity;
import android.view.View;

import com.qihooeid.framework.listener.BaseClickListener;

class TitleBarCloseListener extends BaseClickListener {

	final QPWalletTitleBarLayout layout;

	TitleBarCloseListener(QPWalletTitleBarLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onViewClick(View v) {
		if (!((Activity) layout.getContext()).isFinishing()) {
			((Activity) layout.getContext()).finish();
		}
	}
}
