/*
 * List row for one wallet record. bindData writes balance, limit and state on the first line, the
 * valid dates and apps on the second, and sets the highlight.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.WalletRecord;

/**
 * A row of the wallet-record list: balance and limit, state, valid dates and apps. With
 * highlighting on, a coupon in use stands out.
 */
public class QiHooWalletRecordListItemView extends LinearLayout {

    private final TextView balanceView;
    private final TextView validView;

    public QiHooWalletRecordListItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(20, 15, 20, 15);
        balanceView = new TextView(context);
        balanceView.setTextColor(0xfffb6a00);
        addView(balanceView);
        validView = new TextView(context);
        validView.setTextColor(0xff666666);
        addView(validView);
    }

    public void bindData(WalletRecord record, boolean highlight) {
        balanceView.setText(record.getBalance() + " / " + record.getCouponLimit() + "  " + record.getState());
        // A null app list shows nothing; ["a","b"] shows "a,b".
        String apps = record.getValidApps() == null ? "" : TextUtils.join(",", record.getValidApps());
        validView.setText(record.getValidBegin() + " ~ " + record.getValidEnd() + "  " + apps);
        // A row stands out only when highlighting is on and the state is exactly "using". Every
        // other row is reset to transparent, which clears reused rows.
        setBackgroundColor(highlight && "using".equals(record.getState()) ? 0xfffff3e0 : Color.TRANSPARENT);
    }
}
