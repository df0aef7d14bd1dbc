package com.qihoo.sdk.ureport.utils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

/**
 * Logging of the role reporter, through the SDK log.
 */
public class QLOG {

    public static void debug(String tag, String msg) {
        SdkLog.logDebug(tag, msg);
    }

    public static void e(String tag, String msg) {
        SdkLog.logError(tag, msg);
    }
}
