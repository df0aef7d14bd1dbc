/*
 * Builds JSON text and objects with org.json, either as a response envelope or from a flat map,
 * and parses strings back into objects. The envelope path stores a numeric code as a string under
 * error_code, the message under error_msg and the payload under content. The map path copies
 * entries into one object, nesting the string values of three listed keys when they parse as JSON.
 * Failures are logged through QLOG rather than thrown.
 */
package com.qihoo.sdk.ureport.utils;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    public static final String RESP_CODE = "error_code";

    public static final String RESP_CONTENT = "content";

    public static final String RESP_MSG = "error_msg";

    private static final String TAG = "JsonUtil";

    public static JSONObject toJSONObject(int code, String msg, Object contentObj) {
        JSONObject retJSON = new JSONObject();

        try {
            retJSON.put(RESP_CODE, String.valueOf(code));
            retJSON.put(RESP_MSG, msg);
            // Content that is not already a JSONObject is re-parsed from its string form so JSON
            // text nests as an object; if parsing fails the original value is kept, e.g. "abc"
            // stays a plain string.
            if (contentObj != null  && (!(contentObj instanceof JSONObject))) {
                try {
                    contentObj = new JSONObject(String.valueOf(contentObj));
                } catch (JSONException e) {
                }
            }
            // Null content is stored as an empty string so the content key still appears in the
            // envelope.
            retJSON.put(RESP_CONTENT, contentObj == null ? "" : contentObj);

        } catch (JSONException e) {
            // After a JSONException the partly filled retJSON is still logged and returned.
            QLOG.e(TAG, e.toString());
        }
        QLOG.debug(TAG, "toJSONObject, result is " + retJSON.toString());
        return retJSON;
    }

    public static String toJSONString(int code, String msg, Object contentObj) {
        JSONObject jsonObj = toJSONObject(code, msg, contentObj);
        return jsonObj != null ? jsonObj.toString() : null;
    }
    
    public static String toJSONString(Map<String, Object> neededMap) {
        JSONObject j = new JSONObject();
        try {
            if (null != neededMap && !neededMap.isEmpty()) {
                for (Map.Entry<String, Object> entry : neededMap.entrySet()) {
                    if (null != entry) {
                        String key = entry.getKey();
                        Object value = entry.getValue();
                        if (value instanceof String) {
                            // Only these keys try an array first, then an object, then the raw
                            // string: "[1,2]" becomes a JSONArray, "{\"a\":1}" a JSONObject, and
                            // "x" stays text.
                            if (key.equals("balance") || key.equals("friendlist") || key.equals("ranking")) {
                                JSONArray array;
                                try {
                                    array = new JSONArray((String) value);
                                    if (!TextUtils.isEmpty(key)) {
                                        j.put(key, array);
                                    }
                                } catch (Exception e) {
                                    JSONObject object;
                                    try {
                                        object = new JSONObject((String) value);
                                        if (!TextUtils.isEmpty(key)) {
                                            j.put(key, object);
                                        }
                                    } catch (Exception e1) {
                                        if (!TextUtils.isEmpty(key)) {
                                            j.put(key, value);
                                        }
                                    }
                                }
                            } else {
                                if (!TextUtils.isEmpty(key)) {
                                    j.put(key, value);
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(key)) {
                                j.put(key, value);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A null key with a string value throws at key.equals and lands here, ending the loop
            // while keeping entries already added.
            QLOG.e(TAG, e.toString());
        }
        
        // A null or empty map yields "{}".
        return j.toString();
    }

    public static JSONObject toJSONObject(String jsonStr) {
        // Null or empty input returns null without logging, while malformed input logs the parse
        // error and also returns null.
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                return new JSONObject(jsonStr);
            } catch (JSONException e) {
                QLOG.e(TAG, e.toString());
            }
        }
        return null;
    }
}
