/*
 * Null-safe readers for org.json values. Each returns a fixed fallback (0, 0L, empty string,
 * false, null, or the caller's default) when the container is null, the key is empty or absent, or
 * the stored value can't be converted, so callers never handle JSONException. Conversions follow
 * org.json's getters, so {"n":"12"} gives optInt 12 while {"n":"abc"} gives 0.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafeJsonUtils {
    
    /**
     * Returns null for a null array, an index outside 0..length-1, or an element that is not an
     * object; for example, index 3 on a 3-element array gives null.
     */
    public static JSONObject getJsonObjectAt(JSONArray jsonArray, int index) {
        if (jsonArray == null || index <= -1 || index >= jsonArray.length()) {
            return null;
        }

        try {
            return jsonArray.getJSONObject(index);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * An absent key and a stored 0 both return 0.
     */
    public static double optDouble(JSONObject json, String key) {
        if (json == null || TextUtils.isEmpty(key)) {
            return 0;
        }

        try {
            return json.has(key) ? json.getDouble(key) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public static long optLong(JSONObject json, String key) {
        if (json == null || TextUtils.isEmpty(key)) {
            return 0L;
        }

        try {
            return json.has(key) ? json.getLong(key) : 0L;
        } catch (Exception e) {
            return 0L;
        }
    }

    public static int optInt(JSONObject json, String key) {
        if (json == null || TextUtils.isEmpty(key)) {
            return 0;
        }

        try {
            return json.has(key) ? json.getInt(key) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String optString(JSONObject json, String key) {
        if (json == null || TextUtils.isEmpty(key)) {
            return "";
        }

        try {
            return json.has(key) ? json.getString(key) : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static JSONArray optJsonArray(JSONObject json, String key) {
        if (json == null || TextUtils.isEmpty(key)) {
            return null;
        }

        try {
            return json.has(key) ? json.getJSONArray(key) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject optJsonObject(JSONObject json, String key) {
        if (json == null || TextUtils.isEmpty(key)) {
            return null;
        }

        try {
            return json.has(key) ? json.getJSONObject(key) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Works like optInt but with a caller-chosen fallback, so a default such as -1 lets an absent
     * or non-numeric value be told apart from a stored 0.
     */
    public static int optIntOrDefault(JSONObject json, String key, int defaultVal) {
        if (json == null || TextUtils.isEmpty(key)) {
            return defaultVal;
        }

        try {
            return json.has(key) ? json.getInt(key) : defaultVal;
        } catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * getBoolean also accepts the strings "true" and "false" in any letter case; any other value
     * falls back to false.
     */
    public static boolean optBoolean(JSONObject json, String key) {
        if (json == null || TextUtils.isEmpty(key)) {
            return false;
        }

        try {
            return json.has(key) ? json.getBoolean(key) : false;
        } catch (Exception e) {
            return false;
        }
    }

}
