/*
 * Holds one system message in public fields and converts it to and from JSON. fromJsonString
 * parses text and passes the object to fromJson, which fills the fields. toString writes them back
 * under the same keys. The read flag is not written out; each parse recomputes it from status.
 * Errors are logged, not thrown.
 */
package com.qihoo.gamecenter.sdk.support.message;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class SystemMessage {

    private static final String TAG = "SystemMessage";

    public String messageId = null;	    //消息ID
    public String title = null;	        //消息标题
    public String content = null;	    //消息内容
    public String time = null;          //消息时间
    /**
     * read follows status only after fromJson; setting either field directly does not update the
     * other.
     */
    public boolean read = false;        //是否已读标识
    public int status = 2;              //读取状态：3-已读
    public String url = null;           //消息中提供的链接
    public String type = null;          //消息类型
    public HashMap<String, String> params = null;   //可能携带的扩展信息

    /**
     * Malformed text makes the JSONObject constructor throw, which is logged, so every field keeps
     * its previous value.
     */
    public void fromJsonString(String source) {
        try {
            JSONObject json = new JSONObject(source);
            fromJson(json);
        } catch (Exception e) {
            SdkLog.logError(TAG, e.toString());
        }
    }

    /**
     * Returns null for an empty key, when no params map exists or is empty, or when the key is
     * absent.
     */
    public String getParam(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (params != null && params.size() > 0) {
            return params.get(key);
        }
        return null;
    }

    /**
     * Equality rests only on messageId, so other fields are ignored; a message with a null id
     * equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (messageId == null) {
            return false;
        }
        if (object instanceof SystemMessage) {
            SystemMessage newmsg = (SystemMessage) object;
            return messageId.equals(newmsg.messageId);
        } else {
            return false;
        }
    }

    /**
     * Null fields are left out, since putting a null value removes the key. params is always
     * written, as an empty object when there are none, and empty keys are skipped. Returns null if
     * building the JSON throws.
     */
    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject();
            json.put("id", messageId);
            json.put("title", title);
            json.put("content", content);
            json.put("time", time);
            json.put("status", status);
            json.put("url", url);
            json.put("type", type);
            JSONObject jsParams = new JSONObject();
            if (params != null && params.size() > 0) {
                Set<Map.Entry<String, String>> entrySet = params.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    if (entry == null) {
                        continue;
                    }
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (!TextUtils.isEmpty(key)) {
                        jsParams.put(key, value);
                    }
                }
            }
            json.put("params", jsParams);
            return json.toString();
        } catch (Exception e) {
            SdkLog.logError(TAG, e.toString());
        }
        return null;
    }

    /**
     * Absent strings become "" rather than null, and a missing status becomes 2, so read is true
     * only when status is exactly 3. params is replaced only when a params object is present;
     * otherwise the earlier map stays.
     */
    public void fromJson(JSONObject json) {
        try {
            messageId = json.optString("id", "");
            title = json.optString("title", "");
            content = json.optString("content", "");
            time = json.optString("time", "");
            status = json.optInt("status", 2);
            read = (status == 3);
            url = json.optString("url", "");
            type = json.optString("type", "");
            JSONObject jsParams = json.optJSONObject("params");
            if (jsParams != null) {
                params = new HashMap<String, String>();
                Iterator<String> keys = jsParams.keys();
                String key;
                while (keys.hasNext()) {
                    key = keys.next().toString();
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    String value = jsParams.optString(key, "");
                    params.put(key, value);
                }
            }
        } catch (Exception e) {
            SdkLog.logError(TAG, e.toString());
        }
    }
}
