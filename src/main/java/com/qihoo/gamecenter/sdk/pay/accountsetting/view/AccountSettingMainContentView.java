/*
 * A white frame for the account settings. refresh replaces its single child with a new
 * BindALiPayContentView built from the stored activity and intent.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.FrameLayout;

/**
 * The account settings screen: it holds the bound Alipay account view, built anew on each
 * refresh so that the bind info is loaded again.
 */
public class AccountSettingMainContentView extends FrameLayout {

    private final Activity activity;
    private final Intent intent;

    public AccountSettingMainContentView(Activity activity, Intent intent) {
        super(activity);
        this.activity = activity;
        this.intent = intent;
        setBackgroundColor(Color.WHITE);
    }

    public void refresh() {
        // Removing the old view first keeps exactly one child. Until the first refresh the frame
        // is empty.
        removeAllViews();
        addView(new BindALiPayContentView(activity, intent));
    }

    /** Returns true when the screen used the back key itself; it has no inner page to go back from. */
    public boolean handleBackPressed() {
        // Always false, so the host handles the back key itself.
        return false;
    }
}
