package com.qihoo.gamecenter.sdk.common;

/**
 * The type that the host Activity and the controls it runs share: a module installs its control
 * through the host's {@code setActivityControl(ControlActivity)}.
 */
public interface ControlActivity {
}
