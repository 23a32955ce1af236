/*
 * Base click listener that forwards every click unchanged to the abstract onViewClick.
 */
package com.qihooeid.framework.listener;

import android.view.View;

/**
 * Click listener of the eID views: subclasses handle the click in onViewClick.
 */
public abstract class BaseClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		onViewClick(v);
	}

	public abstract void onViewClick(View v);
}
