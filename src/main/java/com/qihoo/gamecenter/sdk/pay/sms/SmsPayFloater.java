/*
 * Runs an in-Activity floating payment flow: it shows a fixed-amount payment panel
 * (SmsPayFloatContent), starts payments through PayDelegate, and turns each result into
 * statistics, a callback to the hosting CallbackActivity, and either a toast, a result view or
 * finishing the Activity. The floater is the FloatActionListener of every panel it creates, so
 * user actions come back into onAction as numeric codes. It handles some of these itself and
 * forwards the rest to the outer listener set by setListener. A separate branch queries the
 * signing/authorization status and shows quit or reauthorize dialogs. The fields resultCode,
 * payMode, payAmount, signUri and authorizeFailed are shared across these paths. setStyle and
 * setListener should be called before showPayContent, because panels take the style only when they
 * are created.
 */
package com.qihoo.gamecenter.sdk.pay.sms;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.account.SessionHelper;
import com.qihoo.gamecenter.sdk.common.task.HttpTask.HttpCallback;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.stat.StatHelper;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.utils.PhoneInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.DeviceInfo;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.PayParams;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.prefs.PayPrefsWriter;
import com.qihoo.gamecenter.sdk.pay.res.ThemeManager;
import com.qihoo.gamecenter.sdk.pay.task.QueryBindTask;
import com.qihoo.gamecenter.sdk.pay.util.FixedAmountChecker;
import com.qihoo.gamecenter.sdk.pay.utils.FloatActionListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLauncher;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.view.PayResponseView;
import com.qihoo.gamecenter.sdk.protocols.ProtocolKeys;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.Map;

public class SmsPayFloater implements FloatActionListener {

    private static String TAG = "SMSPayFloater";

    /**
     * Payment panel, created lazily by showPayContent and reused by it; recreatePayContent always
     * replaces it with a new instance.
     */
    private SmsPayFloatContent payContent;
    private Activity activity;
    private Intent intent;

    private int maxWidth;
    private Handler handler;

    /**
     * Outer receiver for actions this class does not finish itself (65286 switch and 65319 sign).
     * It may be null, and the onAction paths check for that before using it.
     */
    protected FloatActionListener listener;
    private PayResponseView payResponse;
    /**
     * Payment mode; it can be overwritten by a String argument of action 65291. It decides the
     * auto-pay branch and the "online"/"offline" type reported by notifyCallback.
     */
    private String payMode;
    private String autoReturn;
    /**
     * Status sent to the host by notifyCallback: -1 until a result arrives, then 0 for success, -2
     * for ongoing, 1 for anything else.
     */
    private int resultCode;
    private int style;
    private String signUri;
    /**
     * Amount shown in the success toast. It is set by showPayContent (the panel value divided by
     * 100) or by action 65291 (the raw panel value).
     */
    private String payAmount;

    /**
     * 授权失败
     */
    private boolean authorizeFailed = false;

    /**
     * Finishes the Activity when it receives message 0. Posting the message, instead of calling
     * finish inline, defers finishing until the current callback has returned. It runs on the
     * looper of the thread that constructed the floater.
     */
    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 0:
                    activity.finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Starts with resultCode at -1, so a callback sent before any payment reports "no result".
     * signUri is taken from the "signUri" extra and can later be replaced by querySignStatus.
     */
    public SmsPayFloater(Activity activity, Intent intent, String payMode, String autoReturn) {
        init(activity, intent);
        this.resultCode = -1;
        this.payMode = payMode;
        this.autoReturn = autoReturn;
        this.signUri = intent.getStringExtra("signUri");
    }


    /**
     * Builds the view for the success toast: a centred horizontal row at least 300x90 dp holding a
     * 25 dp icon, an 8 dp gap and a black message with the amount in orange.
     */
    private LinearLayout createSuccessLayout(Context context, String payAmount) {
        LinearLayout successLayout = new LinearLayout(context);
        final ThemeManager tm = ThemeManager.getInstance(context);

        successLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        successLayout.setGravity(Gravity.CENTER);
        successLayout.setMinimumWidth(PhoneInfoUtil.dipToPx(context, 300));
        successLayout.setMinimumHeight(PhoneInfoUtil.dipToPx(context, 90));
        tm.applyDrawable(successLayout, -1073741625);

        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(PhoneInfoUtil.dipToPx(context, 25), PhoneInfoUtil.dipToPx(context, 25));
        imgParams.rightMargin = PhoneInfoUtil.dipToPx(context, 8);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(imgParams);
        tm.applyDrawable(imageView, 1073741939);
        successLayout.addView(imageView);

        TextView textView = new TextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setTextColor(Color.BLACK);
        // Html.fromHtml renders the font tag, so only the amount is coloured; for example,
        // payAmount "5" puts 5 in #ff6600 between the surrounding words.
        textView.setText(Html.fromHtml(String.format("成功支付<font color=#ff6600>%1$s</font>元", payAmount)));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, PhoneInfoUtil.scaleTextSize(context, 22));
        successLayout.addView(textView);


        return successLayout;
    }











    /**
     * Keeps the Activity and Intent that every panel, dialog and pay call below shares; maxWidth
     * is 320 dp converted to pixels for this display.
     */
    private void init(Activity activity, Intent intent) {
        this.intent = intent;
        this.activity = activity;
        maxWidth = PhoneInfoUtil.dipToPx(this.activity, 320);
    }

    /**
     * Central result handler for both pay paths. It maps the status to resultCode, then either
     * reopens the panel on a local error, or finishes or shows a result page depending on
     * autoReturn. It also reports statistics.
     */
    private void onPayResult(PayDelegate.PayStatus payStatus, String orderId, String errorMsg, String payMode, String autoReturn, String payAmount) {
        // Only a successful payment records "duandai" as the last pay type; ONGOING and failures
        // leave the stored type unchanged.
        if (payStatus == PayDelegate.PayStatus.SUCCESS) {
            resultCode = 0;
            PayLauncher.saveLastPayType(activity, "duandai");
        } else if (payStatus == PayDelegate.PayStatus.ONGOING) {
            resultCode = -2;
        } else {
            resultCode = 1;
        }

        // In auto-pay mode showPayContent would pay again at once, so a local error ends like a failure.
        boolean autoPay = "".equalsIgnoreCase(payMode) && autoReturn != null && autoReturn.equalsIgnoreCase("");
        // Outside auto-pay, a local error keeps the Activity open and simply shows the panel again
        // so the user can retry. No callback is sent, and resultCode stays 1.
        if (PayDelegate.PayStatus.LOCERROR == payStatus && !autoPay) {
            QHStatDo.event("360PaySdk_Offline_pay_dialog_pay_fail", StatHelper.infoParams(errorMsg));
            showPayContent();
        } else {
            if (PayDelegate.PayStatus.SUCCESS == payStatus) {
                // The success event carries the order id and the channel taken from autoReturn.
                Map<String, String> map = StatHelper.activityParams(activity);
                map.put("orderid", orderId);
                map.put("channel", autoReturn);
                QHStatDo.event("360PaySdk_Offline_pay_dialog_pay_success", map);
                // Money stats are sent only when both channel and amount are present. The empty
                // catch means a non-numeric amount (Integer.valueOf throws) or a stats failure
                // cannot stop the callback and finish below.
                if (!TextUtils.isEmpty(autoReturn) && !TextUtils.isEmpty(payAmount)) {
                    PayLogger.log("PayDelegate", "ProtocolKeys.Chanel.getChanel(channel).getAction() = " + ProtocolKeys.Chanel.getChanel(autoReturn).getAction());
                    try {
                        QHStatDo.pay(Integer.valueOf(payAmount), 1, ProtocolKeys.Chanel.getChanel(autoReturn).getAction());
                    } catch (Exception e) {

                    }
                }
                // When autoReturn matches, the host is notified and the Activity is closed through
                // finishHandler without any UI; otherwise a long centred toast shows the amount
                // first.
                if (this.autoReturn != null && this.autoReturn.equalsIgnoreCase("")) {
                    notifyCallback();
                    finishHandler.sendEmptyMessage(0);
                } else {
                    Toast toast = new Toast(activity);
                    toast.setView(createSuccessLayout(activity, this.payAmount));
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // The callback is sent before finish, so the host receives resultCode 0 while
                    // this Activity still exists.
                    notifyCallback();
                    activity.finish();
                }
            } else {
                // For a failure, the same autoReturn test either closes at once or shows the
                // result page, and the Activity is left open for the user.
                if (this.autoReturn != null && this.autoReturn.equalsIgnoreCase("")) {
                    notifyCallback();
                    finishHandler.sendEmptyMessage(0);
                } else {
                    showPayResponse(payMode);
                    // A null message is replaced so showResult always gets a string; in the
                    // auto-close branch errorMsg can still be null when it goes into the stats
                    // map.
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = "";
                    }
                    payResponse.showResult(1, "", errorMsg);
                }
                // The failure event reads a stored amount from the "pay_start_time" preferences,
                // with 0 when none was saved, rather than using the payAmount parameter.
                SharedPreferences pref = activity.getSharedPreferences("pay_start_time", Context.MODE_PRIVATE);
                Long value = pref.getLong("pay_amount", 0L);
                Map<String, String> map = new HashMap<String, String>();
                map.put("reason", errorMsg);
                map.put("pay_amount", String.valueOf(value));
                map.put("channel", autoReturn);
                map.put("orderid", orderId);
                QHStatDo.event("360PaySdk_Offline_pay_dialog_pay_fail", map);
            }
        }

    }


    /**
     * 支付结果页面
     */
    private final void showPayResponse(String payMode) {
        // The result view is built once and reused, so style and payMode are fixed at its first
        // creation; later calls only show it again.
        if (payResponse == null) {
            payResponse = new PayResponseView(activity, intent, payMode);
            payResponse.setStyle(style);
            payResponse.setBackVisible(false);
            payResponse.setCloseVisible(true);
            payResponse.setFullScreen(false);
            payResponse.setListener(this);
            payResponse.setTitleVisible(false);
        }
        payResponse.show(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }


    /**
     * 检查网络
     *
     * @return true:网络正常 false:网络异常
     */
    private boolean checkNetwork() {
        boolean isOk = false;
        // Returns false after showing a toast, so callers only need to skip their network work.
        if (NetworkUtil.isNetworkAvailable(activity)) {
            isOk = true;
        } else {
            ToastHelper.show(activity, "请检查您的网络是否可用");
        }
        return isOk;
    }


    /**
     * 支付宝代扣授权失败
     */
    private void onAuthorizeFail() {
        // The flag stops action 65285 from closing the floater until the reauthorize dialog is
        // cancelled.
        QHStatDo.event("360PaySdk_Offline_zfbdk_authorize_FAIL", null);
        authorizeFailed = true;
        showReauthorizeDialog();
    }


    /**
     * 支付宝代扣授权成功
     */
    private void onAuthorizeSuccess() {
        QHStatDo.event("360PaySdk_Offline_zfbdk_authorize_SUCESS", null);
        recreatePayContent();
    }

    /**
     * 用户是否设置默认支付方式
     *
     * @return true:设置了默认支付方式 ，false:未设置默认支付方式
     */
    private boolean isSignSetDefault() {
        // The flag is stored per user id. Boolean.parseBoolean gives true only for "true" in any
        // case, so a missing (null) or other value counts as not set.
        String setDefault = PayPrefsWriter.read(activity, "com.qihoo.sdk.setdefault", "" + DeviceInfo.getUserId());
        return Boolean.parseBoolean(setDefault);
    }

    /**
     * Shows the payment panel or, in auto-pay mode, skips the panel and starts the payment at once
     * through PayDelegate. The result comes back through the local listener into onPayResult.
     */
    public final void showPayContent() {
        /** 手机充值支付面板 */
        if (payContent == null) {
            payContent = new SmsPayFloatContent(activity, intent, handler, payMode, autoReturn);
            payContent.setStyle(style);
            payContent.setCloseVisible(false);
            payContent.setHelpVisible(true);
            payContent.setFullScreen(false);
            payContent.setListener(this);
            payContent.setTitleVisible(false);
            payContent.setBackVisible(false);
        }

        // The auto-pay condition is the same payMode/autoReturn test that onPayResult uses to
        // decide on closing without UI.
        if ("".equalsIgnoreCase(payMode) && (autoReturn != null && autoReturn.equalsIgnoreCase(""))) {
            PayParams pay = new PayParams();
            pay.setPayMode(payMode);
            pay.setRealPayType(autoReturn);

            // Integer division drops the remainder: a panel amount of "1050" becomes "10". A
            // non-numeric amount throws NumberFormatException here, before any payment starts.
            payAmount = Integer.parseInt(payContent.getPayAmount()) / 100 + "";
            PayDelegate.INSTANCE.delegatePay(activity, intent, pay, null, new PayDelegate.PayListener() {
                @Override
                public void onPayStart() {
                    LoadingDialogManager.INSTANCE.show(activity, StringResources.getString(StringResources.PayMessageCode.pay_on_going));
                }

                // The dismissal is posted to the UI thread, and the finally block forwards the
                // switch action even if dismissing throws.
                public void onOtherPay() {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                LoadingDialogManager.INSTANCE.dismiss();
                            } catch (Exception e) {
                                PayLogger.log(TAG, " onOtherPay Exception = " + e);
                            } finally {
                                listener.onAction(65286, null, payContent.getAmountText());
                            }
                        }
                    });
                }

                @Override
                public void onPayResult(final PayDelegate.PayStatus payStatus, final String traceId, final String content) {
                    // PayDelegate may call back off the UI thread, so dismissal and result
                    // handling are posted to it; finally makes sure onPayResult runs even when
                    // dismiss fails.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                LoadingDialogManager.INSTANCE.dismiss();
                            } catch (Exception e) {
                                PayLogger.log(TAG, "Exception = " + e);
                            } finally {
                                if (payStatus == PayDelegate.PayStatus.SUCCESS) {
                                    PayLauncher.saveLastPayType(activity, "duandai");
                                }
                                SmsPayFloater.this.onPayResult(payStatus, traceId, content, payMode, autoReturn, payAmount);
                            }
                        }
                    });
                }
            });
        } else {
            PayLogger.log(TAG, "mPayContent = " + payContent);
            // In the non-auto path, a payMode that matches the test logs whether the authorization
            // prompt is being shown, based on the stored default-sign flag.
            if("".equalsIgnoreCase(payMode)) {
                if (!isSignSetDefault()) {
                    QHStatDo.event("360PaySdk_Offline_zfbdk_authorize_show", null);
                } else {
                    QHStatDo.event("", null);
                }
            }
            // Shown with wrap-content size, unlike recreatePayContent, which fixes the width at
            // 320 dp.
            payContent.show(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
    }



    /**
     * 设置悬浮窗风格
     */
    public void setStyle(int style) {
        // Stored for panels and dialogs created later; see showPayContent for why it must come
        // first.
        this.style = style;
    }


    /**
     * Dispatches panel actions. For 65285 (close) and 65286 (switch), each visible panel is first
     * asked to hide itself for that action, and the floater acts only when neither panel handled
     * it. 65291 pays, 65294 starts another pay flow, and 65319 starts signing.
     */
    @Override
    public void onAction(int action, View contentView, Object... args) {
        switch (action) {
            case 65285:
                // While authorization has failed, closing is ignored so the reauthorize dialog
                // stays in charge.
                if (!authorizeFailed) {
                    // hide returning true means the panel handled the action, so needClose becomes
                    // false. Both panels must return false for the floater itself to close.
                    boolean needClose = true;
                    if (payContent != null) {
                        needClose = !payContent.hide(65285);
                        PayLogger.log("APayFloat", "!mPayContent.hide(PayAction.ACTION_FLOAT_CLOSE) hided = " + needClose);
                    }
                    if (payResponse != null) {
                        needClose = needClose && !payResponse.hide(65285);
                        PayLogger.log("APayFloat", "!mPayResponse.hide(PayAction.ACTION_FLOAT_CLOSE) hided = " + needClose);
                    }
                    if (needClose) {
                        // A true Boolean first argument asks for confirmation instead of closing
                        // at once. The authorization wording is used only when no default sign is
                        // set and payMode matches.
                        if (args != null && args.length > 0 && args[0] instanceof Boolean && (Boolean) args[0]) {
                            if (isSignSetDefault() || !"".equalsIgnoreCase(payMode)) {
                                showQuitDialog();
                            } else {
                                showAuthorizeQuitDialog();
                            }
                        } else {
                            notifyCallback();
                            activity.finish();
                        }
                    }
                }

                break;
            case 65286:
                if (checkNetwork()) {
                    // Same consumption rule as closing. If both panels decline, the outer listener
                    // receives the panel's amount text so the next flow can keep it.
                    boolean needSwitch = true;
                    if (payContent != null) {
                        needSwitch = !payContent.hide(65286);
                    }
                    if (payResponse != null) {
                        needSwitch = needSwitch && !payResponse.hide(65286);
                    }
                    if (listener != null && needSwitch) {
                        listener.onAction(65286, null, payContent.getAmountText());
                    }
                }
                break;
            // Hides the keyboard from contentView first, so contentView must not be null for this
            // action.
            case 65291:
                hideKeyboard(contentView);
                // A String first argument replaces payMode for this and all later payments and
                // callbacks.
                if (args != null && args.length > 0 && args[0] instanceof String) {
                    payMode = (String) args[0];
                }
                PayLogger.log(TAG, "PayAction.ACTION_GO_PAY");
                // Payment starts only when the panel does not handle 65291 itself through hide.
                if (!payContent.hide(65291)) {
                    payAmount = payContent.getPayAmount();

                    PayParams pay = new PayParams();
                    pay.setPayMode(payMode);
                    pay.setRealPayType(autoReturn);
                    // The panel value is multiplied by 100 before it goes into the "pay_amount"
                    // extra, so "5" is sent as "500"; payAmount keeps "5" for the toast.
                    int amount = Integer.valueOf(payContent.getPayAmount()) * 100;
                    intent.putExtra("pay_amount", String.valueOf(amount));
                    PayLogger.log("SMSPayFloater", "SMSPayFloater:" + pay.getDescription() + " amount = " + amount);

                    // Unlike showPayContent, this listener handles the result in place without
                    // posting to the UI thread.
                    PayDelegate.INSTANCE.delegatePay(activity, intent, pay, null, new PayDelegate.PayListener() {
                        @Override
                        public void onPayStart() {
                            LoadingDialogManager.INSTANCE.show(activity, StringResources.getString(StringResources.PayMessageCode.pay_on_going));
                        }

                        @Override
                        public void onPayResult(final PayDelegate.PayStatus payStatus, final String orderId, final String errorMsg) {
                            LoadingDialogManager.INSTANCE.dismiss();
                            PayLogger.log("SMSPayFloater", "onPostPay msg :" + errorMsg);
                            if (payStatus == PayDelegate.PayStatus.SUCCESS) {
                                PayLauncher.saveLastPayType(activity, "duandai");
                            }
                            SmsPayFloater.this.onPayResult(payStatus, orderId, errorMsg, payMode, autoReturn, payAmount);

                        }
                    });
                }

                break;
            case 65294:
                // The other pay flow receives "0" by default, or "2" when the first argument is
                // Boolean true.
                int otherPayType = 0;
                if (args != null && args.length > 0 && args[0] instanceof Boolean && (Boolean) args[0]) {
                    otherPayType = 2;
                }
                FixedAmountChecker.startOtherPay(activity, intent, String.valueOf(otherPayType));
                break;
            case 65319:
                // Signing needs the network. The submit button is disabled before the outer
                // listener gets signUri, so the user cannot pay during signing.
                if (checkNetwork()) {
                    if (payContent != null) {
                        payContent.setSubmitEnabled(false);
                    }
                    if (listener != null) {
                        listener.onAction(65319, null, signUri);
                    }
                }
                break;
            default:
                break;
        }
    }



    /**
     * 当前 Activity 中隐藏软键盘
     */
    public final void hideKeyboard(View v) {
        // Hides the soft keyboard attached to v's window; v must be attached for its window token
        // to be valid.
        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * 设置通用的Float事件监听器
     */
    public void setListener(FloatActionListener listener) {
        // Replaces any earlier listener; actions 65286 and 65319 are dropped when it is null.
        this.listener = listener;
    }




    /**
     * The Activity must be a CallbackActivity, otherwise the cast throws. The result holds the
     * current resultCode and "online" or "offline" depending on the payMode test.
     */
    public void notifyCallback() {
        CallbackActivity callbackActivity = (CallbackActivity) activity;
        String type = "".equalsIgnoreCase(payMode) ? "online" : "offline";
        callbackActivity.execCallback(FixedAmountChecker.buildResult(resultCode, type));
    }




    /**
     * Resets the panel's state if one exists; it does not hide or release it.
     */
    public void dismissContent() {
        if (payContent != null) {
            payContent.reset();
        }
    }



    /**
     * 充值中退出对话框 <用于退出对话框>
     */
    public void showQuitDialog() {
        // Confirms quitting an unfinished payment. The negative button ends with the current
        // resultCode, the positive button switches to another pay method, and cancelling reopens
        // the panel.
        PayDialog quitDialog = new PayDialog(activity);
        quitDialog.setStyle(style);
        quitDialog.setCancelable(true);
        quitDialog.setCanceledOnTouchOutside(false);
        quitDialog.setCloseVisible(false);
        quitDialog.setHeaderImage(-1073741716);


        LinearLayout customDlg = new LinearLayout(activity);
        customDlg.setOrientation(LinearLayout.VERTICAL);

        // p15 is one and a half times p10, for example 20 px gives 30 px.
        int p10 = PhoneInfoUtil.dipToPx(activity, 10);
        int p15 = p10 * 3 / 2;
        // 标题
        LinearLayout title = new LinearLayout(activity);
        title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        title.setPadding(p15, p10, p15, p10);
        title.setBackgroundColor(0xFFF9F9F9);
        ImageView title_img = new ImageView(activity);
        title_img.setImageDrawable(ThemeManager.getInstance(activity).getDrawable(1073741945));
        title_img.setLayoutParams(new LinearLayout.LayoutParams(PhoneInfoUtil.dipToPx(activity, 119), PhoneInfoUtil.dipToPx(activity, 20)));
        title.addView(title_img);

        // 肩上文字说明
        TextView showView = quitDialog.createMessageView("支付尚未完成，是否结束支付?", Gravity.CENTER);

        customDlg.addView(showView);
        quitDialog.setCustomContent(customDlg, PhoneInfoUtil.dipToPx(activity, 300),
                LayoutParams.WRAP_CONTENT);
        // Quitting reports the current resultCode, -1 if no payment result has arrived yet, before
        // the Activity finishes.
        quitDialog.setNegativeButton(
                "",
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        QHStatDo.event("360PaySdk_Offline_pay_dialog_quit_dialog_quit_click", null);
                        notifyCallback();
                        activity.finish();
                    }
                },
                new int[]{-1073741744,
                        -1073741743});
        quitDialog.setPositiveButton("其他支付方式",
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        QHStatDo.event("360PaySdk_Offline_pay_dialog_quit_dialog_other_pay_click", null);
                        // Without a network the switch cannot proceed, so the panel is shown again
                        // instead of leaving the user on a closed dialog.
                        if (!checkNetwork()) {
                            showPayContent();
                        } else {

                            boolean needSwitch = true;
                            if (payContent != null) {
                                needSwitch = !payContent.hide(65286);
                            }
                            if (payResponse != null) {
                                needSwitch = needSwitch && !payResponse.hide(65286);
                            }
                            if (listener != null && needSwitch) {
                                listener.onAction(65286, null, payContent.getAmountText());
                            }
                        }
                    }
                }, -1073741742,
                -1073741741);

        // Back or cancel returns to the panel through showPayContent. In auto-pay mode that call
        // pays again at once.
        quitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                QHStatDo.event("360PaySdk_Offline_pay_dialog_quit_dialog_back_click", null);
                showPayContent();
            }
        });

        quitDialog.show();
        QHStatDo.event("360PaySdk_Offline_pay_dialog_quit_dialog_show", null);
    }


    /**
     * 支付宝授权过程中，用户选择退出时的对话框
     */
    public void showAuthorizeQuitDialog() {
        // Same layout and button roles as showQuitDialog, but with authorization wording and
        // separate stat events. onAction uses it when no default sign is set.
        PayDialog authorizeDialog = new PayDialog(activity);
        authorizeDialog.setStyle(style);
        authorizeDialog.setCancelable(true);
        authorizeDialog.setCanceledOnTouchOutside(false);
        authorizeDialog.setCloseVisible(false);
        authorizeDialog.setHeaderImage(-1073741716);


        LinearLayout customDlg = new LinearLayout(activity);
        customDlg.setOrientation(LinearLayout.VERTICAL);

        int p10 = PhoneInfoUtil.dipToPx(activity, 10);
        int p15 = p10 * 3 / 2;
        // 标题
        LinearLayout title = new LinearLayout(activity);
        title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        title.setPadding(p15, p10, p15, p10);
        title.setBackgroundColor(0xFFF9F9F9);
        ImageView title_img = new ImageView(activity);
        title_img.setImageDrawable(
                ThemeManager.getInstance(activity).getDrawable(1073741945));
        title_img.setLayoutParams(new LinearLayout.LayoutParams(PhoneInfoUtil.dipToPx(activity, 119),
                PhoneInfoUtil.dipToPx(activity, 20)));
        title.addView(title_img);

        // 肩上文字说明
        TextView showView = authorizeDialog.createMessageView("授权尚未完成，是否结束授权?", Gravity.CENTER);

        customDlg.addView(showView);
        authorizeDialog.setCustomContent(customDlg, PhoneInfoUtil.dipToPx(activity, 300), LayoutParams.WRAP_CONTENT);
        // Ending here also sends the callback with the current resultCode and finishes.
        authorizeDialog.setNegativeButton("",
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        QHStatDo.event("360PaySdk_Offline_zfbdk_authorize_quit_click", null);
                        notifyCallback();
                        activity.finish();
                    }
                },
                new int[]{-1073741744,
                        -1073741743});
        // No network reopens the existing panel; otherwise the usual hide-then-forward switch
        // runs, with payContent's amount text passed on.
        authorizeDialog.setPositiveButton("其他支付方式", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        QHStatDo.event("360PaySdk_Offline_zfbdk_authorize_quit_otherpay_click", null);
                        if (!checkNetwork()) {
                            showPayContent();
                        } else {

                            boolean needSwitch = true;
                            if (payContent != null) {
                                needSwitch = !payContent.hide(65286);
                            }
                            if (payResponse != null) {
                                needSwitch = needSwitch && !payResponse.hide(65286);
                            }
                            if (listener != null && needSwitch) {
                                listener.onAction(65286, null, payContent.getAmountText());
                            }
                        }
                    }
                }, -1073741742, -1073741741);

        // Cancelling keeps authorizeFailed as it is, so it is cleared only by the reauthorize
        // dialog's cancel.
        authorizeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                QHStatDo.event("360PaySdk_Offline_zfbdk_authorize_quit_dialog_back_click", null);
                showPayContent();
            }
        });

        authorizeDialog.show();
        QHStatDo.event("360PaySdk_Offline_zfbdk_authorize_quit_show", null);
    }


    /**
     * 支付宝授权失败是，重新授权对话框
     */
    public void showReauthorizeDialog() {
        // Offered after a failed authorization. Neither button clears authorizeFailed, so close
        // actions stay ignored until this dialog is cancelled.
        PayDialog authorizeDialog = new PayDialog(activity);
        authorizeDialog.setStyle(style);
        authorizeDialog.setCancelable(true);
        authorizeDialog.setCanceledOnTouchOutside(false);
        authorizeDialog.setCloseVisible(false);
        authorizeDialog.setHeaderImage(-1073741716);


        LinearLayout customDlg = new LinearLayout(activity);
        customDlg.setOrientation(LinearLayout.VERTICAL);


        int p10 = PhoneInfoUtil.dipToPx(activity, 10);
        int p15 = p10 * 3 / 2;
        // 标题
        LinearLayout title = new LinearLayout(activity);
        title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        title.setPadding(p15, p10, p15, p10);
        title.setBackgroundColor(0xFFF9F9F9);
        ImageView title_img = new ImageView(activity);
        title_img.setImageDrawable(
                ThemeManager.getInstance(activity).getDrawable(1073741945));
        title_img.setLayoutParams(new LinearLayout.LayoutParams(PhoneInfoUtil.dipToPx(activity, 119),
                PhoneInfoUtil.dipToPx(activity, 20)));
        title.addView(title_img);

        // 肩上文字说明
        TextView showView = authorizeDialog.createMessageView("", Gravity.CENTER);

        customDlg.addView(showView);
        authorizeDialog.setCustomContent(customDlg, PhoneInfoUtil.dipToPx(activity, 300), LayoutParams.WRAP_CONTENT);
        // Retry goes straight to the outer listener with signUri, which querySignStatus may have
        // refreshed, without the network check that action 65319 does.
        authorizeDialog.setPositiveButton("", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        QHStatDo.event("360PaySdk_Offline_zfbdk_reauthorize_click", null);
                        if (payContent != null) {
                            payContent.setSubmitEnabled(false);
                        }
                        if (listener != null) {
                            listener.onAction(65319, null, signUri);
                        }
                    }
                }, -1073741744,
                -1073741743);
        authorizeDialog.setNegativeButton("其他支付方式", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Without a network a new panel replaces the old one, unlike the quit
                        // dialogs, which reuse the existing panel.
                        if (!checkNetwork()) {
                            recreatePayContent();
                        } else {
                            QHStatDo.event("360PaySdk_Offline_zfbdk_reauthorize_otherpay_click", null);
                            boolean needSwitch = true;
                            if (payContent != null) {
                                needSwitch = !payContent.hide(65286);
                            }
                            if (payResponse != null) {
                                needSwitch = needSwitch && !payResponse.hide(65286);
                            }
                            if (listener != null && needSwitch) {
                                listener.onAction(65286, null, payContent.getAmountText());
                            }
                        }
                    }
                }, new int[]{-1073741742, -1073741741});

        // Cancelling is the only path here that re-enables closing, and it also rebuilds the
        // panel.
        authorizeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                QHStatDo.event("360PaySdk_Offline_zfbdk_reauthorize_quit_dialog_back_click", null);
                authorizeFailed = false;
                recreatePayContent();
            }
        });

        authorizeDialog.show();
        QHStatDo.event("360PaySdk_Offline_zfbdk_reauthorize_show", null);
    }


    /**
     * 查询绑定状态
     */
    public void querySignStatus() {
        // The loading dialog is shown before the task starts and dismissed at the start of every
        // result callback.
        LoadingDialogManager.INSTANCE.show(activity, "正在查询签约状态...");
        QueryBindTask querySignTask = new QueryBindTask(activity,
                new HttpCallback<QueryBindTask.QueryBindResult>() {
                    @Override
                    public void onResult(int code, String message,
                                         QueryBindTask.QueryBindResult queryBindResult) {
                        LoadingDialogManager.INSTANCE.dismiss();
                        // A missing result, a non-zero error code or an unbound state counts as an
                        // authorization failure and opens the reauthorize dialog.
                        if (queryBindResult == null) {
                            onAuthorizeFail();
                        } else {
                            if (queryBindResult.getErrorCode() == 0) {
                                // A signUri without bind info means not yet bound, so the new
                                // signUri is kept for retrying. Bind info without a signUri means
                                // bound. When both or neither are present with error code 0, only
                                // the loading dialog is closed.
                                if (!TextUtils.isEmpty(queryBindResult.getSignUri()) && TextUtils.isEmpty(queryBindResult.getBindInfo())) {
                                    signUri = queryBindResult.getSignUri();
                                    onAuthorizeFail();
                                } else if (TextUtils.isEmpty(queryBindResult.getSignUri()) && !TextUtils.isEmpty(queryBindResult.getBindInfo())) {
                                    onAuthorizeSuccess();
                                    // The agreement number is stored on the shared intent after
                                    // the panel has been rebuilt.
                                    intent.putExtra("", queryBindResult.getAgreementNo());
                                }
                            } else {
                                onAuthorizeFail();
                            }
                        }
                    }
                });
        // The task runs with the current session's access token.
        String accessToken = SessionHelper.getAccessToken();
        querySignTask.execute(accessToken);
    }

    public final void recreatePayContent() {
        // Always discards the old panel and builds a new one, shown at a fixed 320 dp width.
        // showPayContent later reuses this new instance.
        payContent = null;
        payContent = new SmsPayFloatContent(activity, intent, handler, payMode, autoReturn);
        payContent.setStyle(style);
        payContent.setCloseVisible(false);
        payContent.setHelpVisible(true);
        payContent.setFullScreen(false);
        payContent.setListener(this);
        payContent.setTitleVisible(false);
        payContent.setBackVisible(false);
        payContent.show(PhoneInfoUtil.dipToPx(activity, 320), LayoutParams.WRAP_CONTENT);
        QHStatDo.event("", null);
    }
}
