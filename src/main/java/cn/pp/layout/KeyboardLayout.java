/*
 * Builds the keypad panel that the password entry shows: a row of six empty dots, the ten digit
 * keys in rows of equal-width buttons, and a confirm button. The first call to createLayout sets
 * the screen density that every dot drawable is sized by. It also replaces the public arrays that
 * callers use to wire the key clicks and to swap dots. Callers reach the one shared instance
 * through getInstance. A listener set beforehand receives each finished panel before it is
 * returned.
 */
package cn.pp.layout;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pp.pwdkeyboard.OnLayoutInitListener;

/**
 * Builds the keypad panel: six password dots, the digit keys 1-9 and 0 (five a row in landscape,
 * three in portrait) and a confirm button. A typed digit shows as a filled dot.
 */
public class KeyboardLayout {

    /**
     * The one shared instance. Each createLayout call replaces pwdDots, keys and confirmButton, so
     * they always belong to the panel built last.
     */
    private static KeyboardLayout instance;

    /** The dots, keys and confirm button of the panel built last. */
    public ImageView[] pwdDots;
    public Button[] keys;
    public Button confirmButton;
    private OnLayoutInitListener initListener;
    private float density;

    public static synchronized KeyboardLayout getInstance() {
        if (instance == null) {
            instance = new KeyboardLayout();
        }
        return instance;
    }

    public void setOnLayoutInitListener(OnLayoutInitListener listener) {
        initListener = listener;
    }

    /** Each key carries its digit as its tag. */
    public LinearLayout createLayout(Activity activity, boolean landscape) {
        // Stored before any dot is drawn, because dot() sizes itself from it; until the first
        // createLayout it is 0.
        density = activity.getResources().getDisplayMetrics().density;
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xffeeeeee);

        LinearLayout dots = new LinearLayout(activity);
        dots.setGravity(Gravity.CENTER);
        int pad = (int) (8 * density);
        pwdDots = new ImageView[6];
        for (int i = 0; i < pwdDots.length; i++) {
            pwdDots[i] = new ImageView(activity);
            pwdDots[i].setImageDrawable(dot(false));
            pwdDots[i].setPadding(pad, pad * 2, pad, pad * 2);
            dots.addView(pwdDots[i]);
        }
        panel.addView(dots);

        // In portrait the rows are 1-2-3, 4-5-6, 7-8-9 and 0 alone; in landscape they are 1-5 and
        // 6-0.
        int perRow = landscape ? 5 : 3;
        keys = new Button[10];
        LinearLayout row = null;
        for (int i = 0; i < keys.length; i++) {
            // A new row starts every perRow keys, so row is never null when the first key is
            // added.
            if (i % perRow == 0) {
                row = new LinearLayout(activity);
                panel.addView(row);
            }
            // Maps index 0..8 to "1".."9" and index 9 to "0" ((9 + 1) % 10), so 0 comes last.
            String digit = String.valueOf((i + 1) % 10);
            keys[i] = new Button(activity);
            keys[i].setText(digit);
            keys[i].setTag(digit);
            // Width 0 with weight 1 shares each row equally; the lone "0" in portrait fills its
            // whole row.
            row.addView(keys[i], new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        confirmButton = new Button(activity);
        confirmButton.setText("确定");
        panel.addView(confirmButton);
        // The listener sees the panel only after every view is added, so it can restyle or reorder
        // them.
        if (initListener != null) {
            initListener.init(panel);
        }
        return panel;
    }

    /**
     * Sized with the density of the last createLayout; called before any, it yields a 0-size dot.
     */
    public Drawable getInputDrawable() {
        return dot(true);
    }

    private Drawable dot(boolean filled) {
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        int size = (int) (12 * density);
        dot.setSize(size, size);
        dot.setColor(filled ? 0xff333333 : Color.WHITE);
        // The outline is at least 1 px even when the density is below 1.
        dot.setStroke((int) Math.max(1, density), 0xff999999);
        return dot;
    }
}
