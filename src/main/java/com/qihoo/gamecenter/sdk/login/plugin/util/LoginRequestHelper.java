/*
 * Builds signed request URLs for the login plugin's server calls and wraps raw answers in
 * ServerResponse. It also starts the login through SignInStub, handing the result to an
 * IDispatcherCallback. buildUrl and parseResponse share no state: one produces a URL and the other
 * reads a body fetched elsewhere. The small getters return a random nonce, the fixed version text
 * and the sign method name.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.example.stub.signin.SignInStub;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.util.SignUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Requests of the login plugin: the signed query of its server calls, their answers, and the
 * login itself, which the sign-in service answers.
 */
public class LoginRequestHelper {

    public static final String SDK_VERSION = "1.0.0";

    public static class NameValueParam {
        public final String name;
        public final String value;

        public NameValueParam(String name, String value) {
            this.name = name;
            // A null value becomes "" so that neither the sign text nor the query ever carries
            // "null".
            this.value = value == null ? "" : value;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    public static String getNonce() {
        // A random UUID written as 32 hex characters, with the dashes removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getSignMethod() {
        return "md5";
    }

    /**
     * The url followed by the query params and the sign: the MD5 (hex) of the sign params sorted
     * by name, joined as "name=value&...". Query params are the first and second lists, sign
     * params the first and third.
     */
    public static String buildUrl(String url, List<NameValueParam> fingerParams, List<NameValueParam> queryParams,
                                  List<NameValueParam> signParams, String signMethod) {
        // Finger params go into both the sign text and the query. Sign-only params stay out of the
        // URL, and query-only params stay out of the sign.
        List<NameValueParam> signed = new ArrayList<NameValueParam>(fingerParams);
        signed.addAll(signParams);
        // Sorting by name makes the sign independent of list order. Collections.sort is stable, so
        // two params with the same name keep their relative order.
        Collections.sort(signed, new Comparator<NameValueParam>() {
            @Override
            public int compare(NameValueParam a, NameValueParam b) {
                return a.name.compareTo(b.name);
            }
        });
        StringBuilder text = new StringBuilder();
        for (NameValueParam p : signed) {
            // For params b=2 and a=1 the sign text is "a=1&b=2". Values are signed unencoded here,
            // unlike in the query.
            text.append(text.length() == 0 ? "" : "&").append(p.name).append('=').append(p.value);
        }
        List<NameValueParam> query = new ArrayList<NameValueParam>(fingerParams);
        query.addAll(queryParams);
        // Params are appended straight after the url, so the url must carry its own "?" or
        // trailing "&". Each param ends in "&", so sign_method follows directly.
        StringBuilder sb = new StringBuilder(url);
        for (NameValueParam p : query) {
            sb.append(p.name).append('=').append(Uri.encode(p.value)).append('&');
        }
        // Only the sorted text is passed to SignUtil.sign. signMethod is written into the query as
        // given.
        return sb.append("sign_method=").append(signMethod).append("&sign=").append(SignUtil.sign(text.toString())).toString();
    }

    /** The answer as JSON; null for an empty answer, a null json for one that is not JSON. */
    public static ServerResponse parseResponse(String tag, Context context, String httpRet, String signMethod,
                                               String requestUrl) {
        // A null or empty answer gives null rather than a ServerResponse, so callers check for
        // null before reading raw or json.
        if (TextUtils.isEmpty(httpRet)) {
            LoginLogger.error(tag, "no answer from ", requestUrl);
            return null;
        }
        JSONObject json = null;
        try {
            // A body that is not JSON still yields a ServerResponse that keeps the raw text with
            // json null.
            json = new JSONObject(httpRet);
        } catch (Exception e) {
            LoginLogger.error(tag, "answer is not JSON: ", httpRet);
        }
        return new ServerResponse(httpRet, json);
    }

    /**
     * Signs in through the sign-in service and hands its answer to the callback: the login JSON,
     * or "" when nobody signed in.
     */
    public static void startLogin(Context context, Intent intent, IDispatcherCallback callback) {
        // The call returns before the callback runs, so this blocks the calling thread until the
        // sign-in service answers. The callback is then called once with exactly what it returned.
        String data = SignInStub.login(context, intent);
        LoginLogger.debug("LoginRequestHelper", "login answer: ", data);
        callback.onFinished(data);
    }
}
