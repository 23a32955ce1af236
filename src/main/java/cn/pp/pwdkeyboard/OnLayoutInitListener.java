/*
 * Hook for restyling the keypad panel after it is built.
 */
package cn.pp.pwdkeyboard;

import android.widget.LinearLayout;

/**
 * Called by KeyboardLayout with each keypad panel it has built, before the panel is shown.
 */
public interface OnLayoutInitListener {

    void init(LinearLayout vg);
}
