/*
 * Default control with empty hooks, for modules to override only the events they need.
 */
package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The control that a module installs on the host Activity; the host forwards its life cycle here.
 * By default back finishes the host.
 */
public class BaseActivityControl implements ControlActivity {

    /**
     * The hosting Activity, stored as its interface type.
     */
    protected final ControlActivity host;

    public BaseActivityControl(ControlActivity host) {
        this.host = host;
    }

    public void onCreateControl(Bundle savedInstanceState) {
    }

    public void onResumeControl() {
    }

    public void onPauseControl() {
    }

    public void onDestroyControl() {
    }

    public void onNewIntentControl(Intent intent) {
    }

    public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Assumes the host is an Activity; any other host throws ClassCastException.
     */
    public void onBackPressedControl() {
        ((Activity) host).finish();
    }
}
