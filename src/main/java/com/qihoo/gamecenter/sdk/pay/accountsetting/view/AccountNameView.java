/*
 * A vertically centred grey text row showing the signed-in nickname from SessionHelper.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.SessionHelper;

/**
 * The row with the account that is signed in.
 */
public class AccountNameView extends TextView {

    public AccountNameView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setTextColor(0xff4c4c4c);
        // The nickname is read once, when the view is built, so a new view is needed after the
        // account changes.
        setText("账号: " + SessionHelper.getNick());
    }
}
