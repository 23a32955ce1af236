/*
 * Checks the two record list adapters through getView with no parent. PayRecordAdapter must keep
 * only the selected row expanded when a row view is recycled, and must handle positions past its
 * data and null data. QiHooWalletRecordAdapter's rows are enabled only when the adapter is built
 * with highlighting on. Rows are read through their child TextViews.
 */
package com.qihoo.gamecenter.sdk.pay.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.PayRecord;
import com.qihoo.gamecenter.sdk.pay.WalletRecord;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordAdaptersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Assumes the row is a ViewGroup whose child at this index is a TextView; the casts fail
     * otherwise.
     */
    private static String text(View row, int index) {
        return ((TextView) ((ViewGroup) row).getChildAt(index)).getText().toString();
    }

    @Test
    public void payRecordsShowOneExpandedRow() {
        PayRecordAdapter adapter = new PayRecordAdapter(context, new Intent());
        adapter.setData(new ArrayList(Arrays.asList(
                new PayRecord(1, "Gold", "6", "2024-01-01", "paid"),
                new PayRecord(2, "Gem", "30", "2024-01-02", "unpaid"))));
        // Selecting position 0 before the first getView makes that row come out expanded and
        // remembered as the last clicked view.
        adapter.setSelectedPosition(0);

        View first = adapter.getView(0, null, null);
        assertTrue(text(first, 0).contains("Gold"));
        assertTrue(adapter.isExpendViewShown(first));
        assertSame(first, adapter.getLastClickedView());

        // The expanded row, recycled for the other record, is collapsed.
        View second = adapter.getView(1, first, null);
        // Passing the first row as convertView makes the adapter reuse it, so the expanded state
        // has to be reset for the other record.
        assertSame(first, second);
        assertFalse(adapter.isExpendViewShown(second));
        assertTrue(text(second, 0).contains("Gem"));

        // Position 2 is past the two records, so there is no record and the item id is -1.
        assertNull(adapter.getRecord(2));
        assertEquals(-1, adapter.getItemId(2));
        // Null data empties the adapter and also clears the remembered clicked view.
        adapter.setData(null);
        assertEquals(0, adapter.getCount());
        assertNull(adapter.getLastClickedView());
    }

    @Test
    public void walletRecordsAreClickableOnlyWithHighlighting() {
        WalletRecord record = new WalletRecord();
        record.setBalance("10");
        QiHooWalletRecordAdapter adapter = new QiHooWalletRecordAdapter(context, true);
        adapter.setData(new ArrayList(Arrays.asList(record)));

        View row = adapter.getView(0, null, null);
        assertTrue(text(row, 0).contains("10"));
        assertTrue(adapter.isEnabled(0));
        // A separate adapter built without highlighting, and with no data set, is disabled even at
        // position 0.
        assertFalse(new QiHooWalletRecordAdapter(context, false).isEnabled(0));
    }
}
