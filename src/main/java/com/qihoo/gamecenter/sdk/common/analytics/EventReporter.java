/*
 * Passes the caller's context, event name and string map straight to QHUReport.event, with no
 * checks or changes.
 */
package com.qihoo.gamecenter.sdk.common.analytics;

import android.content.Context;

import com.qihoo.sdk.ureport.QHUReport;

import java.util.Map;

public class EventReporter {

	public static void reportEvent(Context acitvytyContext, String eventName,
			Map<String, String> map) {
		QHUReport.event(acitvytyContext, eventName, map);
	}
}
