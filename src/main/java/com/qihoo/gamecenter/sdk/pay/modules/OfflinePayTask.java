/*
 * Runs one payment request on a host activity. run stores the intent and activity, seeds default
 * channel limits in preferences, refreshes that configuration from the server in the background,
 * and then picks a route. With a network it goes to startPayFlow, which makes sure login data
 * exists and then either queries the sign status or opens the normal pay screen. Without a
 * network, and outside airplane mode, it picks an SMS branch and installs an OfflinePayControl on
 * the host. Every step writes extras into the one shared intent, so extras put in early travel
 * into the final startActivity, and results go back through the callback looked up by callbackId.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackManager;
import com.qihoo.gamecenter.sdk.common.ControlActivity;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.account.SessionHelper;
import com.qihoo.gamecenter.sdk.common.http.JsonCallback;
import com.qihoo.gamecenter.sdk.common.task.HttpTask.HttpCallback;
import com.qihoo.gamecenter.sdk.common.stat.StatHelper;
import com.qihoo.gamecenter.sdk.common.utils.DebugFlags;
import com.qihoo.gamecenter.sdk.common.utils.JsonResultUtil;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.utils.PhoneInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.DeviceInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginRequestHelper;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.channel.SmsChannelLoader;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.config.OfflineConfigTask;
import com.qihoo.gamecenter.sdk.pay.prefs.PayPrefsWriter;
import com.qihoo.gamecenter.sdk.pay.sms.MobileSmsPayUtil;
import com.qihoo.gamecenter.sdk.pay.sms.PackageChecker;
import com.qihoo.gamecenter.sdk.pay.sms.SmsPayFloater;
import com.qihoo.gamecenter.sdk.pay.sms.TelecomSmsPayUtil;
import com.qihoo.gamecenter.sdk.pay.sms.UnicomSmsPayUtil;
import com.qihoo.gamecenter.sdk.pay.task.SignStatusQuery;
import com.qihoo.gamecenter.sdk.pay.util.FixedAmountChecker;
import com.qihoo.gamecenter.sdk.pay.utils.FloatActionListener;
import com.qihoo.gamecenter.sdk.pay.utils.PayChannelHelper;
import com.qihoo.gamecenter.sdk.pay.utils.PayInitializer;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.protocols.ProtocolKeys;
import com.qihoo.stat.QHStatDo;
import com.qihoopp.qcoinpay.QcoinUtil;
import com.unicom.dcLoader.Utils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds the state of one run. run must be called first, because every other method reads the
 * activity, intent and callbackId that run stores.
 */
public class OfflinePayTask implements ActivityLauncher.Launchable {

    /**
     * Set while a sign-status query is in flight and set back to null by that query's finish
     * listener.
     */
    private SignStatusQuery signQuery;
    private Intent intent = null;
    private Activity activity = null;
    private String payType = "";
    /**
     * Stops a second login from starting while the first login callback has not returned. The
     * callback clears it on every path.
     */
    private boolean loginPending = false;
    /**
     * Ends up holding the last SMS channel code that run looked at. That code is passed to the
     * offline control and to the stat event.
     */
    private String channel = "";
    /**
     * Becomes true only when the channels that run checks are all past their limits. When the list
     * is empty it keeps its earlier value, which is false for a fresh task.
     */
    private boolean channelReady = false;
    private String errorMessage = null;
    private String notice = null;
    private List unicomChannels = new ArrayList();
    private List cmccChannels = new ArrayList();
    private List ctccChannels = new ArrayList();
    /**
     * Key for CallbackManager, read from the intent with a default of 0. It is put back on the
     * intent before each activity that this task starts.
     */
    private long callbackId;

    // 离线支付-获取离线支付参数
    private void fetchOfflineConfig() {
        // Without a network the refresh is skipped with no retry, and the values stored earlier,
        // such as the defaults from initDefaultLimits, stay in use.
        if (NetworkUtil.isNetworkAvailable(activity)) {
            // The weak reference alone does not keep the activity from being collected while the
            // request runs. Each write below calls get() again.
            final WeakReference activityRef = new WeakReference(activity);
            new OfflineConfigTask((Context) activityRef.get(), new HttpCallback() {
                public void handleResult(int status, String msg, OfflineConfigTask.ConfigResponse httpResp) {
                    // A nonzero status, a missing response or an unsuccessful response leaves
                    // every stored value as it was.
                    if ((status != 0) || (httpResp == null) || (!httpResp.isSuccess())) {
                        return;
                    }
                    // The old config is cleared first and the new config data saved after it. The
                    // priority and limit writes below follow in that order.
                    PayPrefsWriter.clearConfig((Context) activityRef.get());
                    PayPrefsWriter.saveConfigData((Context) activityRef.get(), httpResp.getConfigData());
                    PayLogger.log("OfflineGoPayTask", "ydp = " + httpResp.getMobilePriority());
                    PayLogger.log("OfflineGoPayTask", "ltp = " + httpResp.getUnicomPriority());
                    PayLogger.log("OfflineGoPayTask", "dxp = " + httpResp.getTelecomPriority());
                    PayLogger.log("OfflineGoPayTask", "servertime = " + httpResp.getServerTime());

                    // These use the same file and keys that initDefaultLimits seeds, so server
                    // priorities replace the defaults. For example, ydpriority stops being
                    // "YDMM:".
                    PayPrefsWriter.putValue((Context) activityRef.get(), "com.qihoopay.sdk.chanelpriority", "ydpriority", httpResp.getMobilePriority());
                    PayPrefsWriter.putValue((Context) activityRef.get(), "com.qihoopay.sdk.chanelpriority", "ltpriority", httpResp.getUnicomPriority());
                    PayPrefsWriter.putValue((Context) activityRef.get(), "com.qihoopay.sdk.chanelpriority", "dxpriority", httpResp.getTelecomPriority());

                    // Each day-limit entry is written under its channel code, so a server entry
                    // for "YDMM" replaces the seeded "200". Codes the server does not send keep
                    // their stored values.
                    HashMap daylimit = httpResp.getDayLimits();
                    PayLogger.log("OfflineGoPayTask", "daylimit = " + daylimit.toString());

                    Iterator dayIt = daylimit.entrySet().iterator();
                    while (dayIt.hasNext()) {
                        Map.Entry entry = (Map.Entry) dayIt.next();
                        String key = (String) entry.getKey();
                        String value = (String) entry.getValue();
                        PayPrefsWriter.putValue((Context) activityRef.get(), "com.qihoopay.sdk.daylimit", key, value);
                    }

                    // Month limits are stored the same way, one key per channel code, in their own
                    // preferences file.
                    HashMap monthlimit = httpResp.getMonthLimits();
                    PayLogger.log("OfflineGoPayTask", "monthlimit = " + monthlimit.toString());

                    Iterator monthIt = monthlimit.entrySet().iterator();
                    while (monthIt.hasNext()) {
                        Map.Entry entry = (Map.Entry) monthIt.next();
                        String key = (String) entry.getKey();
                        String value = (String) entry.getValue();
                        PayPrefsWriter.putValue((Context) activityRef.get(), "com.qihoopay.sdk.monthlimit", key, value);
                    }

                    // Each extra key/value pair is saved one entry at a time through
                    // saveExtraConfig.
                    Iterator extraIt = httpResp.getExtraConfig().entrySet().iterator();
                    while (extraIt.hasNext()) {
                        Map.Entry entry = (Map.Entry) extraIt.next();
                        String key = (String) entry.getKey();
                        String value = (String) entry.getValue();
                        PayPrefsWriter.saveExtraConfig((Context) activityRef.get(), key, value);
                    }

                    // Marked only after every write above has been made.
                    PayPrefsWriter.markConfigUpdated((Context) activityRef.get());
                }

                @Override
                public void onResult(int status, String msg, Object result) {
                    // The generic result is cast to ConfigResponse, so a result of any other type
                    // throws ClassCastException here.
                    handleResult(status, msg, (OfflineConfigTask.ConfigResponse) result);
                }
            }).execute(new String[0]);
        }
    }

    /**
     * Shows a blocking dialog: it cannot be cancelled, touching outside does nothing and the close
     * control is hidden, so the only way out is the positive button. That button sends the given
     * error code through CallbackActivity.execCallback and finishes, which means the activity must
     * be a CallbackActivity.
     */
    private final void showLoginExpiredDialog(final int errorCode) {
        PayDialog dialog = new PayDialog(activity);
        dialog.setStyle(0);
        dialog.setPositiveButton(
                "确定",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CallbackActivity) activity)
                                .execCallback(FixedAmountChecker.buildResult(errorCode, "online"));
                        activity.finish();
                    }

                },
                -1073741678, -1073741676);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCloseVisible(false);
        // The message box is 310 dp wide, converted to pixels for this device, and as tall as its
        // text.
        dialog.setMessage("登录已失效,请重新登录", Gravity.CENTER,
                new android.widget.FrameLayout.LayoutParams(PhoneInfoUtil.dipToPx(
                        activity, 310.0F), ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setHeaderImage(-1073741716);
        dialog.show();
        // If the dialog could not be shown, the same result is sent at once, the activity is
        // finished if it is not already finishing, and the dispatcher is released.
        if (dialog.isShowFailed()) {
            ((CallbackActivity) activity)
                    .execCallback(FixedAmountChecker.buildResult(errorCode, "online"));
            if ((activity != null) && (!activity.isFinishing())) {
                activity.finish();
            }

            DispatcherPay.release();
        }
    }

    /**
     * Entry point to the online route. querySignStatusFirst chooses querySignStatus over
     * startNormalPay once login data is present. Callers pass false when they come back from a
     * failed or empty sign query, so the flow cannot loop into the query again.
     */
    private void startPayFlow(Context context, boolean querySignStatusFirst) {
        // With no network the activity is finished after a toast, and no result goes to the
        // callback.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastHelper.show(activity, "请检查您的网络是否可用");
            activity.finish();
        } else {
            // isSdkLogin defaults to true. When it is false, missing login data is not repaired by
            // a login screen: result code -3 is sent and the activity finishes.
            if (!intent.getBooleanExtra("isSdkLogin", true)) {
                JSONObject loginResult;
                if ((TextUtils.isEmpty(DeviceInfo.getLoginInfo()))
                        || (TextUtils.isEmpty(DeviceInfo.getAccessToken()))
                        || (TextUtils.isEmpty(DeviceInfo.getUserId()))) {
                    loginResult = new JSONObject();
                    loginResult = JsonResultUtil.makeResult(-3,
                            "支付失败", "");
                    // If no callback is registered under callbackId, the activity only finishes.
                    IDispatcherCallback callback = CallbackManager.getCallback(callbackId);
                    if (callback != null) {
                        callback.onFinished(loginResult.toString());
                    }
                    activity.finish();
                } else if (querySignStatusFirst) {
                    querySignStatus();
                } else {
                    startNormalPay();
                }
            } else {
                if ((TextUtils.isEmpty(DeviceInfo.getLoginInfo()))
                        || (TextUtils.isEmpty(DeviceInfo.getAccessToken()))
                        || (TextUtils.isEmpty(DeviceInfo.getUserId()))) {
                    // Orientation is read with a default of false here and written back, so the
                    // login screen gets the same value.
                    boolean isLandscape = intent.getBooleanExtra(
                            "screen_orientation", false);

                    // A second call made while a login is pending does nothing. Its
                    // querySignStatusFirst choice is lost, and the pending callback uses the
                    // choice it was created with.
                    if (!loginPending) {
                        loginPending = true;

                        // This function code stays on the shared intent only until startNormalPay
                        // or startAlipayDaikou puts in its own.
                        intent.putExtra("function_code", 257);
                        intent.putExtra("screen_orientation", isLandscape);
                        intent.putExtra("is_in_sdk_call", true);
                        LoginRequestHelper.startLogin(context, intent, new IDispatcherCallback() {
                            @Override
                            public void onFinished(String loginResult) {
                                // An empty login result finishes the activity without sending
                                // anything to the callback.
                                if (!TextUtils.isEmpty(loginResult)) {
                                    PayLogger.log("OfflineGoPayTask",
                                            "mLoginCallback, data is " + loginResult);
                                    // Success is judged by reading DeviceInfo again, not by
                                    // parsing loginResult. If any of the three values is still
                                    // empty, result code 1 is sent.
                                    if ((TextUtils.isEmpty(DeviceInfo.getLoginInfo()))
                                            || (TextUtils.isEmpty(DeviceInfo.getAccessToken()))
                                            || (TextUtils.isEmpty(DeviceInfo.getUserId()))) {
                                        JSONObject loginResult1 = new JSONObject();
                                        loginResult1 = JsonResultUtil.makeResult(1,
                                                "支付失败", null);
                                        IDispatcherCallback callback = CallbackManager.getCallback(callbackId);
                                        if (callback != null) {
                                            callback.onFinished(loginResult1.toString());
                                        }
                                        activity.finish();
                                    } else {
                                        if (querySignStatusFirst) {
                                            querySignStatus();
                                        } else {
                                            startNormalPay();
                                        }
                                    }

                                } else {
                                    activity.finish();
                                }
                                // Cleared after both branches, so a later startPayFlow may start a
                                // new login.
                                loginPending = false;
                            }

                        });
                    }
                } else if (querySignStatusFirst) {
                    querySignStatus();
                } else {
                    startNormalPay();
                }
            }
        }

    }

    /**
     * Seeds preferences only once per install state: the marker is written before the values, and
     * hasDefaultConfig stops every later call. The priority strings are colon-separated code
     * lists, for example "LTWSD:LTYBK:" lists two codes. Each code then gets a day limit and a
     * month limit, such as LTYBK with 200 and 300.
     */
    private void initDefaultLimits() {
        if (PayPrefsWriter.hasDefaultConfig(activity)) {
            DebugFlags.log("OfflineGoPayTask", "已经配置过默认值！！！");
        } else {
            PayPrefsWriter.markDefaultConfig(activity);

            PayPrefsWriter.putValue(activity, "com.qihoopay.sdk.chanelpriority",
                    "ydpriority", "YDMM:");
            PayPrefsWriter.putValue(activity, "com.qihoopay.sdk.chanelpriority",
                    "ltpriority", "LTWSD:LTYBK:");
            PayPrefsWriter.putValue(activity, "com.qihoopay.sdk.chanelpriority",
                    "dxpriority", "DXLT");

            PayPrefsWriter.putValue(activity, "com.qihoopay.sdk.daylimit", "YDMM",
                    "200");
            PayPrefsWriter.putValue(activity, "com.qihoopay.sdk.monthlimit", "YDMM",
                    "1000");

            PayPrefsWriter.putValue(activity, "com.qihoopay.sdk.daylimit", "LTYBK",
                    "200");
            PayPrefsWriter.putValue(activity, "com.qihoopay.sdk.monthlimit", "LTYBK",
                    "300");

            PayPrefsWriter.putValue(activity, "com.qihoopay.sdk.daylimit", "LTWSD",
                    "100");
            PayPrefsWriter.putValue(activity, "com.qihoopay.sdk.monthlimit", "LTWSD",
                    "300");

            PayPrefsWriter.putValue(activity, "com.qihoopay.sdk.daylimit", "DXLT",
                    "60");
            PayPrefsWriter.putValue(activity, "com.qihoopay.sdk.monthlimit", "DXLT",
                    "100");
        }
    }

    /**
     * Asks PayChannelHelper for channels with a null callback, so nothing here waits for or reads
     * the result. It is skipped without a network.
     */
    private void checkSdkLogin() {
        if (NetworkUtil.isNetworkAvailable(activity))
            PayChannelHelper.requestChannels(activity, intent, null);
    }

    private void querySignStatus() {
        // The loading dialog stays up until the finish listener dismisses it and clears signQuery.
        LoadingDialogManager.INSTANCE.show(activity, "正在查询签约状态...");
        signQuery = new SignStatusQuery(activity, intent);
        signQuery.setOnFinishListener(new SignStatusQuery.OnFinishListener() {
            @Override
            public void onFinish(String controlInfo) {
                signQuery = null;
                LoadingDialogManager.INSTANCE.dismiss();
            }
        });
        signQuery.query(new JsonCallback() {

            @Override
            public void onResult(int resultCode, String resultMsg, JSONObject result) {
                PayLogger.log("OfflineGoPayTask", " Enter callback: result =", result);

                // A null result falls back to the normal flow with the flag false, so
                // querySignStatus is not reached again.
                if (result == null) {
                    startPayFlow(activity, false);
                    return;
                }

                int errorCode = result.optInt("error_code");

                if (errorCode != 0) {
                    // Other nonzero codes go to the normal flow. Codes in the two listed groups
                    // are folded to one value per group before the dialog: 4010202 becomes
                    // 4010201, and 4009913 becomes 4009911.
                    if ((errorCode != 4010201) && (errorCode != 4010202)
                            && (errorCode != 4009911)
                            && (errorCode != 4009912)
                            && (errorCode != 4009913)
                            && (errorCode != 4009914)) {
                        startPayFlow(activity, false);
                    } else {
                        if ((errorCode == 4010201)
                                || (errorCode == 4010202)) {
                            errorCode = 4010201;
                        } else {
                            if ((errorCode == 4009911)
                                    || (errorCode == 4009912)
                                    || (errorCode == 4009913)
                                    || (errorCode == 4009914))
                                errorCode = 4009911;
                        }
                        showLoginExpiredDialog(errorCode);
                    }

                } else {
                    // A successful response without sign_data also falls back to the normal flow.
                    JSONObject data = result.optJSONObject("sign_data");
                    if (data != null) {
                        PayLogger.log("OfflineGoPayTask",
                                "getHttpResp data=" + data.toString());

                        String signUrl = data.optString("sign_url");
                        String token = data.optString("token");
                        String tid = data.optString("account_id");

                        // The sign URL and token ride on the shared intent into whichever activity
                        // starts next.
                        intent.putExtra("signUri", signUrl);
                        intent.putExtra("daikou_token", token);
                        // The flag is stored per user under "zfbdk" plus the user id, for example
                        // "zfbdk42" for user 42. It is "false" when account_id is empty and "true"
                        // otherwise, and isZfbDaikouEnabled reads it back later.
                        if (TextUtils.isEmpty(tid))
                            PayPrefsWriter.putValue(activity,
                                    "com.qihoo.sdk.setdefault", "zfbdk"
                                            + DeviceInfo.getUserId(), "false");
                        else {
                            PayPrefsWriter.putValue(activity,
                                    "com.qihoo.sdk.setdefault", "zfbdk"
                                            + DeviceInfo.getUserId(), "true");
                        }

                        // A non-empty sign URL needs the checked package to be installed, or the
                        // normal flow is used. An empty URL goes straight to startAlipayDaikou.
                        if (!TextUtils.isEmpty(signUrl)) {
                            if (PackageChecker.isPackageInstalled(activity, "com.eg.android.AlipayGphone"))
                                startAlipayDaikou();
                            else {
                                startPayFlow(activity, false);
                            }
                        } else
                            startAlipayDaikou();
                    } else
                        startPayFlow(activity, false);
                }
            }
        });
    }

    /**
     * Reuses the shared intent with the daikou function code and fresh credentials, starts it and
     * finishes the host. The host is finished right after the start, so no result comes back to
     * this task.
     */
    private void startAlipayDaikou() {
        intent.putExtra("access_token", DeviceInfo.getAccessToken());
        intent.putExtra("qihoo_user_id", SessionHelper.getUserId());
        intent.putExtra("function_code", ProtocolKeys.FUNCTION_CODE_ALIPAY_DAIKOU);
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("callback_id", callbackId);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Builds the list of offered pay types in order: three base types, then ZFB_DAIKOU and
     * "duandai" when their checks pass. MOBILE_WEIXIN is named as the default whatever else is
     * added.
     */
    private void startNormalPay() {
        intent.putExtra("access_token", DeviceInfo.getAccessToken());
        intent.putExtra("qihoo_user_id", SessionHelper.getUserId());
        intent.putExtra("function_code", 1025);
        intent.putExtra("callback_id", callbackId);
        Bundle bundle = new Bundle();
        List payType_definition = new ArrayList();
        payType_definition.add("BANK_QUICKPAY");
        payType_definition.add("zfb");
        payType_definition.add("MOBILE_WEIXIN");
        intent.putExtra("pay_type_default", "MOBILE_WEIXIN");

        // ZFB_DAIKOU is added only when both checks hold: the package is installed or the stored
        // flag is true, and the channel list allows this amount.
        if ((PackageChecker.isPackageInstalled(activity, "com.eg.android.AlipayGphone")) || (isZfbDaikouEnabled())) {
            if (isZfbDaikouChannelAvailable()) {
                PayLogger.log("OfflineGoPayTask", "add zfbdk!!!!!!!");
                payType_definition.add("ZFB_DAIKOU");
            }
        }

        // Telecom SMS is offered even in airplane mode
        if (((!PhoneInfoUtil.isAirplaneMode(activity)) && ((UnicomSmsPayUtil.isUnicomSim(activity))
                || (MobileSmsPayUtil.isChinaMobileSim(activity)))) || TelecomSmsPayUtil
                .isTelecomSim(activity)) {
            PayLogger.log("OfflineGoPayTask", "add sms!!!!!!!");
            payType_definition.add("duandai");
        }

        // The list always holds at least the three base entries, so the array is always put.
        int size = payType_definition.size();
        if (size > 0) {
            bundle.putStringArray("pay_type_definition",
                    (String[]) payType_definition.toArray(new String[size]));
        }
        // The bundle's entries are merged into the intent's extras before the same intent is
        // started.
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Boolean.parseBoolean returns true only for "true", ignoring case, so a missing key or any
     * other stored text counts as disabled.
     */
    private boolean isZfbDaikouEnabled() {
        String flag = PayPrefsWriter.read(activity, "com.qihoo.sdk.setdefault",
                "zfbdk" + DeviceInfo.getUserId());
        boolean isAvailable = Boolean.parseBoolean(flag);
        PayLogger.log("OfflineGoPayTask", "getZfbdkStatus = " + isAvailable);
        return isAvailable;
    }

    /**
     * Returns true only when the amount extra parses as an int and the first ZFB_DAIKOU channel
     * found has a max amount of at least that value. For example, with a max of 1000, "500" gives
     * true and "1500" gives false. A null, decimal or non-numeric amount such as "5.00" throws
     * inside parseInt and gives false.
     */
    private boolean isZfbDaikouChannelAvailable() {
        String amount = intent.getStringExtra("amount");
        boolean isAvailable = false;
        int payAmount;
        try {
            payAmount = Integer.parseInt(amount);
        } catch (Exception e) {
            return isAvailable;
        }

        // If no ZFB_DAIKOU entry is in this list, the loop ends without setting the flag and false
        // is returned.
        List availabelChannels = PayChannelHelper.loadPayChannels(activity, intent);

        for (int i = 0; i < availabelChannels.size(); i++) {
            if (!((PayChannel) availabelChannels.get(i)).getPayType()
                    .equals("ZFB_DAIKOU")) {
                continue;
            }

            if (((PayChannel) availabelChannels.get(i)).getMaxAmount() >= payAmount) {
                isAvailable = true;
            } else {
                isAvailable = false;
            }
            break;
        }

        PayLogger.log("OfflineGoPayTask", "getZfbdkChanel = " + isAvailable);
        return isAvailable;
    }

    @Override
    public void run(ControlActivity host, Intent intent) {
        this.intent = intent;
        activity = ((Activity) host);
        // Must be read before any path that reports a result or starts another activity, since
        // those look up or forward callbackId.
        callbackId = intent.getLongExtra("callback_id", 0L);
        // The defaults are seeded before the fetch, so the offline branch below finds limits even
        // on a first run with no network.
        initDefaultLimits();

        fetchOfflineConfig();
        checkSdkLogin();

        if (PhoneInfoUtil.isNetworkConnected(activity)) {
            // The sign query runs first only when the channel allows the amount and either the
            // stored flag is true or the preference is set. For example, with the flag false and
            // the preference set, the preference is cleared and the query runs once.
            if (!isZfbDaikouChannelAvailable() || ((!isZfbDaikouEnabled()) && (!PayPrefsWriter.isDaikouPreferred(activity)))) {
                startPayFlow(activity, false);
            } else {
                PayPrefsWriter.setDaikouPreferred(activity, false);
                startPayFlow(activity, true);
            }

        } else if (PhoneInfoUtil.isAirplaneMode(activity)) {
            ToastHelper.show(activity, "飞行模式下，无法进行支付");
            activity.finish();
        } else {
            Map map = new HashMap();
            // The loader SDK is initialised before the Unicom check, whichever branch is then
            // chosen.
            Utils.getInstances().initSDK(activity, 0);
            PayLogger.log("OfflineGoPayTask", "wostore initSDK!!!!!!!!");
            // The SMS branches are tried in a fixed order, and only the first one whose
            // canPayBySms check passes is used.
            if (UnicomSmsPayUtil.canPayBySms(activity, intent, DebugFlags.debug)) {
                payType = "UNICOM_SMS";
                unicomChannels = SmsChannelLoader.getChannels(activity, "UNICOM_SMS");
                if (unicomChannels.size() != 0) {
                    // channelReady ends true only if every listed channel is over its limits. The
                    // first channel within its limits stops the loop and is left in channel for the
                    // stat event and the offline control.
                    for (int i = 0; i < unicomChannels.size(); i++) {
                        channel = ((String) unicomChannels.get(i));
                        if (SmsChannelLoader.isChannelAvailable(activity, channel)) {
                            channelReady = false;
                            break;
                        }
                        channelReady = true;
                    }
                }
                // When every channel is over its limits, the online flow runs with a sign query
                // first. Otherwise the offline SMS control below is installed with that channel.
                if (channelReady) {
                    startPayFlow(activity, true);
                    return;
                } else {
                    map.put("paytype", payType);
                    map.put("channel", channel);
                    QHStatDo.event("360PaySdk_Offline_pay_dialog_show", map);
                }
            } else if (MobileSmsPayUtil.canPayBySms(activity, intent, DebugFlags.debug)) {
                payType = "CMCC_SMS";
                cmccChannels = SmsChannelLoader.getChannels(activity, "CMCC_SMS");
                if (cmccChannels.size() != 0) {
                    // The loop bound is 1, so only the first entry of the CMCC list is checked.
                    for (int i = 0; i < 1; i++) {
                        channel = ((String) cmccChannels.get(i));
                        if (SmsChannelLoader.isChannelAvailable(activity, channel)) {
                            channelReady = false;
                            break;
                        }
                        channelReady = true;
                    }
                }
                if (channelReady) {
                    startPayFlow(activity, true);
                    return;
                } else {
                    map.put("paytype", payType);
                    map.put("channel", channel);
                    QHStatDo.event("360PaySdk_Offline_pay_dialog_show", map);
                }
            } else if (TelecomSmsPayUtil.canPayBySms(activity, intent, DebugFlags.debug)) {
                payType = "CTCC_SMS";
                ctccChannels = SmsChannelLoader.getChannels(activity, "CTCC_SMS");
                if (ctccChannels.size() != 0) {
                    for (int i = 0; i < ctccChannels.size(); i++) {
                        channel = ((String) ctccChannels.get(i));
                        if (SmsChannelLoader.isChannelAvailable(activity, channel)) {
                            channelReady = false;
                            break;
                        }
                        channelReady = true;
                    }
                }
                if (channelReady) {
                    startPayFlow(activity, true);
                    return;
                } else {
                    map.put("paytype", payType);
                    map.put("channel", channel);
                    QHStatDo.event("360PaySdk_Offline_pay_dialog_show", map);
                }
            } else {
                // When no SMS branch applies, the online flow runs. With no network it shows the
                // network toast and finishes.
                startPayFlow(activity, true);
                return;
            }

            PayLogger.log("OfflineGoPayTask", "payType=" + payType);

            // The host activity is expected to declare setActivityControl(ControlActivity). Every
            // reflection failure is only printed, so in that case no offline control is installed
            // and this task shows nothing further.
            try {
                // getDeclaredMethod finds only a method declared on the activity's own class, not
                // one inherited from a superclass.
                Method method = activity.getClass().getDeclaredMethod(
                        "setActivityControl", new Class[]{ControlActivity.class});
                method.invoke(activity,
                        new Object[]{new OfflinePayControl(host, payType, channel)});
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A control installed on the host, whose lifecycle callbacks are driven by that host. payType
     * is the SMS branch name, such as "CTCC_SMS", and realPayType is the channel code run picked.
     * It reads the outer task's intent and activity.
     */
    private class OfflinePayControl extends BaseActivityControl {
        private SmsPayFloater payView;
        private String payType;
        private String realPayType;

        public OfflinePayControl(ControlActivity host, String payType,
                                 String realPayType) {
            super(host);
            this.payType = payType;
            this.realPayType = realPayType;
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            PayInitializer.init();

            // The resource path is set before the floater is built in this method.
            QcoinUtil.setResFullPath("360sdk_res/res_9036_7.dat");

            // Orientation defaults to true here, and the value only chooses which stat event is
            // sent.
            boolean isLandscape = intent.getBooleanExtra(
                    "screen_orientation", true);
            if (isLandscape)
                QHStatDo.event("360PaySdk_Offline_landscape", null);
            else
                QHStatDo.event("360PaySdk_Offline_portrait", null);

            // The amount string is converted by PhoneInfoUtil.parseAmount and recorded for stats.
            StatHelper.setPayAmount(
                    activity,
                    Long.valueOf(PhoneInfoUtil.parseAmount(intent
                            .getStringExtra("amount"))));

            intent.putExtra("login_bg_transparent", false);
            DebugFlags.log("OfflineGoPayTask", "mRealPayType = " + realPayType);
            // The floater is built once per control and reused if onCreateControl runs again.
            if (payView == null) {
                payView = new SmsPayFloater(activity, intent, payType, realPayType);

                boolean isLand = intent.getBooleanExtra("screen_orientation", true);
                // One style is used for landscape and another for portrait, following the same
                // orientation extra.
                payView.setStyle(isLand ? 65282 : 65281);
                payView.setListener(new FloatActionListener() {
                    @Override
                    public void onAction(int eventCode, View who, Object... args) {
                        // Only event 65286 is acted on: it switches to the online flow without a
                        // sign query. Every other event is ignored.
                        if (eventCode == 65286)
                            startPayFlow(activity, false);
                    }
                });
            }

            payView.showPayContent();

        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
        }

        @Override
        public void onPauseControl() {
            super.onPauseControl();
        }

        @Override
        public void onResumeControl() {
            // On resume the pay content is rebuilt, but only if the floater has been created.
            super.onResumeControl();
            if (payView != null)
                payView.recreatePayContent();
        }

    }

}
