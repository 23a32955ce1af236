/*
 * Builds the JSON result object that the game's callback receives.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result JSON handed to the game's callback: error_code, error_msg and, when given, data.
 */
public class JsonResultUtil {

    public static JSONObject makeResult(int code, String msg, Object data) {
        JSONObject result = new JSONObject();
        try {
            result.put("error_code", code);
            result.put("error_msg", msg);
            // JSONObject drops the key for null, so results without data have no data field.
            result.put("data", data);
        } catch (JSONException e) {
            // Only a non-finite number as data fails; the object then lacks data.
            e.printStackTrace();
        }
        return result;
    }
}
