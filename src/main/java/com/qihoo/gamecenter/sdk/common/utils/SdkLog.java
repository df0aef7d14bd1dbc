/*
 * Writes log lines to Android's Log at five levels. When a LogSink is set in the public sink
 * field, each line is also handed to it as tag:message. Everything is skipped unless
 * QhSdkToggle.getInstance().isLog() is true at the time of the call.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.util.Log;

import com.qihoo.gamecenter.debug.QhSdkToggle;

public class SdkLog {
    public static LogSink sink;

    public interface LogSink {
        void write(String s);
    }

    /**
     * Concatenates each argument's toString() with no separator and writes null ones as "null".
     * For example, ("a", null, 5) gives "anull5", and no arguments give an empty string.
     */
    private static String joinArgs(Object[] args) {
        StringBuilder sb = new StringBuilder();
        Object[] items = args;
        int count = args.length;

        for(int i = 0; i < count; ++i) {
            Object arg = items[i];
            if(arg instanceof Throwable) {
                arg = arg.toString();
            }

            if(arg == null) {
                sb.append("null");
            } else {
                sb.append(arg.toString());
            }
        }

        return sb.toString();
    }

    public static void logDebug(String tag, Object... args) {
        if(QhSdkToggle.getInstance().isLog()) {
            Log.d(tag, joinArgs(args));
            if(sink != null) {
                // The message is joined a second time for the sink, so the sink gets, for example,
                // "Tag:anull5".
                sink.write(tag + ":" + joinArgs(args));
            }
        }

    }

    public static void logError(String tag, Object... args) {
        if(QhSdkToggle.getInstance().isLog()) {
            Log.e(tag, joinArgs(args));
            if(sink != null) {
                sink.write(tag + ":" + joinArgs(args));
            }
        }

    }

    public static void logInfo(String tag, Object... args) {
        if(QhSdkToggle.getInstance().isLog()) {
            Log.i(tag, joinArgs(args));
            if(sink != null) {
                sink.write(tag + ":" + joinArgs(args));
            }
        }

    }

    public static void logVerbose(String tag, Object... args) {
        if(QhSdkToggle.getInstance().isLog()) {
            Log.v(tag, joinArgs(args));
            if(sink != null) {
                sink.write(tag + ":" + joinArgs(args));
            }
        }

    }

    public static void logWarn(String tag, Object... args) {
        if(QhSdkToggle.getInstance().isLog()) {
            Log.w(tag, joinArgs(args));
            if(sink != null) {
                sink.write(tag + ":" + joinArgs(args));
            }
        }

    }
}
