/*
 * Turns a login module's raw result into the callback JSON for the waiting CallbackActivity, then
 * broadcasts action_login_finish with the package name and a success flag. On success it also
 * starts a PrefetchModule run with the requestIntent field. Cancellation sends the same broadcast
 * with false. Unless the plugin host is working at main plugin version 900 or above, cancellation
 * also tells the bulletin, notice and message prefetchers that the login failed.
 */
package com.qihoo.gamecenter.sdk.pay.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginModule;
import com.qihoo.gamecenter.sdk.pay.modules.PrefetchModule;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinPrefetcher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.MessagePrefetcher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.NoticePrefetcher;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import org.json.JSONObject;

public class LoginBridge extends LoginModule {
	private static final String loginTag = "LoginBridge";

	@Override
	public void onLoginFinished(Activity activity, String result) {
		JSONObject callbackResultObj = new JSONObject();
		boolean loginSucc = false;
		try {
			if (!TextUtils.isEmpty(result)) {
				JSONObject respObj = new JSONObject(result);
				int errno = respObj.optInt("errno");
				callbackResultObj.put("error_code", errno);
				// getJSONObject throws when data is absent or not an object, so such a result ends
				// in the catch with only error_code set.
				JSONObject dataObj = respObj.getJSONObject("data");
				if (errno == 0 && dataObj != null) {
					// Only the two token fields are forwarded, each as a string:
					// {"errno":0,"data":{"access_token":"t","expires_in":3600}} yields error_code
					// 0 and data {"access_token":"t","expires_in":"3600"}.
					String accessToken = dataObj.optString("access_token");
					String expiresIn = dataObj.optString("expires_in");
					JSONObject dataJson = new JSONObject();
					dataJson.put("access_token", accessToken);
					dataJson.put("expires_in", expiresIn);
					callbackResultObj.put("data", dataJson);
					loginSucc = true;
					new PrefetchModule().run(activity, requestIntent, null);
				} else if (dataObj == null) {
					callbackResultObj.put("data", "");
				} else {
					callbackResultObj.put("data", dataObj);
				}
			}
		} catch (Exception e) {
			SdkLog.logError(loginTag, e.toString());
		} finally {
			((CallbackActivity) activity).execCallback(callbackResultObj.toString());
			activity.finish();
		}
		/*添加登录完成广播*/
		Intent intent = new Intent("action_login_finish");
		intent.putExtra("packagename", activity.getPackageName());
		SdkLog.logDebug("logout_from_apk","LoginBridge:isSucc1:"+loginSucc);
		intent.putExtra("login_success", loginSucc);
		activity.sendBroadcast(intent);
		SdkLog.logDebug(loginTag, "login finish broad cast sended! " + loginSucc);
	}

	@Override
	public void onLoginCancelled(Activity activity) {
		if (!ApkPluggingManager.apkPluginIsWork() || ApkPluggingManager.getInstance().getMainPluginV() < 900) {
			BulletinPrefetcher.getInstance().onLoginResult(false, "登陆取消");
			NoticePrefetcher.getInstance().onLoginResult(false);
			MessagePrefetcher.getInstance().onLoginResult(false);
		}
		
		/*添加登录完成广播*/
		Intent intent = new Intent("action_login_finish");
		intent.putExtra("packagename", activity.getPackageName());
		SdkLog.logDebug("logout_from_apk","LoginBridge:isSucc2:"+false);
		intent.putExtra("login_success", false);
		activity.sendBroadcast(intent);
		SdkLog.logDebug(loginTag, "login finish broad cast sended! " + false);
	}
}
