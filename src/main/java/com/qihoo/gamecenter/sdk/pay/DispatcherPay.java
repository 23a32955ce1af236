/*
 * Picks a pay module from the Intent's function code, keeps it in a static field and runs it on
 * the host activity. release drops the reference. Both methods are synchronized on the class, so a
 * dispatch and a release never interleave.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.ControlActivity;
import com.qihoo.gamecenter.sdk.pay.modules.AccountSettingLauncher;
import com.qihoo.gamecenter.sdk.pay.modules.OfflinePayTask;
import com.qihoo.gamecenter.sdk.pay.modules.PayLoginFlow;
import com.qihoo.gamecenter.sdk.protocols.ProtocolKeys;

/**
 * Runs the pay module that the Intent's function code names, and holds it until it is released.
 */
public class DispatcherPay {

    private static ActivityLauncher.Launchable sModule;

    /** Runs the module on the host; false when the function code names none. */
    public static synchronized boolean dispatch(ControlActivity host, Intent intent) {
        // A missing extra reads as -1. That code, like any other unmatched one, returns false and
        // leaves the held module untouched.
        switch (intent.getIntExtra(ProtocolKeys.FUNCTION_CODE, -1)) {
            case ProtocolKeys.FUNCTION_CODE_PAY:
                sModule = new OfflinePayTask();
                break;
            case ProtocolKeys.FUNCTION_CODE_ALIPAY_DAIKOU:
                sModule = new PayLoginFlow();
                break;
            case ProtocolKeys.FUNCTION_CODE_ACCOUNT_SETTING:
                sModule = new AccountSettingLauncher();
                break;
            default:
                return false;
        }
        // The module is stored before run, so it stays referenced while it runs and until release
        // clears it.
        sModule.run(host, intent);
        return true;
    }

    public static synchronized void release() {
        sModule = null;
    }
}
