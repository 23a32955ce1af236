/*
 * Title bar whose back button, title text, custom area and right area are looked up in
 * onFinishInflate. setTitle and setCustomView block on lock until that lookup has run, and each
 * clears what the other set, so the bar shows either text or a custom view. By default, a tap on
 * the title forwards to the back button, and the back button finishes the hosting Activity.
 * setBackClickListener replaces that back-button action.
 */
package com.valvifen.eid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvifen.eid.QPEidR;
import com.qihooeid.framework.listener.BaseClickListener;
import com.qihooeid.framework.util.Utils;

/**
 * 统一定制的TitleBar
 * 
 */
public class QPWalletTitleBarLayout extends RelativeLayout {

	private Object lock = new Object();
	View backButton;
	private TextView titleView;
	private LinearLayout customContainer;
	private LinearLayout rightContainer;

	/**
	 * Set once in onFinishInflate under lock, and read under lock by setTitle and setCustomView.
	 */
	private boolean ready;

	public QPWalletTitleBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBackButtonBackground(int resId) {
		backButton.findViewById(QPEidR.id.view_title_back).setBackgroundResource(resId);
	}

	public void setRightButton(int resId, OnClickListener listener) {
		rightContainer.removeAllViews();
		View rightView = new View(getContext());
		rightView.setBackgroundResource(resId);
		rightContainer.addView(rightView, new RelativeLayout.LayoutParams(
				Utils.dip2px(getContext(), 12), Utils.dip2px(getContext(), 21)));
		rightContainer.setOnClickListener(listener);
	}

	public void setCustomView(View view) {
		synchronized (lock) {
			if (!ready) {
				try {
					// Waits only once; an interrupt is caught and ignored, and the method then
					// continues.
					lock.wait();
				} catch (InterruptedException e) {
				}
			}
		}
		customContainer.removeAllViews();
		customContainer.addView(view);
		titleView.setText(null);
	}

	public void setRightViewWithSize(View view, int width, int height,
			OnClickListener listener) {
		rightContainer.removeAllViews();
		// Reuses the container's own params object, so the new view takes the container's position
		// rules with the given size and a 10 dp right margin. The view is added to the bar itself,
		// and the container is then hidden.
		LayoutParams lp = (LayoutParams) rightContainer.getLayoutParams();
		lp.width = width;
		lp.height = height;
		lp.rightMargin = Utils.dip2px(getContext(), 10);
		addView(view, lp);
		view.setOnClickListener(listener);
		rightContainer.setVisibility(View.GONE);
	}

	public void setRightView(View view, OnClickListener listener) {
		rightContainer.removeAllViews();
		rightContainer.addView(view);
		rightContainer.setOnClickListener(listener);
	}

	public void setBackClickListener(BaseClickListener listener) {
		backButton.setOnClickListener(listener);
	}

	public void setTitle(String title) {
		synchronized (lock) {
			if (!ready) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
				}
			}
		}
		titleView.setText(title);
		customContainer.removeAllViews();
	}

	public void setBackHidden(boolean hidden) {
		backButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
	}

	public void setRightVisible(boolean visible) {
		rightContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		backButton = findViewById(QPEidR.id.btn_title_back);
		titleView = (TextView) findViewById(QPEidR.id.tv_title_name);
		customContainer = (LinearLayout) findViewById(QPEidR.id.ll_title_custom);
		rightContainer = (LinearLayout) findViewById(QPEidR.id.ll_title_right);
		// Marks the bar ready, once its views are found, and wakes callers blocked in setTitle or
		// setCustomView.
		synchronized (lock) {
			ready = true;
			lock.notifyAll();
		}
		titleView.setOnClickListener(new TitleBarBackListener(this));
		backButton.setOnClickListener(new TitleBarCloseListener(this));
	}

}
