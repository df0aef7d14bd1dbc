/*
 * Wraps the China Telecom account library. init registers the app credentials with the CtAuth
 * singleton and reports success as a boolean. login then requests a pre-login and passes the phone
 * number, access code and gwAuth from the response to an ICallback. login does not check whether
 * init succeeded, so init must run first.
 */
package com.qihoo.gamecenter.sdk.common.isp;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.CtSetting;
import cn.com.chinatelecom.account.api.ResultListener;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.utils.SafeJsonUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;

import org.json.JSONObject;

public class CtAccountManager {

	private static final String TAG = "CtAccountManager";

	/**
	 * Empty credentials return false, with a toast only in sandbox mode. Throwable is caught, so
	 * errors from the telecom library, not just exceptions, also return false.
	 */
	public static boolean init(Application context,String appid,String appkey){
		SdkLog.logDebug(TAG, "appid:"+appid+",appkey:***");
		if(TextUtils.isEmpty(appid) || TextUtils.isEmpty(appkey)){
			if(QhSdkToggle.getInstance().isSandBox()){
				ToastUtil.showToastDefault(context.getApplicationContext(), "电信参数异常，请检查参数");
			}
			return false;
		}
		try {
			CtAuth.getInstance().init(context, appid, appkey,null);
			SdkLog.logDebug(TAG, " ct init success");
			return true;
		} catch(Throwable e) {
			SdkLog.logDebug(TAG, "e:"+e.toString());
			SdkLog.logDebug(TAG, " ct init failed");
			return false;
		}
	}


	public static void login(Context context, final ICallback callback){
		// Connect, read and total timeouts for the pre-login request.
		CtSetting ctSetting = new CtSetting();
		ctSetting.setConnTimeout(5000);
		ctSetting.setReadTimeout(3000);
		ctSetting.setTotalTimeout(10000);
		CtAuth.getInstance().requestPreLogin(ctSetting, new ResultListener(){

			public void onResult(String response) {
				SdkLog.logDebug(TAG, "CtAccountManager login onResult:"+response);
				// Success needs result "0" and a data object; unparsable JSON, any other result or
				// missing data all fall through to the failure callback.
				try {
					JSONObject json = new JSONObject(response);
					String result = SafeJsonUtils.optString(json, "result");
					if ("0".equals(result)) {
						JSONObject jsonData = SafeJsonUtils.optJsonObject(json, "data");
						if(jsonData != null){
							String accessCode =  SafeJsonUtils.optString(jsonData, "accessCode");
							String gwAuth =  SafeJsonUtils.optString(jsonData, "gwAuth");
							String phone =  SafeJsonUtils.optString(jsonData, "number");
							if(callback != null){
								callback.onCallback(true, phone, accessCode,gwAuth,"",0);
							}
							return;
						}
					}
				} catch(Exception e) {
				}
				if(callback != null){
					callback.onCallback(false, "", "","","电信获取token失败",0);
				}
			}
		});
	}
}
