/*
 * Decides whether this device and payment request can use SMS billing on one carrier's channel,
 * logging each step through PayLogger. canPayBySms runs its checks in a fixed order: SIM and
 * operator, a bundled asset file, the stored channel code, the product lookup, fixed amount, price
 * match, then package name and app key from config. It returns false at the first check that
 * fails. Failures that carry a message go through showMessage, which shows a toast only when
 * showmsg is true.
 */
package com.qihoo.gamecenter.sdk.pay.sms;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.AppKeyUtil;
import com.qihoo.gamecenter.sdk.common.ChannelType;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.utils.PhoneInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastHelper;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.PayInfo;
import com.qihoo.gamecenter.sdk.pay.prefs.PayPrefsWriter;
import com.qihoo.gamecenter.sdk.pay.channel.SmsChannelLoader;
import com.qihoo.gamecenter.sdk.pay.util.FixedAmountChecker;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;

import java.util.List;

public class MobileSmsPayUtil
{
  /**
   * Both overloads write the text to the log whether or not a toast is shown, so a silent check
   * still leaves a log entry.
   */
  private static void showMessage(Context context, StringResources.PayMessageCode code, boolean showmsg)
  {
    if (showmsg) {
      ToastHelper.show(context, StringResources.getString(code));
    }

    PayLogger.log("MobileSMSPayUtil", new Object[] { StringResources.getString(code) });
  }

  private static void showMessage(Context context, String msg, boolean showmsg) {
    if (showmsg) {
      ToastHelper.show(context, msg);
    }

    PayLogger.log("MobileSMSPayUtil", new Object[] { msg });
  }

  /**
   * A SIM state other than SIM_STATE_READY returns false before the operator is read.
   */
  public static boolean isChinaMobileSim(Context context) {
    //获取手机SIM卡状态
    //判断移动运营商
    TelephonyManager manager = (TelephonyManager)context.getSystemService("phone");
    int simState = manager.getSimState();
    PayLogger.log("MobileSMSPayUtil", new Object[] { "simState=" + simState });
    if (TelephonyManager.SIM_STATE_READY != simState) {
      return false;
    }

    String operator = manager.getSimOperator();
    PayLogger.log("MobileSMSPayUtil", new Object[] { "operator=" + operator });

    // The operator string is matched exactly against four codes. If it is empty or matches none of
    // them, the check falls through to the subscriber id instead of failing.
    if (!TextUtils.isEmpty(operator))
    {
      if (operator.equals("46000")) {
        return true;
      }

      if (operator.equals("46002")) {
        return true;
      }

      if (operator.equals("46007")) {
        return true;
      }

      if (operator.equals("46020")) {
        return true;
      }
    }

    //获取手机IMSI号
    String subscribeId = PhoneInfoUtil.getSubscriberId(context);
    PayLogger.log("MobileSMSPayUtil", new Object[] { "subscribeId=" + subscribeId });

    // The subscriber id is tested by prefix with the same four codes, since it carries further
    // digits after them. An id beginning "46002" returns true here even when the operator string
    // was empty.
    if (!TextUtils.isEmpty(subscribeId)) {
      if (subscribeId.startsWith("46000")) {
        return true;
      }

      if (subscribeId.startsWith("46002")) {
        return true;
      }

      if (subscribeId.startsWith("46007")) {
        return true;
      }

      if (subscribeId.startsWith("46020")) {
        return true;
      }

    }

    // Reached when both sources are empty or match none of the codes.
    return false;
  }

  /**
   * showmsg only decides whether failures are toasted; the boolean result is the same either way.
   */
  public static boolean canPayBySms(Context context, Intent intent, boolean showmsg)
  {
    if (!isChinaMobileSim(context)) {
      return false;
    }

    // A missing asset file ends the check with no message, even when showmsg is set.
    if (!UnicomSmsPayUtil.isFileExistInAssets(context, "mmpay.xml"))
    {
      return false;
    }

    int code = PayPrefsWriter.readChannelCode(context);
    PayLogger.log("MobileSMSPayUtil", new Object[] { "code :" + code });
    // Either of the two channel flags in the stored code is enough to continue.
    if ((!ChannelType.ChannelTypeCheck.CMCC_YBK.isEnabled(code)) && (!ChannelType.ChannelTypeCheck.CMCC_YDMM.isEnabled(code)))
    {
      showMessage(context, "移动话费支付暂不可用", showmsg);
      return false;
    }

    String productId = intent.getStringExtra("productId");
    String amount = intent.getStringExtra("amount");
    if (TextUtils.isEmpty(productId)) {
      return false;
    }

    // The first configured channel for this carrier decides which price entry is read; with a null
    // or empty list, "YDMM" is used.
    String payType;
    List<String> channelList = SmsChannelLoader.getChannels(context, "CMCC_SMS");
    if ((channelList == null) || (channelList.size() == 0)) {
      payType = "YDMM";
    } else {
      payType = channelList.get(0);
    }

    PayInfo payInfo = PayDelegate.INSTANCE.getPayInfo(context, productId, payType);

    // An empty goods name means no product entry exists for this id and pay type.
    if (TextUtils.isEmpty(payInfo.getGoodName())) {
      showMessage(context, "暂不支持该额度计费", showmsg);
      return false;
    }
    if (!FixedAmountChecker.isFixedAmount(intent)) {
      showMessage(context, StringResources.PayMessageCode.sms_pay_sms_only_support_fixed_amount, showmsg);
      return false;
    }

    int intAmount = 0;
    try {
      // Integer division by 100 turns "600" into 6, and also "650" into 6. A null or non-numeric
      // amount makes parseInt throw, and the method returns false with no message.
      intAmount = Integer.parseInt(amount) / 100;
    } catch (Exception e) {
      return false;
    }

    // The configured money passes if it equals either the divided value or the raw extra. Money
    // "6" matches amount "600" by the first test, and money "600" matches it by the second.
    if ((!payInfo.getMoney().equals(String.valueOf(intAmount))) && (!payInfo.getMoney().equals(amount)))
    {
      showMessage(context, "支付金额和china_unicom.xml中的不一致", showmsg);
      return false;
    }

    // Both config checks run only after the price has passed, and each shows its own message on a
    // mismatch.
    if (!checkConfigValue(context, "packagename", context.getPackageName(), "china_unicom.xml中包名与应用包名不一致", showmsg))
    {
      return false;
    }

    if (!checkConfigValue(context, "appkey", AppKeyUtil.getAppKey(context), "china_unicom.xml中appkey与配置文件中不一致", showmsg))
    {
      return false;
    }

    return true;
  }

  /**
   * Fails when the config value is missing or empty as well as when it differs from appValue; the
   * comparison is case-sensitive.
   */
  private static boolean checkConfigValue(Context context, String key, String appValue, String errorMsg, boolean showmsg)
  {
    String value = UnicomSmsPayUtil.readConfigValue(context, key);
    PayLogger.log("MobileSMSPayUtil", new Object[] { key + " : " + value });
    if ((TextUtils.isEmpty(value)) || (!appValue.equals(value))) {
      showMessage(context, errorMsg, showmsg);
      return false;
    }
    return true;
  }
}
