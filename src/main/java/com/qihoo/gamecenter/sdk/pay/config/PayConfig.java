/*
 * Parses the server's payment configuration JSON into static settings and their accessors.
 * parseConfig applies values only when error_code is 0. It fills the SMS, credit-verify amount and
 * multi-bind refresh settings, reads the mobilepwd switch block, and pushes the bound cards and
 * their query flag into CreditConfig. Settings keep their earlier values when the content is
 * empty, error_code is not 0, or their block is missing. The setters let other code override
 * single values afterwards.
 */
package com.qihoo.gamecenter.sdk.pay.config;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.DebugFlags;
import com.qihoo.gamecenter.sdk.pay.model.BindCard;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayConfig {
    private static boolean smsPayEnable = false;
    private static boolean debug = DebugFlags.debug;


    /**
     * Serves both as the starting value and as the fallback when the config omits
     * credit_verify_amount.
     */
    private static int creditVerifyAmount = 20000;

    /**
     * CreditConfig.queryCreditWithRetry reads this to decide whether to reload cards when more
     * than one is bound; credit_reload_multi defaults to 1, which gives true.
     */
    private static boolean refreshMultiBind = true;

    private static boolean mobilePwdEnable = false;
    private static boolean limitSwitch = false;
    private static int hasMobilePwd = 0;
    private static int hasQcoinPwd = 0;

    public static int getCreditVerifyAmount() {
        return creditVerifyAmount;
    }

    public static void parseConfig(String content) {
        PayLogger.log("PayConfig", "data:" + content);
        try {
            if (!TextUtils.isEmpty(content)) {
                JSONObject root = new JSONObject(content);
                // A missing error_code defaults to -1, so a reply without it changes nothing.
                int ernum = root.optInt("error_code", -1);
                if (ernum == 0) {
                    smsPayEnable = root.optInt("can_use_sms", 0) == 1;
                    PayLogger.log("PayConfig", "sSmsPayEnable=", Boolean.valueOf(smsPayEnable));

                    creditVerifyAmount = root.optInt("credit_verify_amount", 20000);
                    PayLogger.log("PayConfig", "sCreditVerifyAmount=", Integer.valueOf(creditVerifyAmount));

                    refreshMultiBind = root.optInt("credit_reload_multi", 1) == 1;
                    PayLogger.log("PayConfig", "sShouldRefreshMultiBind=", Boolean.valueOf(refreshMultiBind));

                    //获取快捷支付配置信息
                    JSONObject jsonModuleConfig = root.optJSONObject("module_config");
                    // Each level of module_config.switch.mobilepwd is optional; if any level is
                    // absent, the four mobile-password fields keep their previous values.
                    if (jsonModuleConfig != null) {
                        JSONObject jsonSwitch = jsonModuleConfig.optJSONObject("switch");
                        if (jsonSwitch != null) {
                            JSONObject jsonMobilepwd = jsonSwitch.optJSONObject("mobilepwd");
                            if (jsonMobilepwd != null) {
                                mobilePwdEnable = jsonMobilepwd.optInt("") == 1;
                                limitSwitch = jsonMobilepwd.optInt("limit_switch") == 1;
                                hasMobilePwd = jsonMobilepwd.optInt("hasmobilepwd");
                                hasQcoinPwd = jsonMobilepwd.optInt("hasqcoinpwd");
                            }
                        }
                    }
                    // bind_cards: { succ: 0|1, cards: [ ... ] }
                    boolean bindQuerySucc;
                    // Unlike the mobilepwd fields, bind-card state is always overwritten. A
                    // missing bind_cards block or cards array clears the stored cards, and a
                    // missing block also sets the flag to false.
                    ArrayList list = null;
                    JSONObject jsonBindCards = root.optJSONObject("bind_cards");
                    if (jsonBindCards != null) {
                        bindQuerySucc = jsonBindCards.optInt("succ", 0) == 1;
                        JSONArray jsonArray = jsonBindCards.optJSONArray("cards");
                        if (jsonArray != null) {
                            int cnt = jsonArray.length();
                            list = new ArrayList(cnt);
                            for (int i = 0; i < cnt; i++) {
                                // Entries for which BindCard.fromJson returns null are skipped, so
                                // the stored list can be shorter than the JSON array.
                                BindCard bindCard = BindCard.fromJson(jsonArray.optJSONObject(i));
                                if (bindCard != null) {
                                    list.add(bindCard);
                                    PayLogger.log("PayConfig", bindCard.toString());
                                }
                            }
                        }
                    } else {
                        bindQuerySucc = false;
                    }
                    PayLogger.log("PayConfig", "sBindQuerySucc=", Boolean.valueOf(bindQuerySucc));
                    CreditConfig.setBindQuerySucc(bindQuerySucc);
                    CreditConfig.setBindCards(list);
                }
            }
        } catch (JSONException e) {
            // The error is only logged; any settings assigned before the failing step keep their
            // new values.
            PayLogger.error("PayConfig", e.toString());
        }
    }

    /**
     * 功能：设置支付验证码开关是否打开
     */
    public static void setLimitSwitch(boolean enabled) {
        limitSwitch = enabled;
    }

    /**
     * @param amount 设置信用卡支付验证金额
     */
    public static void setCreditVerifyAmount(int amount) {
        creditVerifyAmount = amount;
    }

    /**
     * @return 是否重新拉取多张绑定卡
     */
    public static boolean isRefreshMultiBind() {
        return refreshMultiBind;
    }

    public static void setHasQcoinPwd(int value) {
        hasQcoinPwd = value;
    }

    /**
     * 功能：判断是否打开了快捷支付
     */
    public static boolean isMobilePwdEnable() {
        return mobilePwdEnable;
    }

    /**
     * 功能：检测用户是否打开支付验证码，默认没有打开的
     */
    public static boolean isLimitSwitch() {
        return limitSwitch;
    }

    /**
     * 获取快捷支付密码的开关
     */
    public static int getHasMobilePwd() {
        return hasMobilePwd;
    }

    public static void setHasMobilePwd(int value) {
        hasMobilePwd = value;
    }
}
