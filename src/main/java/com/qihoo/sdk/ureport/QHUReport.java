package com.qihoo.sdk.ureport;

import android.content.Context;

import com.qihoo.sdk.ureport.core.ReportLogic;

import java.util.HashMap;
import java.util.Map;

/**
 * 角色/事件上报入口：数据交给 ReportLogic 存储，发生变化时上行
 */
public class QHUReport {

    /**
     * The caller's map is copied, so the device data ReportLogic adds does not end up in it.
     */
    public static void event(Context context, String eventName, Map<String, String> data) {
        if (context == null) {
            return;
        }
        Map<String, Object> eventMap = new HashMap<String, Object>();
        if (data != null) {
            eventMap.putAll(data);
        }
        ReportLogic.storage(context, eventName, eventMap);
    }
}
