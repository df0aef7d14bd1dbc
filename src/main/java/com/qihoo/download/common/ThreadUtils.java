package com.qihoo.download.common;

import android.os.Looper;

public class ThreadUtils {
    public static long getMainThreadId() {
        return Looper.getMainLooper().getThread().getId();
    }

    public static long getCurrentThreadId() {
        return Thread.currentThread().getId();
    }
}
