/*
 * Feeds a list of pay records to a list view and controls which rows are shown expanded. getView
 * reuses recycled PayRecordListItemView rows through a tag holder. It expands a row when its
 * position equals selectedPosition and collapses it otherwise, then binds the record with
 * highlightId. lastClickedView keeps the row expanded last, by getView or by showExpendView, so
 * callers can reach it later.
 */
package com.qihoo.gamecenter.sdk.pay.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.pay.PayRecord;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.view.PayRecordListItemView;

import java.util.ArrayList;

public class PayRecordAdapter extends BaseAdapter {

    private Context context;

    private ArrayList records;

    /**
     * -1 means no row is selected; a value outside the list range matches no row.
     */
    private int selectedPosition = -1;

    private View lastClickedView = null;

    /**
     * Passed to every row's bindData; 0 until setHighlightId is called.
     */
    private long highlightId = 0;

    private Intent intent;

    static class PayRecordViewHolder {

        PayRecordListItemView itemView;

    }

    public View getLastClickedView() {
        return lastClickedView;
    }

    /**
     * Returns null for a null or empty list or a position outside 0..size-1 instead of throwing.
     */
    public PayRecord getRecord(int pos) {
        PayRecord record = null;
        int size = getCount();
        if (size > 0 && pos >= 0 && pos < size) {
            record = (PayRecord) records.get(pos);
        }
        return record;
    }

    public void setHighlightId(long id) {
        highlightId = id;
    }

    public void hideExpendView(View convertView) {
        if (convertView instanceof PayRecordListItemView) {
            ((PayRecordListItemView) convertView).collapse();
        }
    }

    public void showExpendView(View itemview, int position) {
        PayLogger.debug("PayRecordAdapter", "-----------> showExpendview, pos = ", position);
        if (itemview instanceof PayRecordListItemView) {
            ((PayRecordListItemView) itemview).expand(getRecord(position));
            lastClickedView = itemview;
        }
    }

    public PayRecordAdapter(Context context, Intent intent) {
        this.context = context;
        records = new ArrayList();
        this.intent = intent;
    }

    /**
     * A null or empty list also clears the selection and the remembered row, since no position can
     * be valid; a null list is stored as is and getCount then reports 0.
     */
    public void setData(ArrayList data) {
        if (data == null || data.isEmpty()) {
            selectedPosition = -1;
            lastClickedView = null;
        }
        records = data;
        notifyDataSetChanged();
        PayLogger.debug("PayRecordAdapter", "setData: records size=", getCount());
    }

    /**
     * An out-of-range position is stored without touching any record; an in-range one also marks
     * its record expanded, and rows change only when getView runs again.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        if (selectedPosition >= 0 && selectedPosition < this.getCount()) {
            getRecord(selectedPosition).setExpanded(true);
        }
    }

    public boolean isExpendViewShown(View view) {
        if (view instanceof PayRecordListItemView) {
            return ((PayRecordListItemView) view).isExpanded();
        } else {
            return false;
        }
    }

    @Override
    public int getCount() {
        return (records != null) ? records.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    @Override
    public long getItemId(int position) {
        int count = getCount();
        if (position >= 0 && position < count) {
            return position;
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = null;
        PayRecordViewHolder holder = null;
        if (convertView == null) {
            holder = new PayRecordViewHolder();
            itemView = new PayRecordListItemView(context, intent);
            holder.itemView = (PayRecordListItemView) itemView;
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (PayRecordViewHolder) itemView.getTag();
        }
        // Expansion comes from selectedPosition on every bind, so a recycled row that was expanded
        // for an earlier position collapses here.
        if (selectedPosition == position) {
            holder.itemView.expand(getRecord(position));
            lastClickedView = holder.itemView;
            PayLogger.debug("PayRecordAdapter", "mLastClickedView=", lastClickedView, " pos=", position);
        } else {
            holder.itemView.collapse();
        }
        // Binding runs after expand or collapse, with the same record.
        holder.itemView.bindData(getRecord(position), highlightId);
        return itemView;
    }

}
