/*
 * Routes logging to SdkLog: info goes to the debug level, and the three error methods log only the
 * throwable's localized message, with no stack trace.
 */
package com.qihoo.gamecenter.sdk.suspend.constants;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

public class SuspendLog {

	public static void info(String tag, String msg) {
		SdkLog.logDebug(tag, msg);
	}

	public static void logException(String tag, Exception e) {
		SdkLog.logError(tag, e.getLocalizedMessage());
	}

	public static void logError(String tag, Error e) {
		SdkLog.logError(tag, e.getLocalizedMessage());
	}

	public static void logThrowable(String tag, Throwable e) {
		SdkLog.logError(tag, e.getLocalizedMessage());
	}

}
