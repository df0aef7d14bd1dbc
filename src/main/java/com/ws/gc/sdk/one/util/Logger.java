package com.ws.gc.sdk.one.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * 
 * 日志输出插件。这里可以根据需求控制日志是否开启
 *
 */
public class Logger {
    /**
     * Process-wide switch shared by every caller; when false, each level method returns before
     * joinObjects runs, so message arguments are never formatted.
     */
    private static boolean enabled = true;

    private Logger() {

    }

    /**
     * 设置日志是否开启。当不开启的时候，日志将不被输出
     * 
     * @param flag
     *            true:输出日志; false:不输出日志
     */
    public static void setEnabled(boolean flag) {
        enabled = flag;
    }

    /**
     * 控制台打印日志-级别：ERROR
     * 
     * @param TAG
     *            日志标签
     * @param msgs
     *            日志对象
     */
    public static void error(String TAG, Object... msgs) {
        // The check comes first so disabled logging skips the string concatenation and any stack
        // trace rendering.
        if (enabled) {
            Log.e(TAG, joinObjects(msgs));
        }
    }

    /**
     * 控制台打印日志-级别：INFO
     * 
     * @param TAG
     *            日志标签
     * @param msgs
     *            日志对象
     */
    public static void info(String TAG, Object... msgs) {
        if (enabled) {
            Log.i(TAG, joinObjects(msgs));
        }
    }

    /**
     * 控制台打印日志-级别：VERBOSE
     * 
     * @param TAG
     *            日志标签
     * @param msgs
     *            日志对象
     */
    public static void verbose(String TAG, Object... msgs) {
        if (enabled) {
            Log.v(TAG, joinObjects(msgs));
        }
    }

    /**
     * 控制台打印日志-级别：WARN
     * 
     * @param TAG
     *            日志标签
     * @param msgs
     *            日志对象
     */
    public static void warn(String TAG, Object... msgs) {
        if (enabled) {
            Log.w(TAG, joinObjects(msgs));
        }
    }

    /**
     * 控制台打印日志-级别：DEBUG
     * 
     * @param TAG
     *            日志标签
     * @param msgs
     *            日志对象
     */
    public static void debug(String TAG, Object... msgs) {
        if (enabled) {
            Log.d(TAG, joinObjects(msgs));
        }
    }

    /**
     * 将输出对象合并为一个输出字符串
     * 
     * @param objs
     *            如果中间有异常对象将被转化为对应的输出文本
     * @return 相应的拼接字符串，不会返回null
     */
    private static String joinObjects(Object[] objs) {
        StringBuilder builder = new StringBuilder();
        // Arguments are concatenated with no separator, so error(TAG, "code=", 5) logs "code=5".
        // An empty msgs array yields an empty message.
        for (Object obj : objs) {
            // A Throwable is replaced by its full printed stack trace rather than its toString().
            // If rendering fails, the null result is logged as "null".
            if (obj instanceof Throwable) {
                obj = stackTraceToString((Throwable) obj);
            }
            if (obj == null) {
                builder.append("null");
            } else {
                builder.append(obj.toString());
            }
        }
        return builder.toString();
    }

    /**
     * 将异常对象转化对应的输出文本
     * 
     * @param tr
     *            异常对象
     * @return 如果输入参数为null，也会返回null；否则返回相应的输出文本
     */
    private static String stackTraceToString(Throwable tr) {
        if (tr == null) {
            return null;
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // printStackTrace writes into the in-memory buffer, so nothing reaches System.err and
            // the whole trace can travel as one Log message.
            tr.printStackTrace(new PrintStream(baos));
            return baos.toString();
        } catch (Throwable e) {
            return null;
        }
    }
}
