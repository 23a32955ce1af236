/*
 * Shows a fixed payment amount as one centred line of large text with the yuan sign after the
 * number. The layout takes a themed background through ThemeManager and reports no actions.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.res.ThemeManager;
import com.qihoo.gamecenter.sdk.pay.utils.FloatActionListener;

/**
 * The fixed amount of an offline payment, in yuan.
 */
public class PayFloatFixAmountOffline extends LinearLayout {

    private final TextView amountView;

    public PayFloatFixAmountOffline(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        amountView = new TextView(context);
        amountView.setTextColor(0xfffb6a00);
        amountView.setTextSize(24);
        addView(amountView);
    }

    public void applyTheme(int themeFlag) {
        ThemeManager.getInstance(getContext()).applyDrawable(this, themeFlag);
    }

    public void setAmount(String amount) {
        // The value is shown as given, with only the suffix added, so "6" reads "6元"; nothing here
        // formats or rounds it.
        amountView.setText(amount + "元");
    }

    /** A fixed amount takes no input, so there is no action to report to the listener. */
    public void setActionListener(FloatActionListener listener) {
    }
}
