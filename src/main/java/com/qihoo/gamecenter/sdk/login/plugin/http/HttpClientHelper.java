/*
 * Sends the login plugin's GET requests through the shared HttpRequester for the given Context and
 * hands back the body as text.
 */
package com.qihoo.gamecenter.sdk.login.plugin.http;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.net.HttpRequester;

/**
 * The login plugin's HTTP calls, sent through the SDK's one request path.
 */
public class HttpClientHelper {

    /** The answer's body, or null when no answer came. */
    public static String httpGet(Context context, String url) {
        return HttpRequester.getInstance(context).get(url);
    }
}
