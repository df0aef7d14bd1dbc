/*
 * Drives a WX authorization login and reports each outcome once, through a LoginCallback, on the
 * Handler's thread. startLogin creates or reuses the shared WxLoginer and attaches a listener that
 * maps SDK responses to LoginResult values. doWxAuth2 stores the callback, checks the entry
 * activity and then the network, and sends the auth request through the current WxLoginer. Every
 * failure path and the later SDK response go through notifyLoginResult, which posts delivery and
 * then clears the callback. startLogin must run before doWxAuth2, or no request is sent and no
 * result arrives.
 */
package com.qihoo.gamecenter.sdk.support.login;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.share3rd.WeixinSharer;
import com.qihoo.gamecenter.sdk.support.utils.AppUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WxLoginHelper {
	
    private static final String TAG = "WXLoginHelper";
    /**
     * The no-arg Handler binds to the Looper of the thread that builds this helper and throws if
     * that thread has none; every result is delivered on that thread.
     */
    private Handler handler = new Handler();
    
	/**
	 * User-facing texts passed as toast or message values in LoginResult, and the network text
	 * handed to AppUtils.
	 */
	private static class LoginMessages {
		private static final String NETWORK_ERROR = "无法连接到网络，请检查您的手机网络设置！";
		private static final String ACCESS_ERROR_TIP = "接入错误，未找到WXEntryActivity";
		private static final String AUTH_SUCCESS = "微信登录授权成功";
		private static final String AUTH_FAILED = "微信登录授权失败";
		public static final String NOT_DETECTED = "未检测到微信客户端，请安装后重试~";
		public static final String WX_API_FAILED = "微信接口调用失败";
	}

	/**
	 * Callback for the single pending attempt, set by doWxAuth2 and cleared after one delivery; a
	 * second doWxAuth2 before a result replaces the first callback.
	 */
	private LoginCallback loginCallback;

	/**
	 * 登录回调接口，在调用doWxAuth2方法时传递callback
	 *
	 */
	public interface LoginCallback {
		/**
		 * 登录结果回调
		 * @param loginResult 登录结果
		 */
		void onLoginResult(LoginResult loginResult);
	}
	   
    
    /**
     * With an empty app key this returns without creating a loginer, so getCurrentLogin2 may stay
     * null and a later doWxAuth2 sends nothing. Otherwise the shared loginer's listener is
     * replaced by this helper's.
     */
    private void initWeixinLoginer2(Context context) {
    	SdkLog.logDebug(TAG, "WXLoginHelper initWeixinLoginer()");
		
		String weixinAppKey = AppUtils.getWxAppKey(context);
		SdkLog.logDebug(TAG, "WXLoginHelper initWeixinLoginer() weixinAppKey=" + weixinAppKey);

		if (TextUtils.isEmpty(weixinAppKey)) {
			return ;
		}

		WxLoginer.getLoginAutoCreate2(context, weixinAppKey, new WxLoginer.WxEventListener() {
			@Override
			public void onResp2(BaseResp baseResponse) {
				SdkLog.logDebug(TAG, "WXLoginHelper IWXLoginCallback onWXLoginResp resp=" + baseResponse);
				// A null response is reported as a failure with the auth-failed toast.
				if (baseResponse == null) {
					notifyLoginResult(LoginResult.create(baseResponse,LoginResult.CODE_FAILURE, "", LoginMessages.AUTH_FAILED));
					return ;
				}
				SdkLog.logDebug(TAG, "WXLoginHelper IWXLoginCallback resp code=" + baseResponse.errCode);

				String resMesage = "";
				int resCode = LoginResult.CODE_OTHER;

				int errorCode = baseResponse.errCode;
				// Only errCode 0 counts as success and returns early; every other code becomes
				// CODE_FAILURE, so the initial CODE_OTHER is always overwritten.
				switch (errorCode) {
				case 0: {
					resCode = LoginResult.CODE_SUCCESS;
					resMesage = LoginMessages.AUTH_SUCCESS;
					notifyLoginResult(LoginResult.create(baseResponse, resCode, "", resMesage));
					return;
				}
				default: {
					resCode = LoginResult.CODE_FAILURE;
					break;
				}
				}

				// -2: 用户取消，不提示
				String loginToastText = "";
				// For example, errCode -4 yields a toast ending in "-4", while -2 gives an empty
				// toast; the message field is "" in both cases.
				if (-2 != errorCode) {
					resMesage = "微信登录授权失败，错误码：" + baseResponse.errCode;
					loginToastText = resMesage;
				}
				notifyLoginResult(LoginResult.create(baseResponse, resCode, "", loginToastText));
			}
			
			@Override
			public void onReq2(BaseReq baseRequest) {
				SdkLog.logDebug(TAG, "WXLoginHelper IWXLoginCallback onWXLoginReq()=======");
			}
		});

    }
    

	/**
	 * Must run before doWxAuth2 so that the shared loginer exists and carries this helper's
	 * listener.
	 */
	public void startLogin(Context context) {
		initWeixinLoginer2(context);
	}
    
    /**
     * Returns true when no loginer exists yet; otherwise defers to canLoginWithToast, which may
     * initialize the SDK and show a toast on failure.
     */
    public boolean canLogin() {
    	    if(WxLoginer.getCurrentLogin2() != null) {
    	    	return WxLoginer.getCurrentLogin2().canLoginWithToast() ;
    	    }
    	    return true ;
    }
    
    /**
     * Always returns true; the outcome arrives only through the callback. The callback is stored
     * first so that even the early failures below reach it.
     */
    public boolean doWxAuth2(Context context, LoginCallback loginCallback) {
		SdkLog.logDebug(TAG, "WXLoginHelper doWxAuth() initbefore mLoginCallback="
				+ this.loginCallback);
		this.loginCallback = loginCallback;
		SdkLog.logDebug(TAG, "WXLoginHelper doWxAuth() after mLoginCallback="
				+ this.loginCallback);
		SdkLog.logDebug(TAG,
				"WXLoginHelper doWxAuth() !WXLoginer.isWXCallbackActivityOK(context)="
						+ !WxLoginer.isWXCallbackActivityOK2(context));

		// A missing or unusable WXEntryActivity is reported before the network is checked; the
		// check result is cached per process.
		if (!WxLoginer.isWXCallbackActivityOK2(context)) {
			SdkLog.logDebug(TAG, "WXLoginHelper doWxAuth() weixin access error");
			notifyLoginResult(LoginResult.create(null, LoginResult.CODE_FAILURE,
					"weixin access error", LoginMessages.ACCESS_ERROR_TIP));
			return true;
		}

		// When the network is available, the runnable runs synchronously on the calling thread.
		runIfNetworkAvailable(context, new Runnable() {
			@Override
			public void run() {
				WxLoginer currentWxLoginer = WxLoginer
						.getCurrentLogin2();
				// With no loginer (startLogin not called, or the app key was empty), nothing is
				// sent and the callback never fires.
				if (currentWxLoginer != null) {
					// A false result means init failed, the client is missing, or sendReq returned
					// false or threw. On success, the result comes later through onResp2.
					if (!currentWxLoginer.sendAuthRequest()) {
						String failedMessage = "";
						// Tells a missing client apart from other API failures, so the user sees a
						// more specific message.
						if (!currentWxLoginer.isWxInstalled()) {
							failedMessage = LoginMessages.NOT_DETECTED;
						} else {
							failedMessage = LoginMessages.WX_API_FAILED;
						}

						notifyLoginResult(LoginResult.create(null,
								LoginResult.CODE_FAILURE, failedMessage,
								failedMessage));
					}
				}
			}

		});

		return true;
	}
    
	/**
	 * Flags an error only when an app key is configured and WeixinSharer's entry-activity check
	 * fails; with no key, hasError stays false.
	 */
	public AccessResult checkAccess(Context context) {
		AccessResult accessResult = new AccessResult();
      if (!TextUtils.isEmpty(AppUtils.getWxAppKey(context))
              && !WeixinSharer.isWXCallbackActivityOK(context)) {
          accessResult.hasError = true;
          accessResult.errorMessage = LoginMessages.ACCESS_ERROR_TIP;
      }
		return accessResult;
	}

    /**
     * Logging happens at once, but delivery is posted, so the callback runs on the Handler's
     * Looper even when this is reached from an SDK response.
     */
    private void notifyLoginResult(final LoginResult loginResult) {
		SdkLog.logDebug(TAG,
				"WXLoginHelper notifyWXLoginResult() ");
		SdkLog.logDebug(TAG,
				"WXLoginHelper notifyWXLoginResult() loginResCode"
						+ loginResult.code);
		SdkLog.logDebug(TAG,
				"WXLoginHelper notifyWXLoginResult() loginResMessage"
						+ loginResult.message);
		SdkLog.logDebug(TAG,
				"WXLoginHelper notifyWXLoginResult() loginToastTxt"
						+ loginResult.toastText);

		handler.post(new Runnable() {
			@Override
			public void run() {
				SdkLog.logDebug(TAG,
						"WXLoginHelper notifyWXLoginResult()  mLoginCallback="
								+ loginCallback);
				SdkLog.logDebug(TAG,
						"WXLoginHelper notifyWXLoginResult()  WXhelper=" + WxLoginHelper.this);
				if (loginCallback != null) {
					loginCallback.onLoginResult(loginResult);
				}
				// Cleared after each delivery, so one attempt yields at most one callback; a later
				// result with no new doWxAuth2 finds null and is dropped.
				loginCallback = null;
			}
		});
	}
    
	/**
	 * A null runnable returns without notifying anyone. When there is no network, a failure is
	 * reported with an empty toast and the runnable is skipped.
	 */
	private void runIfNetworkAvailable(Context context, Runnable r) {
		SdkLog.logDebug(TAG,
				"WXLoginHelper notifyWXLoginResult()  Runnable r=" + r);
		if (r == null) {
			return;
		}
		if (!AppUtils.isNetworkAvailable(context, LoginMessages.NETWORK_ERROR)) {
			SdkLog.logDebug(TAG, "net work unavailable return");
			SdkLog.logDebug(TAG,
					"WXLoginHelper runWXLoginTaskRunnable() net work unavailable return");
			notifyLoginResult(LoginResult.create(null, LoginResult.CODE_FAILURE,
					"网络不通", ""));
			return;
		}
		r.run();
	}
}
