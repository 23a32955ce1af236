/*
 * Fetches three login switches from the server on a background thread, stores them as longs (1 or
 * 0) in the "qh_login_cfg" preferences, and reads them back for the login code. fetchLoginConfig
 * builds a signed request and parses the reply. It calls the private setters only when errno is 0
 * and data.setting is present. The public getters read the same keys and treat a key that was
 * never stored as 1. A failed or skipped fetch leaves the values from an earlier run in place.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.utils.PhoneInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.PrefUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpClientHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLogger;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginRequestHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginRequestHelper.NameValueParam;
import com.qihoo.gamecenter.sdk.login.plugin.util.ServerResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginConfigHelper {

    /**
     * Fetches the login settings from the server in the background and stores them.
     */
    public static void fetchLoginConfig(final Context context) {
        LoginLogger.debug("LoginLogicConfigHelper", "fetchLoginConfig entry!");

        // Without a network no task is started, so earlier stored values, or the getters'
        // defaults, stay in effect.
        if (!LoginRequestHelper.isNetworkAvailable(context)) {
            return;
        }

        // doInBackground returns null and there is no onPostExecute, so the caller gets no result
        // or callback and must read the getters later.
        new AsyncTask<Void, String, String>() {

            @Override
            protected String doInBackground(Void... arg0) {
                List<NameValueParam> fingerparam = new ArrayList<NameValueParam>();
                String appid = PhoneInfoUtil.getAppId(context);
                String nonce = LoginRequestHelper.getNonce();
                fingerparam.add(new NameValueParam("appid", appid));
                fingerparam.add(new NameValueParam("nonce", nonce));
                List<NameValueParam> productparams = new ArrayList<NameValueParam>();
                String productsdkver = LoginRequestHelper.getSdkVersion();
                productparams.add(new NameValueParam("sdkver", productsdkver));
                String signMethod = LoginRequestHelper.getSignMethod();
                // appid and nonce form the signed part of the query and sdkver the product part;
                // the same sign method goes to parseResponse so it can check the reply against
                // this URL.
                String requestUrl = LoginRequestHelper.buildUrl("http://api.gamebox.example/10/popup/gamesetting?",
                        fingerparam, productparams, productparams, signMethod);
                LoginLogger.debug("LoginLogicConfigHelper", "appid", appid);
                LoginLogger.debug("LoginLogicConfigHelper", "nonce", nonce);
                LoginLogger.debug("LoginLogicConfigHelper", "sdkver", productsdkver);
                LoginLogger.debug("LoginLogicConfigHelper", "url", requestUrl);
                String httpRet = HttpClientHelper.httpGet(context, requestUrl);
                LoginLogger.debug("LoginLogicConfigHelper", "serverRes: ", httpRet);
                ServerResponse res = LoginRequestHelper.parseResponse("LoginLogicConfigHelper", context, httpRet, signMethod, requestUrl);
                if (res != null && res.json != null) {
                    try {
                        LoginLogger.debug("LoginLogicConfigHelper", "server res json: ", res.json);
                        if (res.json.optInt("errno", -1) == 0) {
                            // getJSONObject throws if data or setting is missing, and the catch
                            // then runs before any setter, because all three values are read
                            // before the first write.
                            JSONObject data = res.json.getJSONObject("data");
                            JSONObject setting = data.getJSONObject("setting");
                            // phone_reg keeps its sense: 1, or a missing key, enables one-key
                            // login, and any other value disables it.
                            int phoneReg = setting.optInt("phone_reg", 1);
                            int simReg = setting.optInt("sim_reg", 1);
                            int noSimReg = setting.optInt("nosim_reg", 1);
                            setOneKeyLoginEnabled(context, 1 == phoneReg);
                            // a server value of 0 turns quick registration of a random account on
                            setQuickRegisterRandomAccountSim(context, simReg == 0);
                            // Example: sim_reg 0 and nosim_reg 1 store 1 under the SIM key and 0
                            // under the no-SIM key; a missing key defaults to 1 here and so stores
                            // 0, unlike the getter's default of 1 for a key never written.
                            setQuickRegisterRandomAccountNoSim(context, noSimReg == 0);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        LoginLogger.error("LoginLogicConfigHelper", "parse server ret error: ", e);
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Picks the SIM or no-SIM key from simcard and returns true only for a stored 1, so quick
     * registration counts as on until a fetch stores 0.
     */
    public static boolean isQuickRegisterRandomAccount(Context ctx, boolean simcard) {
        LoginLogger.debug("LoginLogicConfigHelper", "isQuickRegisterRandomAccount entry! simcard: ", simcard);
        boolean val = false;
        String key = simcard ? "quick_register_random_account_sim"
                : "quick_register_random_account_nosim";
        long num = PrefUtils.getLong(ctx, key, 1L,
                "qh_login_cfg");
        LoginLogger.debug("LoginLogicConfigHelper", "key: ", key, " val: ", num);
        if (1L == num) {
            val = true;
        }

        return val;
    }

    /**
     * Returns true only for a stored 1; before any successful fetch the default of 1 makes one-key
     * login count as enabled.
     */
    public static boolean isOneKeyLoginEnabled(Context context) {
        boolean val = false;
        long num = PrefUtils.getLong(context, "onekeylogin_open", 1L, "qh_login_cfg");
        if (1L == num) {
            val = true;
        }
        return val;
    }

    /**
     * Called only from the fetch task; maps the boolean to 1 or 0 under the key that
     * isOneKeyLoginEnabled reads, as the two setters below do for their keys.
     */
    private static void setOneKeyLoginEnabled(Context context, boolean enabled) {
        LoginLogger.debug("LoginLogicConfigHelper", "setIsOneKeyLoginOff: ", enabled);
        PrefUtils.putLong(context, "onekeylogin_open", enabled ? 1L : 0L,
                "qh_login_cfg");
    }

    private static void setQuickRegisterRandomAccountSim(Context ctx, boolean enable) {
        LoginLogger.debug("LoginLogicConfigHelper", "setIsQuickRegisterRandomAccountSim: ", enable);
        PrefUtils.putLong(ctx, "quick_register_random_account_sim", enable ? 1L : 0L,
                "qh_login_cfg");
    }

    private static void setQuickRegisterRandomAccountNoSim(Context ctx, boolean enable) {
        LoginLogger.debug("LoginLogicConfigHelper", "setIsQuickRegisterRandomAccountNoSim: ", enable);
        PrefUtils.putLong(ctx, "quick_register_random_account_nosim", enable ? 1L : 0L,
                "qh_login_cfg");
    }
}
