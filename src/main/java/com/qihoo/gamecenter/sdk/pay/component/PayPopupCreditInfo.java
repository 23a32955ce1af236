/*
 * Shows the pay method in use as a row of tips text, an optional icon, a label and a down arrow,
 * and lets the user pick another method from a drop-down. setInfoList stores the choices and
 * setActionListener stores the receiver. Each tap on the row builds a fresh popup from them, so
 * later calls to either take effect on the next tap. Picking an entry closes the popup and then
 * reports action 65295 with that entry's position.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.res.ThemeManager;
import com.qihoo.gamecenter.sdk.pay.utils.FloatActionListener;

import java.util.List;

/**
 * The pay method in use (icon code and label). A tap opens a list of the methods and the entry
 * for other ones; choosing one sends action 65295 with its position.
 */
public class PayPopupCreditInfo extends LinearLayout {

    private final ThemeManager theme;
    private final TextView tipsView;
    private final ImageView iconView;
    private final TextView labelView;
    private List<Pair<Integer, String>> infoList;
    private String otherLabel;
    private FloatActionListener actionListener;

    public PayPopupCreditInfo(Context context) {
        super(context);
        theme = ThemeManager.getInstance(context);
        setGravity(Gravity.CENTER_VERTICAL);
        tipsView = new TextView(context);
        addView(tipsView);
        iconView = new ImageView(context);
        addView(iconView);
        labelView = new TextView(context);
        labelView.setTextColor(0xff4c4c4c);
        labelView.setPadding(10, 0, 10, 0);
        // Zero width with weight 1 gives the label all the space left over, which keeps the arrow
        // at the right edge.
        addView(labelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        TextView arrow = new TextView(context);
        arrow.setText("▼");
        addView(arrow);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();
            }
        });
    }

    public void applyTheme(int themeFlag) {
        theme.applyDrawable(this, themeFlag);
    }

    public void setTipsLabel(String label) {
        tipsView.setText(label);
    }

    public void setCurrentInfo(Pair<Integer, String> info) {
        // Icon code 0 means no icon, so the view is hidden instead of being given a shape for code
        // 0.
        iconView.setVisibility(info.first == 0 ? GONE : VISIBLE);
        if (info.first != 0) {
            theme.applyDrawable(iconView, info.first);
        }
        labelView.setText(info.second);
    }

    public void setInfoList(List<Pair<Integer, String>> list, String other) {
        infoList = list;
        otherLabel = other;
    }

    public void setActionListener(FloatActionListener listener) {
        actionListener = listener;
    }

    private void showList() {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // The popup takes this row's current width and is focusable.
        final PopupWindow popup = new PopupWindow(list, getWidth(), LayoutParams.WRAP_CONTENT, true);
        int count = infoList == null ? 0 : infoList.size();
        // The loop runs one step past the list. Positions 0 to count-1 are the methods and
        // position count is the other-methods entry; two methods give positions 0, 1 and 2. With
        // no list, only the other entry shows, at position 0.
        for (int i = 0; i <= count; i++) {
            TextView item = new TextView(getContext());
            item.setText(i < count ? infoList.get(i).second : otherLabel);
            item.setTextColor(0xff4c4c4c);
            item.setPadding(20, 20, 20, 20);
            final int position = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is closed before the listener runs. With no listener set, a choice
                    // only closes it.
                    popup.dismiss();
                    if (actionListener != null) {
                        actionListener.onAction(65295, v, position);
                    }
                }
            });
            list.addView(item);
        }
        popup.showAsDropDown(this);
    }
}
