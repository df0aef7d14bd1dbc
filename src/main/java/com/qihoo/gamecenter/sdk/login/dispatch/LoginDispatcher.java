/*
 * Routes login-related function codes to handlers, first offering each request to an APK plugin.
 * execute handles non-UI codes: it tries tryPluginLogin, then the anti-addiction dispatch in
 * RealNameRegisterUtils, then maps the code to a task or to AntiAddictionApi. startOutSDK handles
 * screen codes for an ActivityHost: it drops a repeated launch, tries the plugin with the callback
 * registered under callback_id, and otherwise builds a module or layer and runs it on the host.
 * Static fields keep the last launch, plus the last intent and callback given to the plugin, and
 * every instance shares them.
 */
package com.qihoo.gamecenter.sdk.login.dispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.qihoo.gamecenter.sdk.common.ActionHandler;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.CallbackChecker;
import com.qihoo.gamecenter.sdk.common.IDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.activation.ActivationCodeLayer;
import com.qihoo.gamecenter.sdk.login.realname.RealNameRegisterUtils;
import com.qihoo.gamecenter.sdk.login.dispatch.register.RegisterLayer;
import com.qihoo.gamecenter.sdk.login.task.LogOutTask;
import com.qihoo.gamecenter.sdk.login.task.LoginTask;
import com.qihoo.gamecenter.sdk.login.task.SilentAutoLoginTask;
import com.qihoo.gamecenter.sdk.login.plugin.modules.AccountSmsLoginModule;
import com.qihoo.gamecenter.sdk.login.plugin.modules.AutomaticLoginModule;
import com.qihoo.gamecenter.sdk.login.plugin.modules.PhoneTypeLoginModule;
import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginModule;
import com.qihoo.http2.AntiAddictionApi;
import com.qihoo.sdkplugging.common.UsePluginWebSocket;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class LoginDispatcher implements IDispatcher {

	/** Debug log information */
	private static final String TAG = "DispatcherLogin";
	
	/** Minimum plugin version to support */
	private static final int PLUGIN_VERSION_MIN = 590;
	
	/** Weak use of activity object */
	private static WeakReference<Activity> activityRef = new WeakReference<Activity>(null);
	
	/** Last call function encoding */
	private static int lastFunctionCode = 0;
	
	/** Last display mode */
	private static int lastOrientation = Configuration.ORIENTATION_LANDSCAPE;
	
	/** Cached Intent */
	public static Intent pendingIntent = null;

	/** Cached callback */
	public static IDispatcherCallback pendingCallback = null;

	/**
	 * Whether the plugin to login
	 */
	private boolean tryPluginLogin(Context context, int functionCode, Intent payload, IDispatcherCallback callback) {
		SdkLog.logDebug(TAG, "==========母包中====pluginLoginOk()=============");

		// The plugin is used only when it reports working and shouldUsePlugin accepts the code.
		// The intent and callback are cached in the public static fields, overwriting any earlier
		// pair, and are also passed to doPluggingCommand as a two-element list in that order.
		if (ApkPluggingManager.apkPluginIsWork() && shouldUsePlugin(functionCode)) {
			try {
				pendingCallback = callback;
				SdkLog.logDebug(TAG, "母包中缓存 intent  pluginLoginOk() callback=" + pendingCallback);
				
				pendingIntent = payload;
				SdkLog.logDebug(TAG, "母包中缓存 intent  pluginLoginOk() intent=" + pendingIntent);

			} catch (Exception e) {
			}

			ArrayList<Object> pluginData = new ArrayList<Object>();
			pluginData.add(payload);
			pluginData.add(callback);

			ApkPluggingManager.getInstance().doPluggingCommand(1, 31, 50030, pluginData);

			// True tells callers the request is consumed and no local handler must run.
			return true;
		}

		return false;
	}

	@Override
	public void execute(Context context, int functionCode, Intent payload, IDispatcherCallback callback) {
		SdkLog.logDebug(TAG, "execute() called, functionCode is " + functionCode);
		SdkLog.logDebug(TAG, "execute() called, param is " + payload.getExtras().toString());

		// Plugin handling comes first; only when it declines is the anti-addiction route tried,
		// and only when that also declines is a local handler chosen.
		if (tryPluginLogin(context, functionCode, payload, callback)) {
			return;
		}
		SdkLog.logDebug("main_query_antandition", "Login execute："+functionCode);

		if (RealNameRegisterUtils.dispatchAntiAddictionQuery(context, functionCode, payload, callback)) {
			SdkLog.logDebug("main_query_antandition", "Login 使用的是防沉迷插件："+functionCode);
			return; // 使用防沉迷插件
		}

		ActionHandler.ContextHandler handler = null;

		switch (functionCode) {
		case 257:
			handler = new LoginTask();
			break;

		case 265:
			handler = new LogOutTask(context);
			break;

		// 静默自动登录
		case 267:
			handler = new SilentAutoLoginTask(context);
			break;

        // No ActionHandler is created for this code; the request is passed straight to
        // AntiAddictionApi.
        case 2052:
            AntiAddictionApi.checkAuthenticationFromIntent(payload, callback);
            SdkLog.logDebug("654okhttp", "防沉迷（母体-10）：【替换接口，看函数返回值是否一致】");
            break;

		default:
			SdkLog.logWarn(TAG, "Unrecognized execute function code: " + functionCode);
			break;
		}

		// Unrecognised codes and 2052 leave handler null, so nothing more runs; for an
		// unrecognised code the callback is never called here.
		if (null != handler) {
			handler.run(context, payload, callback);
		}
	}

	@Override
	public void startOutSDK(ActivityHost activityHost, int functionCode, Intent payload) {
		SdkLog.logDebug(TAG, "startOutSDK() called, functionCode is " + functionCode);
		SdkLog.logDebug(TAG, "startOutSDK() called, param is " + payload.getExtras().toString());

		if (activityHost instanceof Activity) synchronized (activityRef) {
			Activity lastOneActivity = activityRef.get();
			// Only an Activity host takes part in this repeat-launch check.
			int orientation = ((Activity) activityHost).getResources().getConfiguration().orientation;
			// A repeat launch is dropped: with the same code, a previous Activity still alive and
			// not finishing, and the same orientation, the new Activity finishes itself. For
			// example, code 257 launched twice in landscape finishes the second launch, while
			// rotating to portrait lets it through and records the new state.
			if (lastFunctionCode == functionCode && null != lastOneActivity && !lastOneActivity.isFinishing()
					&& lastOrientation == orientation) {
				((Activity) activityHost).finish();
				return;
			} else {
				lastFunctionCode = functionCode;
				activityRef = new WeakReference<Activity>((Activity) activityHost);
				lastOrientation = orientation;
			}
		}

		if (null != activityHost && activityHost instanceof Activity) {
			Activity activity = (Activity) activityHost;
			// The callback travels as an id; a missing extra gives 0 as the id.
			long callbackId = payload.getLongExtra("callback_id", 0L);
			if (tryPluginLogin(activity, functionCode, payload, CallbackChecker.getCallback(callbackId))) {
				// Once the plugin takes over, the registered callback is removed and this host
				// Activity finishes.
				CallbackChecker.removeCallback(callbackId);
				activity.finish();
				return;
			} else {
				HashMap<String,String> params = new HashMap<String, String>();
				params.put("from","host");
				// Reports a login_start event with from=host when the local flow will be used.
				UsePluginWebSocket.report("login_start",params);
			}
		}

		ActionHandler.ActivityHandler handler = null;
		switch (functionCode) {
		case 257:
		case 258:
		case 268:
			handler = new LoginModule();

			break;
		case 260:
			handler = new AutomaticLoginModule();
			break;
		// 259 is the same screen as 257: it first tries the remembered account.
		case 259:
			handler = new LoginModule();
			break;
		case 269:
			handler = new PhoneTypeLoginModule();
			break;
		case 263:
			handler = new AccountSmsLoginModule();
			break;

		case 270:
			handler = new ActivationCodeLayer();
			break;

		case 271:
			handler = new RegisterLayer();
			break;

		default:
			SdkLog.logWarn(TAG, "Unrecognized function code: " + functionCode);
			break;
		}

		// Codes outside the switch leave handler null, and the host Activity is left as it is.
		if (null != handler) {
			handler.run(activityHost, payload);
		}
	}

	/**
	 * Whether or not to allow the calling plugin
	 */
	private boolean shouldUsePlugin(int functionCode) {
		if (!isMainPluginVersionOk()) {
			return false;
		}
		
		if (!isPluginLoginEnabled()) {
			return false;
		}

		// Only codes 257 and 258 may go to the plugin, and only when both the version check and
		// the enable check above pass.
		return 257 == functionCode
				|| 258 == functionCode;
	}
	
	/**
	 * Whether login goes through the plugin
	 */
	private boolean isPluginLoginEnabled() {
		boolean isPluginLogin = false;
		
		try {
			isPluginLogin = ApkPluggingManager.getInstance().isDoLoginWithPlugin();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isPluginLogin;
	}
	
	/**
	 * Whether the main plugin version is high enough
	 */
	private boolean isMainPluginVersionOk() {
		int mainPluginV = ApkPluggingManager.getInstance().getMainPluginV();
		SdkLog.logDebug(TAG, "主插件的版本号：" + mainPluginV);
		
		// For example, a main plugin version of 589 fails and 590 passes.
		return mainPluginV >= PLUGIN_VERSION_MIN;
	}

}
