/*
 * List row for one pay record. bindData fills the summary line and sets the highlight. expand and
 * collapse show or hide the detail line, which starts hidden. Expansion state lives only in the
 * detail view's visibility, so a caller reusing rows must call expand or collapse itself.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.PayRecord;

/**
 * A row of the pay-record list: product and amount, and, when expanded, the time and status of
 * the payment. The record whose id is the highlight id stands out.
 */
public class PayRecordListItemView extends LinearLayout {

    private final TextView summaryView;
    private final TextView detailView;

    public PayRecordListItemView(Context context, Intent intent) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(20, 15, 20, 15);
        summaryView = new TextView(context);
        summaryView.setTextColor(0xff4c4c4c);
        addView(summaryView);
        detailView = new TextView(context);
        detailView.setTextColor(0xff666666);
        // Hidden until expand; isExpanded reads this visibility, so there is no separate flag to
        // keep in step.
        detailView.setVisibility(GONE);
        addView(detailView);
    }

    public void bindData(PayRecord record, long highlightId) {
        summaryView.setText(record.getProductName() + "  " + record.getAmount());
        // The transparent branch clears a highlight left on a reused row. bindData never touches
        // the detail line.
        setBackgroundColor(record.getId() == highlightId ? 0xfffff3e0 : Color.TRANSPARENT);
    }

    public void expand(PayRecord record) {
        // The detail text is set at expand time, so a record's time or status that changes later
        // shows up only on the next expand.
        detailView.setText(record.getTime() + "  " + record.getStatus());
        detailView.setVisibility(VISIBLE);
    }

    public void collapse() {
        detailView.setVisibility(GONE);
    }

    public boolean isExpanded() {
        return detailView.getVisibility() == VISIBLE;
    }
}
