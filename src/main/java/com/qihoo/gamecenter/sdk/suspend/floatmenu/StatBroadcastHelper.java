/*
 * Carries statistics events between components as broadcasts: sendStatBroadcast packs a package
 * name and an event name into an intent with ACTION, and a receiver registered through
 * registerReceiver on that action reads them back through the two extra keys. Register and
 * unregister swallow their failures, so callers must pair the two calls themselves.
 */
package com.qihoo.gamecenter.sdk.suspend.floatmenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

/**
 * 统计插件广播助手类
 *
 */
public class StatBroadcastHelper {
	/**
	 * 统计广播的action
	 */
	public static final String ACTION = "360floatsdk.stat.action";
	/**
	 * 需要发送的Intent中，通过putExtra存放包名
	 */
	public static final String EXTRA_PKGNAME = "360floatsdk.stat.action.param.pkgname";
	/**
	 * 需要发送的Intent中，通过putExtra存放事件名称
	 */
	public static final String EXTRA_EVENT = "360floatsdk.stat.action.param.event";

	/**
	 * 注册统计广播接收者
	 * 
	 * @param context
	 *            需要注册广播接收者的Context
	 * @param receiver
	 *            需要注册的的广播接收者
	 */
	public static void registerReceiver(Context context,
			BroadcastReceiver receiver) {
		// Null input is ignored and nothing is registered.
		if (context == null || receiver == null) {
			return;
		}
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION);
			// From targetSdk 34 a runtime receiver must say whether other apps may reach it
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				// On API 33 and above the receiver is registered as not exported, so only
				// broadcasts from within this app can reach it.
				context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(receiver, filter);
			}
		} catch (Exception e) {
			// Registration errors are only printed, and the caller gets no sign that the receiver
			// is missing.
			e.printStackTrace();
		}
	}

	/**
	 * 取消注册统计广播接收者
	 * 
	 * @param context
	 *            需要取消注册广播接收者的Context
	 * @param receiver
	 *            需要取消注册的广播接收者
	 */
	public static void unregisterReceiver(Context context,
			BroadcastReceiver receiver) {
		if (context == null || receiver == null) {
			return;
		}
		try {
			// Android throws IllegalArgumentException for a receiver that is not registered; it is
			// caught below, so repeated or unmatched calls do not propagate an error.
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送统计广播
	 * 
	 * @param packageName
	 *            需要采集的包名
	 * @param event
	 *            需要采集的事件
	 * @param context
	 *            用于发送广播的Context
	 */
	public static void sendStatBroadcast(String packageName, String event,
			Context context) {
		// Both strings must be non-empty and the context present; otherwise nothing is sent and
		// the caller is not told.
		if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(event)
				|| context == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction(ACTION);
		intent.putExtra(EXTRA_PKGNAME, packageName);
		intent.putExtra(EXTRA_EVENT, event);
		context.sendBroadcast(intent);
	}
}
