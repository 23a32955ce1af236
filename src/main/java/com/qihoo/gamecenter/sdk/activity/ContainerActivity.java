/*
 * Hosts every SDK function in one Activity. On create, DispatcherPay picks the module for the
 * Intent. The module may install a control through setActivityControl, and from then on the
 * life-cycle calls and back presses are forwarded to that control. Results go back through
 * execCallback, which looks the game's callback up by the Intent's callback id. With an
 * unsupported function code, the game gets an error result and the screen closes at once.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.CallbackManager;
import com.qihoo.gamecenter.sdk.common.ControlActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.utils.JsonResultUtil;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.protocols.ProtocolKeys;

/**
 * The SDK's screen that the game opens: it runs the module of the Intent's function code, forwards
 * its life cycle to the control that the module installs, and hands results to the game's
 * callback registered under callback_id.
 */
public class ContainerActivity extends Activity implements ControlActivity, CallbackActivity {

    /**
     * Null until a module installs one; every forwarding method then falls back to plain Activity
     * behaviour.
     */
    private BaseActivityControl mControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A false result means no module handled the Intent; the game receives error_code 1 with
        // the code in the message, e.g. -1 when the extra is missing.
        if (!DispatcherPay.dispatch(this, getIntent())) {
            int code = getIntent().getIntExtra(ProtocolKeys.FUNCTION_CODE, -1);
            execCallback(JsonResultUtil.makeResult(1, "不支持的功能: " + code, null).toString());
            finish();
            return;
        }
        // Only reached when dispatch succeeded; the control, if one was installed during dispatch,
        // sees the same saved state.
        if (mControl != null) {
            mControl.onCreateControl(savedInstanceState);
        }
    }

    /** Found and called by the modules through reflection. */
    public void setActivityControl(ControlActivity control) {
        // A control that is not a BaseActivityControl throws ClassCastException here.
        mControl = (BaseActivityControl) control;
    }

    @Override
    public void execCallback(String result) {
        // A missing extra reads as 0, which CallbackManager never hands out, so the result is
        // dropped.
        IDispatcherCallback callback = CallbackManager.getCallback(
                getIntent().getLongExtra(ProtocolKeys.CALLBACK_ID, 0L));
        if (callback != null) {
            callback.onFinished(result);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mControl != null) {
            mControl.onResumeControl();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mControl != null) {
            mControl.onPauseControl();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mControl != null) {
            mControl.onDestroyControl();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mControl != null) {
            mControl.onNewIntentControl(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mControl != null) {
            mControl.onActivityResultControl(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // A control takes over back completely; the default one finishes the Activity.
        if (mControl != null) {
            mControl.onBackPressedControl();
        } else {
            super.onBackPressed();
        }
    }
}
