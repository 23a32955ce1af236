/*
 * An immutable pair built by LoginRequestHelper.parseResponse: a server answer's raw text and its
 * parsed JSON, with json null when the text did not parse.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import org.json.JSONObject;

/**
 * A server answer of the login plugin: the raw text and its JSON, null when it is not JSON.
 */
public class ServerResponse {

    public final String raw;
    public final JSONObject json;

    public ServerResponse(String raw, JSONObject json) {
        this.raw = raw;
        this.json = json;
    }
}
