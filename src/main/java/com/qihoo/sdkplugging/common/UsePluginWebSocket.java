/*
 * Sends one usage stats event through LoginStat, with the event key added to the parameters under
 * "reportKey".
 */
package com.qihoo.sdkplugging.common;

import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.LoginStat;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import java.util.HashMap;
import java.util.Map;

/**
 * <p></p>
 * 打点数据上报
 * <p></p>
 */

public class UsePluginWebSocket {
    public static final String TAG = "UsePluginWebSocket";

    /****使用过程中上报数据的key值*****/
    //初始化
    public static final String SDK_REPORT_INIT = "init";
    //心跳打点
    public static final String SDK_HEARTBEAT = "sdk_heartbeat";
    //登录前打点
    public static final String SDK_REPORT_LOGIN_START = "login_start";
    //登录结果打点
    public static final String SDK_REPORT_LOGIN_END = "login_end";
    //支付流程打点1
    public static final String SDK_REPORT_PAY_START = "pay_start";
    //支付流程打点2
    public static final String SDK_REPORT_PAY_SUBMIT = "pay_submit";
    //支付结果打点
    public static final String SDK_REPORT_PAY_SUCCESS = "pay_success";

    /**
     * An empty key sends nothing. A non-null map is changed in place, so the caller's map gains
     * the reportKey entry; for null a new map is made.
     */
    public static void report(String key,HashMap<String, String> paramsMap){
        if (TextUtils.isEmpty(key)){
            return;
        }
        HashMap<String, String> reporkyMap;
        if (paramsMap == null){
            reporkyMap = new HashMap<String, String>();
        }else{
            reporkyMap = paramsMap;
        }
        reporkyMap.put("reportKey",key);

        //打印日志
        if (QhSdkToggle.getInstance().isLog()) {
            // Built only when the log toggle is on, so listing the entries costs nothing
            // otherwise.
            StringBuilder sb = new StringBuilder();
            sb.append("上报服务器打点参数：");
            for (Map.Entry<String,String> entry : reporkyMap.entrySet()) {
                sb.append(entry.getKey()+":"+entry.getValue()+"  ");
            }
            SdkLog.logDebug(TAG,sb.toString());
        }

        LoginStat.sendStat(Integer.valueOf(1), Integer.valueOf(50034), reporkyMap);

    }
}
