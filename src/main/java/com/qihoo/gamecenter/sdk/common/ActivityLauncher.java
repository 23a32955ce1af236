/*
 * Names the module contract: a Launchable is run with the host and its Intent.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Intent;

/**
 * Holds the module type that the host Activity runs for a function code.
 */
public class ActivityLauncher {

    public interface Launchable {

        /**
         * Receives the host so the module can install its control on it.
         */
        void run(ControlActivity host, Intent intent);
    }
}
