/*
 * A dialog without a title, built entirely in code. It has a top strip with a hidden header image
 * and a close button, a content frame holding either a message or a custom view, and a row for up
 * to two buttons. A static field tracks the dialog last shown until that dialog is dismissed. show
 * records whether the dialog actually appeared instead of throwing. Button listeners run after the
 * dialog has been dismissed.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.res.ThemeManager;

/**
 * The dialog of the pay screens: a header image with a close button, a message or custom content,
 * and up to two buttons. Each button closes the dialog before its listener runs.
 */
public class PayDialog extends Dialog {

    /**
     * Set by a show that does not throw, and cleared only when that same dialog is dismissed.
     * cancel ends in dismiss, so the close button clears it too.
     */
    private static PayDialog current;

    private final Activity activity;
    private final ThemeManager theme;
    private final LinearLayout root;
    private final ImageView header;
    private final TextView closeButton;
    private final FrameLayout content;
    private final LinearLayout buttons;
    /**
     * Each button is created on its first setter call and reused after that.
     */
    private Button positiveButton;
    private Button negativeButton;
    private boolean showFailed = false;

    public PayDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        theme = ThemeManager.getInstance(activity);
        // requestWindowFeature must come before setContentView, so it is the first window call
        // here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        FrameLayout top = new FrameLayout(activity);
        header = new ImageView(activity);
        header.setVisibility(View.GONE);
        // The header is hidden until setHeaderImage is called, and its strip is 40 dp tall.
        top.addView(header, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dp(40)));
        closeButton = new TextView(activity);
        closeButton.setText("×");
        closeButton.setTextSize(22);
        closeButton.setPadding(dp(10), 0, dp(10), 0);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel rather than dismiss, so a cancel listener runs; dismiss still follows.
                cancel();
            }
        });
        top.addView(closeButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT));
        root.addView(top);
        content = new FrameLayout(activity);
        root.addView(content);
        buttons = new LinearLayout(activity);
        buttons.setPadding(dp(10), dp(10), dp(10), dp(10));
        root.addView(buttons);
        setContentView(root);
    }

    /** The dialog that is showing now, or null. */
    public static PayDialog getCurrent() {
        return current;
    }

    public void setStyle(int style) {
        theme.applyDrawable(root, style);
    }

    public void setHeaderImage(int code) {
        theme.applyDrawable(header, code);
        header.setVisibility(View.VISIBLE);
    }

    public void setCloseVisible(boolean visible) {
        closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public TextView createMessageView(String message, int gravity) {
        TextView view = new TextView(activity);
        view.setText(message);
        view.setGravity(gravity);
        view.setTextColor(0xff4c4c4c);
        view.setTextSize(16);
        view.setPadding(dp(15), dp(20), dp(15), dp(20));
        return view;
    }

    public void setMessage(String message, int gravity, FrameLayout.LayoutParams params) {
        // The message replaces any earlier content, a custom view included.
        content.removeAllViews();
        content.addView(createMessageView(message, gravity), params);
    }

    public void setCustomContent(View view, int width, int height) {
        content.removeAllViews();
        content.addView(view, new FrameLayout.LayoutParams(width, height));
    }

    public void setPositiveButton(String text, View.OnClickListener listener, int... codes) {
        if (positiveButton == null) {
            // Added at the current end of the row, so it lands to the right of a negative button
            // added earlier.
            positiveButton = addButton(buttons.getChildCount());
        }
        setupButton(positiveButton, text, listener, codes);
    }

    public void setNegativeButton(String text, View.OnClickListener listener, int... codes) {
        if (negativeButton == null) {
            // Inserted at index 0, so it sits to the left of the positive button whichever setter
            // runs first.
            negativeButton = addButton(0);
        }
        setupButton(negativeButton, text, listener, codes);
    }

    /** True when show() could not put the dialog on the screen. */
    public boolean isShowFailed() {
        return showFailed;
    }

    @Override
    public void show() {
        try {
            // super.show can throw, e.g. when the Activity's window is gone. The failure is
            // recorded instead of thrown, and current is left unchanged.
            super.show();
        } catch (RuntimeException e) {
            showFailed = true;
            return;
        }
        // Even without an exception the dialog may not be showing. showFailed reflects that, yet
        // current is still set.
        showFailed = !isShowing();
        current = this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Only the current dialog clears the field, so dismissing an older dialog leaves a newer
        // one tracked.
        if (current == this) {
            current = null;
        }
    }

    private Button addButton(int index) {
        Button button = new Button(activity);
        // Zero width with weight 1 splits the row evenly, 44 dp tall: one button takes the whole
        // row, two take half each.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(44), 1.0f);
        params.setMargins(dp(5), 0, dp(5), 0);
        buttons.addView(button, index, params);
        return button;
    }

    private void setupButton(Button button, String text, final View.OnClickListener listener, int[] codes) {
        button.setText(text);
        // With no codes the button keeps its default look and text colour.
        if (codes.length > 0) {
            theme.applyDrawable(button, codes);
            button.setTextColor(Color.WHITE);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the listener runs lets the listener show another dialog that
                // becomes current without this one clearing it.
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    private int dp(float value) {
        // Converts dp to pixels and truncates: 10 dp at density 1.5 gives 15 px, and 15 dp gives
        // 22 px.
        return (int) (value * activity.getResources().getDisplayMetrics().density);
    }
}
