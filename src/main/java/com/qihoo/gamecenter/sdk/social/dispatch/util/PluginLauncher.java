package com.qihoo.gamecenter.sdk.social.dispatch.util;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;

/**
 * Opens a function code's page (e.g. the activation page, 270) in the SDK's container activity;
 * the page's result reaches the callback.
 */
public class PluginLauncher {

	public static void launch(Context context, Intent intent, IDispatcherCallback callback) {
		CryptoUtils.dispatchIntent(context, intent, callback);
	}
}
