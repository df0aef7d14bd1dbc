package com.qihoo.stat;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.sdk.report.QHStatAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the stats event API (outside SDK, small working replacement). Its events go into the
 * SDK's own statistics agent (QHStatAgent), which uploads them to the stats server. The calls
 * without a context use the agent's application context. After set360Qid the events carry the
 * user's qid under the given attribute key.
 */
public class QHStatDo {

    private static String qid;
    private static String qidKey;

    public static void set360Qid(String userQid, String key) {
        qid = userQid;
        qidKey = key;
    }

    public static void event(String eventName, Map<String, String> attributes) {
        event(null, eventName, attributes);
    }

    public static void event(Context context, String eventName, Map<String, String> attributes) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        Map<String, String> data = new HashMap<String, String>();
        if (attributes != null) {
            data.putAll(attributes);
        }
        if (!TextUtils.isEmpty(qid) && !TextUtils.isEmpty(qidKey)) {
            data.put(qidKey, qid);
        }
        QHStatAgent.onEvent(context, eventName, data);
    }
}
