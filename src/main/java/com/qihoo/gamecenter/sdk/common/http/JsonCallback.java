/*
 * Callback for a server answer parsed as JSON.
 */
package com.qihoo.gamecenter.sdk.common.http;

import org.json.JSONObject;

/**
 * The answer of a task as JSON: errCode 0 with the JSON, or not 0 with a message and null when
 * no JSON answer came.
 */
public interface JsonCallback {
	/**
	 * result is non-null exactly when errCode is 0.
	 */
	void onResult(int errCode, String errMsg, JSONObject result);
}
