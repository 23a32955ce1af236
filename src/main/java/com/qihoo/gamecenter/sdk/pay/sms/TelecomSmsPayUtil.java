/*
 * Decides whether an SMS charge can go ahead for a SIM whose operator code matches the Telecom
 * pair, by running a chain of checks that stops at the first failure. canPayBySms calls
 * isTelecomSim first, then relies on UnicomSmsPayUtil for the asset-presence test and for the XML
 * values compared in checkConfigValue. Each failure with a message may show a toast when showMsg
 * is true and always writes the same text to PayLogger.
 */
package com.qihoo.gamecenter.sdk.pay.sms;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.AppKeyUtil;
import com.qihoo.gamecenter.sdk.common.ChannelType.ChannelTypeCheck;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.res.StringResources.PayMessageCode;
import com.qihoo.gamecenter.sdk.common.utils.PhoneInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastHelper;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.PayInfo;
import com.qihoo.gamecenter.sdk.pay.prefs.PayPrefsWriter;
import com.qihoo.gamecenter.sdk.pay.util.FixedAmountChecker;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.channel.SmsChannelLoader;

import java.util.List;

public class TelecomSmsPayUtil {
    /**
     * The code is resolved to its string twice, once for the toast and once for the log, and the
     * log line is written even when showMsg is false.
     */
    private static void showPayMessage(Context context, PayMessageCode code, boolean showMsg) {
        if (showMsg) {
            ToastHelper.show(context, StringResources.getString(code));
        }
        PayLogger.log("TelecomSMSPayUtil", StringResources.getString(code));
    }

    private static void showPayTip(Context context, String tip, boolean showMsg) {
        if (showMsg) {
            ToastHelper.show(context, tip);
        }
        PayLogger.log("TelecomSMSPayUtil", tip);
    }

    /**
     * The operator code is tried first. Only when it is empty or matches neither code does the
     * subscriber ID prefix decide, against the same two codes.
     */
    public static boolean isTelecomSim(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
        int simState = telephonyManager.getSimState();
        PayLogger.log("TelecomSMSPayUtil", "simState=" + simState);
        // Only a ready SIM passes, so an absent, locked or not-yet-loaded SIM is rejected before
        // any operator lookup.
        if (TelephonyManager.SIM_STATE_READY != simState) {
            return false;
        }
        String operator = telephonyManager.getSimOperator();
        PayLogger.log("TelecomSMSPayUtil", "operator=" + operator);
        if (!TextUtils.isEmpty(operator) && (operator.equals("46003") || operator.equals("46005"))) {
            return true;
        }
        String subscribeId = PhoneInfoUtil.getSubscriberId(context);
        PayLogger.log("TelecomSMSPayUtil", "subscribeId=" + subscribeId);
        if (TextUtils.isEmpty(subscribeId) || (!(subscribeId.startsWith("46003") || subscribeId.startsWith("46005")))) {
            return false;
        }
        return true;
    }

    /**
     * Returns true only if every gate passes in this order: SIM, asset, channel flag, product id,
     * goods id, fixed amount, money, package name, app key. The asset checked for presence is
     * china_telecom.xml, while the package name and app key are read through
     * UnicomSmsPayUtil.readConfigValue.
     */
    public static boolean canPayBySms(Context context, Intent intent, boolean showMsg) {
        if (!isTelecomSim(context)) {
            return false;
        }
        if (!UnicomSmsPayUtil.isFileExistInAssets(context, "china_telecom.xml")) {
            return false;
        }
        int channelCode = PayPrefsWriter.readChannelCode(context);
        PayLogger.log("TelecomSMSPayUtil", "code  " + channelCode);
        // The channel code stored in prefs holds per-route switches, and this route needs the
        // CTCC_LT switch.
        if (!ChannelTypeCheck.CTCC_LT.isEnabled(channelCode)) {
            showPayTip(context, "电信话费支付暂不可用", showMsg);
            return false;
        }
        String productId = intent.getStringExtra("productId");
        String price = intent.getStringExtra("amount");
        if (TextUtils.isEmpty(productId)) {
            return false;
        }
        String channel;
        // The first configured CTCC_SMS channel is used. A null or empty list falls back to DXLT.
        List<String> channels = SmsChannelLoader.getChannels(context, "CTCC_SMS");
        if (channels != null && channels.size() != 0) {
            channel = channels.get(0);
        } else {
            channel = "DXLT";
        }
        PayInfo payInfo = PayDelegate.INSTANCE.getPayInfo(context, productId, channel);
        if (TextUtils.isEmpty(payInfo.getGoodId())) {
            showPayTip(context, "暂不支持该额度计费", showMsg);
            return false;
        } else if (!FixedAmountChecker.isFixedAmount(intent)) {
            showPayMessage(context, PayMessageCode.sms_pay_sms_only_support_fixed_amount, showMsg);
            return false;
        } else {
            // the amount extra is in fen, the configured amount in yuan
            int amount;
            try {
                // Integer division truncates: "600" and "650" both give 6 and so both match a
                // configured money of "6". A null or non-numeric extra throws and returns false
                // with no tip.
                amount = Integer.parseInt(price) / 100;
            } catch (Exception e) {
                return false;
            }
            if (!payInfo.getMoney().equals(String.valueOf(amount))) {
                showPayTip(context, "支付金额和china_telecom.xml中的不一致", showMsg);
                return false;
            } else if (!checkConfigValue(context, "packagename", context.getPackageName(), "china_unicom.xml中包名与应用包名不一致", showMsg)) {
                return false;
            } else {
                if (!checkConfigValue(context, "appkey", AppKeyUtil.getAppKey(context), "china_unicom.xml中appkey与配置文件中不一致", showMsg)) {
                    return false;
                }
                return true;
            }
        }
    }

    /**
     * Passes only when the read value is non-empty and equal to appValue. A missing asset, missing
     * tag or parse error all make readConfigValue return "", which fails here with errorMsg.
     */
    private static boolean checkConfigValue(Context context, String key, String appValue, String errorMsg, boolean showMsg) {
        String realValue = UnicomSmsPayUtil.readConfigValue(context, key);
        PayLogger.log("TelecomSMSPayUtil", key + " : " + realValue);
        if (!TextUtils.isEmpty(realValue) && appValue.equals(realValue)) {
            return true;
        }
        showPayTip(context, errorMsg, showMsg);
        return false;
    }
}
