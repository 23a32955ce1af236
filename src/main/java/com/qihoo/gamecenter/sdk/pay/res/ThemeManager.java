/*
 * Turns integer codes into coloured square drawables and sets them on views, as the image of an
 * ImageView or as the background of any other view. Views call getInstance, then applyDrawable.
 * One shared instance holds the shape size, fixed from the first context's screen density.
 */
package com.qihoo.gamecenter.sdk.pay.res;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Gives the pay screens their look from coded resource numbers. It reads no resource pack: each
 * code stands for a plain placeholder, a solid shape whose colour is its own, and a control with
 * one code per state gets a distinct colour in each state.
 */
public class ThemeManager {

    private static ThemeManager instance;

    private final int size;

    private ThemeManager(Context context) {
        // This is 24 density-independent pixels in physical pixels, e.g. 48 at a density of 2.0.
        size = (int) (24 * context.getResources().getDisplayMetrics().density);
    }

    public static synchronized ThemeManager getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeManager(context.getApplicationContext());
        }
        return instance;
    }

    /** A light shape, so that dark text on it stays readable. */
    public Drawable getDrawable(int code) {
        return shape(code, 0.3f, 0.95f);
    }

    /**
     * One code: its shape. Codes for the normal, pressed and disabled states: a darker shape per
     * state, for light text on a button.
     */
    public void applyDrawable(View view, int... codes) {
        Drawable drawable = getDrawable(codes[0]);
        if (codes.length > 1) {
            StateListDrawable states = new StateListDrawable();
            // A StateListDrawable uses the first entry that matches, so pressed wins over
            // disabled.
            states.addState(new int[]{android.R.attr.state_pressed}, shape(codes[1], 0.7f, 0.45f));
            if (codes.length > 2) {
                states.addState(new int[]{-android.R.attr.state_enabled}, shape(codes[2], 0.25f, 0.75f));
            }
            // The empty state set matches every state, so it must come last or it would hide the
            // pressed and disabled shapes.
            states.addState(new int[0], shape(codes[0], 0.7f, 0.6f));
            drawable = states;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    private Drawable shape(int code, float saturation, float value) {
        GradientDrawable shape = new GradientDrawable();
        // The hue is the code times 37, wrapped into 0..359 by floorMod, which stays non-negative
        // for negative codes. Code 10 gives 370, hue 10; code -1 gives -37, hue 323.
        shape.setColor(Color.HSVToColor(new float[]{Math.floorMod(code * 37, 360), saturation, value}));
        shape.setSize(size, size);
        return shape;
    }
}
