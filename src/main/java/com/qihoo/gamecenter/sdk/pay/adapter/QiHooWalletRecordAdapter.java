/*
 * Adapts a list of wallet records for a list view, building a QiHooWalletRecordListItemView per
 * row and reusing recycled rows through a tag holder. The highlightEnabled flag, fixed at
 * construction, is handed to each row's bindData and also decides whether rows are clickable.
 */
package com.qihoo.gamecenter.sdk.pay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.pay.WalletRecord;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.view.QiHooWalletRecordListItemView;

import java.util.ArrayList;

public class QiHooWalletRecordAdapter extends BaseAdapter {

    private Context context;

    private ArrayList records;

    static class QiHooWalletRecordViewHolder {

        QiHooWalletRecordListItemView itemView;

    }

    /**
     * When false, isEnabled returns false for every row, so none can be selected.
     */
    private boolean highlightEnabled = false;

    public WalletRecord getRecord(int pos) {
        WalletRecord record = null;
        int size = getCount();
        if (size > 0 && pos >= 0 && pos < size) {
            record = (WalletRecord) records.get(pos);
        }
        return record;
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it appear after
     * the next notifyDataSetChanged.
     */
    public ArrayList getRecords() {
        return records;
    }

    public QiHooWalletRecordAdapter(Context context, boolean enableHighlight) {
        this.context = context;
        records = new ArrayList();
        highlightEnabled = enableHighlight;
    }

    /**
     * A null list is accepted and gives a count of 0; getRecord then returns null for every
     * position.
     */
    public void setData(ArrayList data) {
        records = data;
        notifyDataSetChanged();
        PayLogger.debug("QiHooWalletRecordAdapter", "setData: records size=", getCount());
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
        QiHooWalletRecordViewHolder holder = null;
        if (convertView == null) {
            holder = new QiHooWalletRecordViewHolder();
            itemView = new QiHooWalletRecordListItemView(context);
            holder.itemView = (QiHooWalletRecordListItemView) itemView;
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (QiHooWalletRecordViewHolder) itemView.getTag();
        }
        holder.itemView.bindData(getRecord(position), highlightEnabled);
        return itemView;
    }

    /**
     * Every row shares the single highlightEnabled answer, whatever its position.
     */
    @Override
    public boolean isEnabled(int position) {
        return highlightEnabled;
    }

}
