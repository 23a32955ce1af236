/*
 * Makes the title text a second tap target for back: it clicks the back button, but only while
 * that button is visible.
 */
package com.valvifen.eid.view;

import android.view.View;

import com.qihooeid.framework.listener.BaseClickListener;

class TitleBarBackListener extends BaseClickListener {

	final QPWalletTitleBarLayout layout;

	TitleBarBackListener(QPWalletTitleBarLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onViewClick(View v) {
		if (layout.backButton.getVisibility() == View.VISIBLE) {
			layout.backButton.performClick();
		}
	}
}
