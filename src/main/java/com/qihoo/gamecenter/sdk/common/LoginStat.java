package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.analytics.StatHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Holds the SDK's application context (handed over by Matrix.initInApplication), the game's
 * current activity and the loaded plugin, and sends the SDK's statistics events.
 */
public class LoginStat {

	private static final String TAG = "LoginStat";
	private static final String EVENT_LOGIN = "360sdk_login_success";

	private static Context appContext;
	private static WeakReference<Activity> activityRef;
	private static int pluginId = -1;
	private static int pluginVersion = -1;

	public static void setAppContext(Context context) {
		appContext = context == null ? null : context.getApplicationContext();
	}

	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * The game's activity, set when the game initialises the SDK with it.
	 */
	public static void setActivity(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
		if (appContext == null && activity != null) {
			setAppContext(activity);
		}
	}

	public static Activity getActivity() {
		return activityRef == null ? null : activityRef.get();
	}

	/**
	 * The plugin the host loaded; -1 for both when none.
	 */
	public static void setPlugin(int id, int version) {
		pluginId = id;
		pluginVersion = version;
	}

	public static int getPluginId() {
		return pluginId;
	}

	public static int getPluginVersion() {
		return pluginVersion;
	}

	/**
	 * Sends a statistics event; a null context uses the application context.
	 */
	public static void onEvent(Context context, String event, HashMap<String, String> params) {
		StatHelper.onEvent(context == null ? appContext : context, event, params);
	}

	/**
	 * Same as {@link #onEvent(Context, String, HashMap)}, under the name the diagnosis and login
	 * code use.
	 */
	public static void report(Context context, String event, HashMap<String, String> params) {
		onEvent(context, event, params);
	}

	/**
	 * Reports a successful login of the user.
	 */
	public static void reportLogin(String qid) {
		if (TextUtils.isEmpty(qid)) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("qid", qid);
		onEvent(null, EVENT_LOGIN, params);
	}

	/**
	 * Sends a statistic identified by its type and code (e.g. 1, 50034) with its values.
	 */
	public static void sendStat(Integer type, Integer code, HashMap<String, String> params) {
		HashMap<String, String> data = new HashMap<String, String>();
		if (params != null) {
			data.putAll(params);
		}
		data.put("stat_type", String.valueOf(type));
		SdkLog.logDebug(TAG, "sendStat ", type, " ", code, " ", data);
		onEvent(null, String.valueOf(code), data);
	}
}
