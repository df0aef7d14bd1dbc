package com.zentero.framework;

import android.util.Log;

/**
 * 框架日志输出
 */
public final class Logger {

    private static final String PREFIX = "QcoinPay.";

    private Logger() {
    }

    public static void log(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void log(String tag, Throwable e) {
        Log.d(PREFIX + tag, "", e);
    }

    public static void log(String tag, String msg, Throwable e) {
        Log.d(PREFIX + tag, String.valueOf(msg), e);
    }

    public static void logException(String tag, Exception e) {
        log(tag, e);
    }

    public static void logWithThrowable(String tag, String msg, Throwable t) {
        log(tag, msg, t);
    }

    public static void d(String tag, String msg) {
        log(tag, msg);
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void e(String tag, Throwable e) {
        Log.e(PREFIX + tag, "", e);
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(PREFIX + tag, String.valueOf(msg), e);
    }
}
