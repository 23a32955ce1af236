/*
 * FragmentActivity base that adds a debug flag, turned off, and the payment path constant.
 */
package com.valvifen.eid;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {

    public static final boolean DEBUG_MODE = false;

    public static final String PAY_PATH = "/eIDPay";

}
