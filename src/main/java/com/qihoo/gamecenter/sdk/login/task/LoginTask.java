/*
 * Chooses the login path. The silent task runs only when the intent's autologin_noui extra is true
 * and cool cloud is disabled in ConfigManager; otherwise the login UI is launched.
 */
package com.qihoo.gamecenter.sdk.login.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ActionHandler;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.plugin.config.ConfigManager;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;

public class LoginTask implements ActionHandler.ContextHandler {

	private static final String TAG = "Plugin.LoginTask";

	@Override
	public void run(Context context, Intent intent, IDispatcherCallback callback) {
		SdkLog.logDebug(TAG, "run Entry!");
		boolean coolcloudEnabled = ConfigManager.getInstance().isCoolCloudEnabled();
		// A missing autologin_noui extra reads as false, which leads to the login UI.
		boolean autoNoUI = intent.getBooleanExtra("autologin_noui", false);
		SdkLog.logDebug(TAG, "autoNoUI: ", autoNoUI, " coolcloudenable: ", coolcloudEnabled);
		
		if(autoNoUI && !coolcloudEnabled) {
			new SilentAutoLoginTask(context).run(context, intent, callback);
		} else {
			CryptoUtils.launchLogin(context, intent, callback);
		}
	}
}
