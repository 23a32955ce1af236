/*
 * Checks whether an SMS charge can go ahead for a SIM matching the Unicom operator codes, and
 * supplies the asset helpers that the Telecom checker also uses. canPayBySms runs its gates in
 * order and stops at the first failure: null arguments, isUnicomSim, presence of two assets,
 * channel flags, product and pay info, fixed amount, money, then the package name and app key that
 * checkConfigValue reads through readConfigValue. A failure that carries a message may show a
 * toast when showMsg is true and always writes it to the log.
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

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UnicomSmsPayUtil {
    /**
     * Pull-parses china_unicom.xml from assets and returns the text right after the first start
     * tag named key. Later tags with the same name are never reached. A missing asset, missing tag
     * or parse error all yield "", so callers cannot tell these cases apart.
     */
    public static String readConfigValue(Context context, String key) {
        String returnValue = "";
        String tagName = "";
        try {
            InputStream inputStream = context.getAssets().open("china_unicom.xml");
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(inputStream, "UTF-8");
            int eventType = xmlPullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT && !tagName.equals(key)) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    tagName = xmlPullParser.getName();
                    if (tagName.equals(key)) {
                        // Advancing one event lands on the element's text, so <appkey>abc</appkey>
                        // yields "abc". For an element with no text, the next event is its end tag
                        // instead.
                        xmlPullParser.next();
                        returnValue = xmlPullParser.getText();
                        break;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:
                    break;
                }
                // This next() still runs after a match, but the loop then exits because tagName
                // now equals key.
                eventType = xmlPullParser.next();
            }
            inputStream.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    private static void showPayMessage(Context context, PayMessageCode code, boolean showMsg) {
        if (showMsg) {
            ToastHelper.show(context, StringResources.getString(code));
        }
        PayLogger.log("UnicomSMSPayUtil", StringResources.getString(code));
    }

    private static void showPayTip(Context context, String tip, boolean showMsg) {
        if (showMsg) {
            ToastHelper.show(context, tip);
        }
        PayLogger.log("UnicomSMSPayUtil", tip);
    }

    /**
     * Same order as the Telecom check: the SIM must be ready, then the operator code is tried,
     * then the subscriber ID prefix serves as a fallback, each against the same two codes.
     */
    public static boolean isUnicomSim(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        PayLogger.log("UnicomSMSPayUtil", "simState=" + simState);
        if (TelephonyManager.SIM_STATE_READY != simState) {
            return false;
        }

        String operator = telephonyManager.getSimOperator();
        PayLogger.log("UnicomSMSPayUtil", "operator=" + operator);
        if (!TextUtils.isEmpty(operator) && (operator.equals("46001") || operator.equals("46006"))) {
            return true;
        } else {
            String subscribeId = PhoneInfoUtil.getSubscriberId(context);
            PayLogger.log("UnicomSMSPayUtil", "subscribeId=" + subscribeId);
            if (TextUtils.isEmpty(subscribeId) || (!(subscribeId.startsWith("46001") || subscribeId.startsWith("46006")))) {
                return false;
            }
            return true;
        }
    }

    public static boolean canPayBySms(Context context, Intent intent, boolean showMsg) {
        // Null context or intent is rejected before any system service or asset is touched.
        if (null == context || null == intent) {
            return false;
        }

        if (!isUnicomSim(context)) {
            return false;
        }

        if (!isFileExistInAssets(context, "china_unicom.xml")) {
            return false;
        }

        // Both china_unicom.xml and wo.xml must exist, though only the first is read in this file.
        if (!isFileExistInAssets(context, "wo.xml")) {
            return false;
        }

        int channelCode = PayPrefsWriter.readChannelCode(context);
        // Either of the two channel flags is enough to enable this route.
        if (!(ChannelTypeCheck.CUCC_YBK.isEnabled(channelCode) || ChannelTypeCheck.CUCC_WSD.isEnabled(channelCode))) {
            showPayTip(context, "联通话费支付暂不可用", showMsg);
            return false;
        }

        String productId = intent.getStringExtra("productId");
        String price = intent.getStringExtra("amount");
        if (TextUtils.isEmpty(productId)) {
            return false;
        }

        String channel;
        // The first UNICOM_SMS channel wins. An absent or empty list falls back to LTWSD.
        List<String> channels = SmsChannelLoader.getChannels(context, "UNICOM_SMS");
        if (channels != null && channels.size() != 0) {
            channel = channels.get(0);
        } else {
            channel = "LTWSD";
        }

        PayInfo payInfo = PayDelegate.INSTANCE.getPayInfo(context, productId, channel);
        if (TextUtils.isEmpty(payInfo.getGoodId())) {
            showPayTip(context, "暂不支持该额度计费", showMsg);
            return false;
        }

        if (!FixedAmountChecker.isFixedAmount(intent)) {
            showPayMessage(context, PayMessageCode.sms_pay_sms_only_support_fixed_amount, showMsg);
            return false;
        }

        // the amount extra is in fen, the configured amount in yuan
        int amount;
        try {
            // "1000" gives 10 and "1099" also gives 10, because the remainder is dropped rather
            // than rounded. Null or non-numeric text ends the check with no tip.
            amount = Integer.parseInt(price) / 100;
        } catch (Exception e) {
            return false;
        }

        if (!payInfo.getMoney().equals(String.valueOf(amount))) {
            showPayTip(context, "支付金额和china_unicom.xml中的不一致", showMsg);
            return false;
        }

        if (!checkConfigValue(context, "packagename", context.getPackageName(), "china_unicom.xml中包名与应用包名不一致", showMsg)) {
            return false;
        }

        if (!checkConfigValue(context, "appkey", AppKeyUtil.getAppKey(context), "china_unicom.xml中appkey与配置文件中不一致", showMsg)) {
            return false;
        }
        return true;
    }

    /**
     * An empty read value always fails, even when appValue is also empty.
     */
    private static boolean checkConfigValue(Context context, String key, String appValue, String errorMsg, boolean showMsg) {
        String realValue = readConfigValue(context, key);
        PayLogger.log("UnicomSMSPayUtil", key + " : " + realValue);
        if (TextUtils.isEmpty(realValue) || (!appValue.equals(realValue))) {
            showPayTip(context, errorMsg, showMsg);
            return false;
        }
        return true;
    }

    /**
     * Only the root of the assets folder is listed, so a file in a subfolder is reported missing.
     * An IOException while listing also counts as absent.
     */
    public static boolean isFileExistInAssets(Context context, String filename) {
        boolean isExist;
        try {
            isExist = Arrays.asList(context.getAssets().list("")).contains(filename);
            PayLogger.log("UnicomSMSPayUtil", filename + " is exist : " + isExist);
        } catch (IOException e) {
            isExist = false;
            PayLogger.log("UnicomSMSPayUtil", "isFileExistInAssets exception");
        }
        return isExist;
    }
}
