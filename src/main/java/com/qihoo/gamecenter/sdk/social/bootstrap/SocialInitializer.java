/*
 * Handles the JSON result of a login. When errno is 0, it starts prefetch work for the non-pay
 * modules, either locally or through PayDispatcher. When login fails and no plugin at main version
 * 900 or later is working, it resets the bulletin, notice and message prefetchers. On every path
 * it broadcasts that login has finished, then refreshes real-name status on a background thread.
 */
package com.qihoo.gamecenter.sdk.social.bootstrap;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;
import com.qihoo.gamecenter.sdk.login.realname.RealNameRegisterUtils;
import com.qihoo.gamecenter.sdk.login.realname.SdkUrls;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinPrefetcher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.MessagePrefetcher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.NoticePrefetcher;
import com.qihoo.gamecenter.sdk.support.handlers.PrefetchTask;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import org.json.JSONObject;

public class SocialInitializer {
	private static final String TAG = "SocialInitializer";
	
	public interface LoginResultCallback{
		public void onResult(String json);
	}

	public static void setLoginCallback(Context context,LoginResultCallback callback) {
	}

	/**
	 * Returns the re-serialized JSON on success. It returns the input unchanged when parsing fails
	 * or errno is not 0; for example, {"errno":-1} leaves isSucc false.
	 */
	public static String initFromLoginResult(final Context context, String result, Intent intent) {
		boolean isSucc = false;
		SdkLog.logDebug(TAG, "initFromLoginResult Entry! res = ", result);
		try {
			JSONObject json = new JSONObject(result);
			// A missing errno defaults to -1, so it counts as a failure.
			isSucc = json.optInt("errno", -1) == 0;
			if (isSucc) {
				initOtherModules(context, intent, json);
				result = json.toString();
				isSucc = true;
			}
		} catch (Exception ex) {
			// If initOtherModules throws after errno was 0, isSucc stays true and success is still
			// broadcast, but result is not re-serialized.
			SdkLog.logError(TAG, "initFromLoginResult error!", ex);
		}
		
		if (!isSucc) {
			if(!ApkPluggingManager.apkPluginIsWork() || 
			ApkPluggingManager.getInstance().getMainPluginV() < 900) {
				BulletinPrefetcher.getInstance().reset(false, "未登录");
				NoticePrefetcher.getInstance().reset(false);
				MessagePrefetcher.getInstance().reset(false);
			}
		}

		//登录结束后，发送广播给其他程序，不管是否登录成功都发，仅告知登录过程结束而已
		Intent loginFinishIntent = new Intent("action_login_finish");
		loginFinishIntent.putExtra("packagename", context.getPackageName());
		SdkLog.logDebug("logout_from_apk", "SocialInitializer:isSucc" + isSucc);
		loginFinishIntent.putExtra("login_success", isSucc);
		context.sendBroadcast(loginFinishIntent);
		SdkLog.logDebug(TAG, "login finish broadcast sended! ", isSucc);

		// This runs after the broadcast on both outcomes, so the refresh does not block the
		// caller.
		startWorkerThread(context);
		
		return result;
	}

	/**
	 * A missing accessinfo or user_me leaves userName null. A missing phone makes getString throw
	 * after nick and name are already set, and that exception is swallowed.
	 */
	private static void saveUserInfo(Context context, JSONObject loginResult) {
		if (null != loginResult) {
			try {
				String nick = loginResult.optString("nick", "");
				String userName = null;
				JSONObject accessJsobj = loginResult.optJSONObject("accessinfo");
				if (null != accessJsobj) {
					JSONObject user_meJsobj = accessJsobj.optJSONObject("user_me");
					if (null != user_meJsobj)
						userName = user_meJsobj.optString("name", "");
				}
				LoginSession.setNick(nick);
				LoginSession.setUserName(userName);
				LoginSession.setPhone(loginResult.getString("phone"));
				CryptoUtils.saveSecureField(loginResult, "phone");
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Each getJSONObject throws when its level is missing. The error is logged, and fields saved
	 * before that point stay saved.
	 */
	private static void trimLoginResult(JSONObject loginResult) {
		if (null != loginResult) {
			try {
				JSONObject data = loginResult.getJSONObject("data");
				CryptoUtils.saveSecureField(data, "weiboexpire");
				CryptoUtils.saveSecureField(data, "weibotoken");
				CryptoUtils.saveSecureField(data, "weiboexpire");
				CryptoUtils.saveSecureField(data, "qid");
				JSONObject accessinfoJsObj = data.getJSONObject("accessinfo");
				JSONObject userInfoJsObj = accessinfoJsObj.getJSONObject("user_me");
				CryptoUtils.saveSecureField(userInfoJsObj, "id");
				CryptoUtils.saveSecureField(accessinfoJsObj, "token_info");
			} catch (Throwable e) {
				SdkLog.logError(TAG, "trim login res erro!", e);
				e.printStackTrace();
			}
		}
	}

	private static void startWorkerThread(final Context context) {
		Thread workerThread = new Thread() {
			@Override
			public void run() {
				super.run();
				RealNameRegisterUtils.refreshRealNameStatus(context);
			}
		};
		workerThread.start();
	}

	/**初始化非Pay模块**/
	private static void initOtherModules(Context context, Intent intent, JSONObject loginResult){
		SdkLog.logDebug("start_pay_test", "otherModuleInit start:intent=" + intent);
		// When plugin pay is off, a local PrefetchTask handles the intent; otherwise
		// PayDispatcher's PrefetchModule does.
		if (!SdkUrls.USE_PLUGIN_PAY) {
			new PrefetchTask().run(context, intent, null);
		} else {
			PayDispatcher.dispatch(context, intent);
		}
	}
}
