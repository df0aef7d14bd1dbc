package com.qihoo.gamecenter.sdk.common.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.sdk.report.QHStatAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK event statistics: every event goes to the QDAS agent (QHStatAgent), which stores it and
 * uploads it to the stats server with its timer.
 */
public class StatHelper {

	private static final String TAG = "StatHelper";

	/**
	 * The app key the statistics are kept under; taken from the game's app key on the first event
	 * with a context.
	 */
	public static String appKey = "";

	public static void onEvent(Context context, String eventName) {
		onEventWithParams(context, eventName, null);
	}

	public static void onEvent(Context context, String eventName, HashMap<String, String> params) {
		onEventWithParams(context, eventName, params);
	}

	/**
	 * A null map sends the event without attributes; an empty name is dropped.
	 */
	public static void onEventWithParams(Context context, String eventName, Map<String, String> params) {
		if (TextUtils.isEmpty(eventName)) {
			return;
		}
		if (context != null && TextUtils.isEmpty(appKey)) {
			appKey = FileUtils.getAppKey(context);
		}
		SdkLog.logDebug(TAG, "onEvent ", eventName, " ", params);
		QHStatAgent.onEvent(context, eventName, params == null ? new HashMap<String, String>() : params);
	}

	public static Map<String, String> toMap(String key, String value) {
		return CommonConfig.buildSingleParam(key, value);
	}

	/**
	 * Attribute map with the single key "reason".
	 */
	public static Map<String, String> createReasonMap(String reason) {
		return CommonConfig.buildReasonParams(reason);
	}
}
