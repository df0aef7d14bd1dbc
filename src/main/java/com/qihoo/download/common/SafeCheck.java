/*
 * Debug assertions that throw a RuntimeException only when QhSdkToggle reports sandbox mode. In
 * any other mode every check does nothing, so program behavior must not depend on them. The thread
 * checks compare thread ids from ThreadUtils.
 */
package com.qihoo.download.common;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

public class SafeCheck {
    public static void assertTrue(boolean condition) {
        if (!condition && QhSdkToggle.getInstance().isSandBox()) {
            // A separate RuntimeException is logged first so that its stack trace shows the
            // failing caller.
            SdkLog.logDebug("gamecenter error", "safeCheck ", new RuntimeException());
            throw new RuntimeException("com.qihoo.gamecenter assert ");
        }
    }

    public static void assertMainThread(String message) {
        assertThread(ThreadUtils.getMainThreadId(), message);
    }
    public static void assertTrueWithMessage(boolean condition, String message) {
        if (!condition&& QhSdkToggle.getInstance().isSandBox()) {
            SdkLog.logDebug("gamecenter error", "safeCheck ", new RuntimeException());
            throw new RuntimeException("com.qihoo.gamecenter assert  " + message);
        }
    }

    /**
     * The sandbox flag is checked before the thread id is fetched, so outside sandbox mode
     * ThreadUtils is not called.
     */
    public static void assertThread(long expectThreadId, String message) {
        if(QhSdkToggle.getInstance().isSandBox()) {
            if (ThreadUtils.getCurrentThreadId() != expectThreadId) {
                SdkLog.logDebug("gamecenter error", "safeCheckThread ", new RuntimeException());
                throw new RuntimeException("com.qihoo.gamecenter assert " + message);
            }
        }
    }
    public static void assertNotMainThread(String message) {
        if (QhSdkToggle.getInstance().isSandBox()) {
            if (ThreadUtils.getCurrentThreadId() == ThreadUtils.getMainThreadId()) {
                SdkLog.logDebug("gamecenter error", "safeCheckNotUIThread ", new RuntimeException());
                throw new RuntimeException("com.qihoo.gamecenter assert  " + message);
            }
        }
    }
}
