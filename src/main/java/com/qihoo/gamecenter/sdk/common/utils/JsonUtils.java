/*
 * Builds and reads org.json objects for caller results. toJSONObject wraps an error code, a
 * message and some content under three fixed keys, and toJsonString serialises that object.
 * mapToJson turns a map into a JSON string, and parseJson turns a string back into an object.
 * Failures are logged through SdkLog rather than thrown, so callers get a partly filled object,
 * "{}" or null.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	
	public static final String KEY_ERROR_CODE = "error_code";
	public static final String KEY_ERROR_MSG = "error_msg";
	public static final String KEY_CONTENT = "content";
	
    private static final String TAG = "JsonUtil";

    /**
     * 将错误码，错误消息，和正文统一封装在一个caller_result对象中
     */
    public static JSONObject toJSONObject(int errCode, String error, Object content) {
        JSONObject callerResult = new JSONObject();
        try {
            // The code is stored as a string, so 0 is written as "0", not as the number 0.
            callerResult.put(KEY_ERROR_CODE, String.valueOf(errCode));
            callerResult.put(KEY_ERROR_MSG, error);
            // Content that is not already a JSONObject is re-parsed from its string form, and the
            // original object is kept if that fails. For example, the text {"a":1} becomes a
            // nested object, while "abc" stays the plain string "abc".
            if (content != null && !(content instanceof JSONObject)) {
                try {
                 content = new JSONObject(String.valueOf(content));
                } catch (JSONException je) {
                }
               
            }
            // Null content is written as "" so the content key is still present.
            callerResult.put(KEY_CONTENT, content == null ? "" : content);
        } catch (JSONException e1) {
            SdkLog.logError(TAG, e1.toString());
        }
        
        SdkLog.logDebug(TAG, "toJSONObject, result is ",callerResult.toString() );
        return callerResult;
    }

    /**
     * 将错误码，错误消息，和正文统一封装在一个caller_result对象中，并返回其字符串形式
     */
    public static String toJsonString(int errCode, String error, Object content) {
        JSONObject J = toJSONObject(errCode, error, content);
         return J == null ? null : J.toString();
    }

    
    public static String mapToJson(Map<String, Object> map) {
    	JSONObject jsonObject = new JSONObject();
    	// A null or empty map yields "{}". Entries with null or empty keys are skipped, and an
    	// exception ends the loop but keeps the entries already added.
    	if (map != null && !map.isEmpty()) {
    		try {
    			for (Map.Entry<String, Object> entry : map.entrySet()) {
    				if (entry == null) {
    					continue;
    				}
    				String key = entry.getKey();
    				Object value = entry.getValue();
    				if (!TextUtils.isEmpty(key)) {
    					jsonObject.put(key, value);
    				}
    			}
    		} catch(Exception e) {
    			SdkLog.logError(TAG, e.toString());
    		}
    	}
    	return jsonObject.toString();
    }
    
    public static JSONObject parseJson(String jsonString) {
    	JSONObject json = null;
    	// Null, empty and malformed input all give null.
    	if (!TextUtils.isEmpty(jsonString)) {
    		try {
    			json = new JSONObject(jsonString);
    		} catch (JSONException e) {
    			SdkLog.logError(TAG, e.toString());
    		}
    	}
    	return json;
    }
}
