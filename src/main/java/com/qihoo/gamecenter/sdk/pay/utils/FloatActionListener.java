package com.qihoo.gamecenter.sdk.pay.utils;

import android.view.View;

/**
 * Receives the actions of the pay screens (close, go pay, other pay, authorize ...), identified
 * by their action codes.
 */
public interface FloatActionListener {

    /**
     * args carries whatever extra data the action code needs.
     */
    void onAction(int action, View view, Object... args);
}
