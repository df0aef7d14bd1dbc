/*
 * Routes SDK function codes to the matching feature: startOutSDK serves requests that come with an
 * ActivityHost, and execute serves requests that only report through a callback. Both first check
 * device support. Unless the request is internal, exempt or standalone, both also check that login
 * was called and that a QT and an access token exist. Codes with bit 0x100 go to the login
 * dispatcher, with the caller's callback wrapped in a LoginDispatchCallback, and codes with bit
 * 0x400 go to the pay dispatcher when one exists. Remaining codes pick a handler in a switch.
 * Before that, startOutSDK closes any new host that would duplicate the live page, using static
 * state shared by all instances.
 */
package com.qihoo.gamecenter.sdk.social.dispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActionHandler;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.CallbackChecker;
import com.qihoo.gamecenter.sdk.common.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.IDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LoginStat;
import com.qihoo.gamecenter.sdk.common.PayCounter;
import com.qihoo.gamecenter.sdk.common.analytics.EventNames;
import com.qihoo.gamecenter.sdk.common.resource.CompatChecker;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginDispatcher;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;
import com.qihoo.gamecenter.sdk.login.realname.RealNameRegisterUtils;
import com.qihoo.gamecenter.sdk.login.realname.SdkUrls;
import com.qihoo.gamecenter.sdk.login.plugin.modules.AccountSmsLoginModule;
import com.qihoo.gamecenter.sdk.pay.modules.AlipaySignModule;
import com.qihoo.gamecenter.sdk.social.bootstrap.PayDispatcher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinLauncher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionLauncher;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.extra.ExtraLauncher;
import com.qihoo.gamecenter.sdk.support.handlers.BbsLauncher;
import com.qihoo.gamecenter.sdk.support.handlers.CustomerServiceLauncher;
import com.qihoo.gamecenter.sdk.support.handlers.MemoryClearLauncher;
import com.qihoo.gamecenter.sdk.support.handlers.QuitLauncher;
import com.qihoo.gamecenter.sdk.support.handlers.SysMessageLauncher;
import com.qihoo.gamecenter.sdk.support.message.SystemMessageManager;
import com.qihoo.gamecenter.sdk.support.share3rd.ClipboardCheckModule;
import com.qihoo.gamecenter.sdk.support.share3rd.Share3rdLauncher;
import com.qihoo.gamecenter.sdk.support.share3rd.bind.SinaWeiboBindLayer;
import com.qihoo.gamecenter.sdk.suspend.personal.PersonalPageLauncher;
import com.qihoo.gamecenter.sdk.suspend.setting.SuspendSettingLauncher;
import com.qihoo.http2.AntiAddictionApi;

import java.lang.ref.WeakReference;

/** 启动sdk社交相关功能
 * 
 *
 */
public class SocialDispatcher implements IDispatcher {

	private static final String SMZ_BACK_KEY = "smzback";//实名认证完成后重新发起支付的标记

	private static final String LOG_TAG = "DispatcherSocial";

	//用于关闭重复打开的页面
	private static WeakReference<Activity> topActivity = new WeakReference<Activity>(null);
	/**
	 * Static, so the duplicate-page check compares against the last code dispatched through any
	 * instance, including pay codes.
	 */
	private static int lastFunctionCode = 0;
	private static int lastOrientation = Configuration.ORIENTATION_LANDSCAPE;
	/**
	 * Updated only for code 2049, so it keeps the last 2049 URL while other codes are opened in
	 * between.
	 */
	private static String lastPageUrl = "";

	private IDispatcher loginDispatcher = null;
	/**
	 * Stays null unless SdkUrls.PAY_ENABLED is set. While it is null, pay codes skip pay routing
	 * and reach the duplicate check and the switch.
	 */
	private IDispatcher payDispatcher = null;

	public SocialDispatcher() {
		loginDispatcher = new LoginDispatcher();
		if(SdkUrls.PAY_ENABLED){
			payDispatcher = PayDispatcher.createDispatcher();
		}
	}

	@Override
	public void startOutSDK(ActivityHost activityHost, int fc, Intent param) {
        SdkLog.logDebug(LOG_TAG, "startOutSDK() called, functionCode is ", fc);
        SdkLog.logDebug(LOG_TAG, "startOutSDK() called, param is ", param.getExtras());

		Context context = (Context)activityHost;
		if (!CompatChecker.isSupported(context)) {
			((Activity)activityHost).finish();
			return;
		}

		// Code 0 finishes the host only when the host is an Activity. Any other host falls through
		// to the checks below.
		if (fc == 0) {
			SdkLog.logDebug(LOG_TAG, "unknown function code finish!");
			if (activityHost != null && activityHost instanceof Activity) {
				((Activity) activityHost).finish();
				return;
			}
		}
		
		 ActionHandler.ActivityHandler actionHandler = null;
		//不是SDK内部调用且功能码需要登录时，检查登录状态
		boolean isInSDKCall = param == null ? false : param.getBooleanExtra("is_in_sdk_call", false);
		// The login check is skipped for internal calls, for codes that FileUtils exempts, and
		// when the standalone-in-host toggle is on.
		if (!isInSDKCall && !FileUtils.isLoginCheckExempt(fc)
				&& !QhSdkToggle.getInstance().isDanjiInHost("DispatcherSocial startOutSDK")) {
			String errorResult = null;

			// Checks run in order and the first missing item names the error. For example, a login
			// that was called but has an empty QT reports the QT reason.
			if (!CurrentUser.isLoginCalled()) {
				errorResult = String.format("{\"error_code\":-100, \"error_msg\":\"需要先调用登录接口, %s\"}", "尚未调用登录接口");
			}
			else if (TextUtils.isEmpty(LoginSession.getQt())) {
				errorResult = String.format("{\"error_code\":-100, \"error_msg\":\"需要先调用登录接口, %s\"}", "SDK无登录状态QT");
			}
			else if (TextUtils.isEmpty(LoginSession.getAccessToken())) {
				errorResult = String.format("{\"error_code\":-100, \"error_msg\":\"需要先调用登录接口, %s\"}", "SDK无登录状态access_token");
			}
			SdkLog.logDebug(LOG_TAG, "before exec:isNull="+(activityHost == null) + ",  errResult:" + errorResult);

			// Assumes the host is a CallbackActivity: the error JSON goes back through it and the
			// page closes without dispatching.
			if (!TextUtils.isEmpty(errorResult)) {
				((CallbackActivity)activityHost).execCallback(errorResult);
				((Activity) activityHost).finish();
				return ;
			}
		}




		if(activityHost!=null && activityHost instanceof Activity){
			Activity activity = (Activity)activityHost;
			// A missing callback_id reads as 0. When the real-name result is handled, its callback
			// is unregistered and the page is closed.
			long callbackId = param.getLongExtra("callback_id", 0);
			IDispatcherCallback callback = CallbackChecker.getCallback(callbackId);
			if(RealNameRegisterUtils.dispatchRealNameResult(activity, fc, param, callback)){
				CallbackChecker.removeCallback(callbackId);
				activity.finish();
				return;
			}
		}


        // Bit test on 0x100: 257 (0x101) and 258 go to login, while 2049 (0x801) does not. Login
        // is tested first, so a code with both 0x100 and 0x400 set goes to login.
        if (null != loginDispatcher && (fc & 0x100) == 256) {
			SdkLog.logDebug(LOG_TAG, "switch to login dispatcher!");
			// Must run before the hand-off, because it swaps the intent's callback_id for one
			// registered to the wrapping LoginDispatchCallback.
			hookLoginCallback(activityHost, param, fc);
            loginDispatcher.startOutSDK(activityHost, fc, param);
            return;
        }

		if (null != payDispatcher && (fc & 0x400) == 1024) {
			// SMZ_BACK_KEY marks a payment relaunched after the real-name check. The standalone
			// toggle also skips the gate, so both cases pay at once.
			if (param.getBooleanExtra(SMZ_BACK_KEY, false) || QhSdkToggle.getInstance().isDanjiInHost("DispatcherSocial startOutSDK")) {
				reportStats(context);
				SdkLog.logDebug(LOG_TAG, "switch to pay dispatcher!");
				if (param != null) {
					param.putExtra("access_token", LoginSession.getAccessToken());
				}

				payDispatcher.startOutSDK(activityHost, fc, param);
				// Recording the code lets the duplicate check see it, though topActivity is not
				// updated on this path.
				lastFunctionCode = fc;
				return;
			}

			// Only these four pay codes face the real-name gate. Other 0x400 codes pay directly in
			// the final else.
			if (fc == 1025 || fc == 1035 || fc == 1036 || fc == 1029) {
				Activity activity = (Activity) activityHost;
				if (RealNameRegisterUtils.shouldShowRealName(activity, LoginSession.getUserId())) {//判断当前账号是否需要经过实名登记
					SdkLog.logDebug(LOG_TAG, "支付开始进行实名认证");
					// A true result means real-name checking has started. No return follows, so
					// control drops through to the duplicate check and the switch. These record
					// this host as the top page and, having no case for pay codes, only log a
					// warning.
					boolean success = RealNameRegisterUtils.checkRealNameForPayment(activity, new IDispatcherCallback() {
						@Override
						public void onFinished(String result) {
							reportStats((Context) activityHost);
							if (param != null) {
								param.putExtra("access_token", LoginSession.getAccessToken());
							}
							// Flags the intent so that, if it comes through startOutSDK again, it
							// takes the direct pay branch at the SMZ_BACK_KEY test.
							param.putExtra(SMZ_BACK_KEY, true);
							// The caller's callback is looked up now and later receives the pay
							// result, after the host page is finished.
							final IDispatcherCallback pendingCallback = CallbackChecker.getCallback(param.getLongExtra("callback_id", 0));
							CryptoUtils.startPay((Context) activityHost, param, new IDispatcherCallback() {
								@Override
								public void onFinished(String result) {
									if (activityHost != null && activityHost instanceof Activity) {
										((Activity) activityHost).finish();
									}
									if (pendingCallback != null) {
										pendingCallback.onFinished(result);
									}
								}
							});
						}
					});
					// When the check does not start, payment proceeds directly, as in the other
					// branches.
					if (!success) {
						reportStats(context);
						SdkLog.logDebug(LOG_TAG, "switch to pay dispatcher!");
						if (param != null) {
							param.putExtra("access_token", LoginSession.getAccessToken());
						}
						payDispatcher.startOutSDK(activityHost, fc, param);
						lastFunctionCode = fc;
						return;
					}
				} else {
					reportStats(context);
					SdkLog.logDebug(LOG_TAG, "switch to pay dispatcher!");
					if (param != null) {
						param.putExtra("access_token", LoginSession.getAccessToken());
					}
					payDispatcher.startOutSDK(activityHost, fc, param);
					lastFunctionCode = fc;
					return;
				}

			} else {
				reportStats(context);
				SdkLog.logDebug(LOG_TAG, "switch to pay dispatcher!");
				if (param != null) {
					param.putExtra("access_token", LoginSession.getAccessToken());
				}
				payDispatcher.startOutSDK(activityHost, fc, param);
				lastFunctionCode = fc;
				return;
			}

		}

		synchronized (topActivity) {
			// A previous page that was collected or is finishing never counts as a duplicate.
			Activity topA = topActivity.get();
			Activity activity = (Activity)activityHost;
			// Orientation is part of the match, so reopening the same page after rotating is
			// allowed.
			int orientation = activity.getResources().getConfiguration().orientation;

			//页面地址相同时判断重复打开
			String pageUrl = fc == 2049 ? param.getStringExtra("page_url") : "";
			// For code 2049 the page URL must also match, ignoring case, and two empty URLs count
			// as equal. For example, a live landscape 2049 page at "A" closes a new landscape
			// request for "a", but not one for "B".
			if (fc == 2049 && lastFunctionCode == 2049) {
				if (((TextUtils.isEmpty(lastPageUrl) && TextUtils.isEmpty(pageUrl)) ||
						(!TextUtils.isEmpty(lastPageUrl) && lastPageUrl.equalsIgnoreCase(pageUrl))) &&
						topA != null && !topA.isFinishing() && lastOrientation == orientation) {
					activity.finish();
					SdkLog.logWarn(LOG_TAG, "function code: " + fc + "  close same activity.");
					return;
				}
			} else {
				// Any other code is a duplicate when it equals the last code, the previous page is
				// alive and the orientation is unchanged.
				if (lastFunctionCode == fc && topA != null && !topA.isFinishing() && lastOrientation == orientation) {
					activity.finish();
					SdkLog.logWarn(LOG_TAG, "function code: " + fc + "  close same activity.");
					return;
				}
			}

			lastFunctionCode = fc;
			if (fc == 2049) {
				lastPageUrl = param.getStringExtra("page_url");
			}
			// A weak reference lets a closed page be collected. get() then returns null, and the
			// next request is not treated as a duplicate.
			topActivity = new WeakReference<Activity>((Activity)activityHost);
			lastOrientation = orientation;
		}


 
        // Each case only builds a handler, which runs after the switch with the same host and
        // intent.
        switch (fc) {
            case 263:
                actionHandler = new AccountSmsLoginModule();
                break;

            case 2059:
                actionHandler = new QuitLauncher();
                break;

            case 2081:
                actionHandler = new PersonalPageLauncher();
                break;
                
            case 2087:
				actionHandler = new SuspendSettingLauncher();
				break;
                
            case 2071:
            	actionHandler = new SinaWeiboBindLayer();
            	break;
            	
            case 2069:
            	actionHandler = new Share3rdLauncher();
            	break;

            case 2091:
            	actionHandler = new AlipaySignModule();
            	break;
            	
            case 2068:
            	actionHandler = new MemoryClearLauncher();
            	break;

            case 2050:
                actionHandler = new SysMessageLauncher();
                break;

            case 2088:
                actionHandler = new ExtraLauncher();
                break;

            case 2057:
                // The pay pages' service entry (PayHelper.startCustomerService, with a tab) opens
                // the customer-service centre; otherwise the service web page.
                actionHandler = param.hasExtra("custom_service_default_tab") ? new CustomerServiceLauncher() : new BbsLauncher();
                Activity activity = (Activity) activityHost;
                // Opening customer service clears the pending service-message flag. page_url is
                // overwritten with the support URL whichever launcher was chosen.
                SystemMessageManager.getInstance(activity).setServiceMessagePending(false);
                param.putExtra("page_url", SupportConfig.getKefuUrl(activity.getApplicationContext()));
                break;

            case 2090:
                actionHandler = new BbsLauncher();
				// Code 2049 uses the caller's page_url, but 2090 always opens the configured
				// support URL.
				param.putExtra("page_url", SupportConfig.getKefuUrl(context));
                break;
            case 2049:
                actionHandler = new BbsLauncher();
                break;

            case 2072:
                actionHandler = new CompetitionLauncher();
                break;

            case 2073:
                actionHandler = new BulletinLauncher();
                break;

            // An unknown code only logs, and the host Activity is not finished here.
            default:
                SdkLog.logWarn(LOG_TAG, "Unrecognizedfunction code: " + fc);
        }

        if (actionHandler != null) {
        	actionHandler.run(activityHost, param);
        }
	}
	
	
	@Override
	public void execute(Context context, int fc, Intent param, IDispatcherCallback callback) {
        SdkLog.logDebug(LOG_TAG, "execute() called, functionCode is ", fc);
        SdkLog.logDebug(LOG_TAG, "execute() called, param is ", param.getExtras());

		// Unsupported devices return without calling the callback, so the caller gets no result.
		if (!CompatChecker.isSupported(context)) {
			return;
		}

		 ActionHandler.ContextHandler actionHandler = null;

		//不是SDK内部调用且功能码需要登录时，检查登录状态
		boolean isInSDKCall = param == null ? false : param.getBooleanExtra("is_in_sdk_call", false);
		// Same login check as startOutSDK, but LoginSession.isStandalone() skips it instead of the
		// host toggle, and errors go to the callback rather than to a host.
		if (!isInSDKCall && !FileUtils.isLoginCheckExempt(fc)) {
			if (!LoginSession.isStandalone()) {
				String errorResult = null;
				if (!CurrentUser.isLoginCalled()) {
					errorResult = String.format(ErrorMessages.NOT_LOGIN_FORMAT, "尚未调用登录接口");
				}
				else if (TextUtils.isEmpty(LoginSession.getQt())) {
					errorResult = String.format(ErrorMessages.NOT_LOGIN_FORMAT, "SDK无登录状态QT");
				}
				else if (TextUtils.isEmpty(LoginSession.getAccessToken())) {
					errorResult = String.format(ErrorMessages.NOT_LOGIN_FORMAT, "SDK无登录状态access_token");
				}
				if (!TextUtils.isEmpty(errorResult)) {
					if (callback != null) {
						callback.onFinished(errorResult);
					}
					return;
				}
			}
		}
		
		SdkLog.logDebug("start_realname_query", "Social execute："+fc);
		// Anti-addiction queries go to the real-name utilities before any routing, and a true
		// return ends dispatching here.
		if(RealNameRegisterUtils.dispatchAntiAddictionQuery(context, fc, param, callback)){
			SdkLog.logDebug("start_realname_query", "Social 使用的是防沉迷插件："+fc);
			return;
		}

        if (null != loginDispatcher && (fc & 0x100) == 256) {
        	SdkLog.logDebug(LOG_TAG, "switch to login dispatcher execute!");
            // Wrapped directly rather than through CallbackChecker, because execute receives the
            // callback object itself.
            loginDispatcher.execute(context, fc, param, wrapLoginCallback(context, param, fc, callback));
            return;
        }
        
        if (null != payDispatcher && (fc & 0x400) == 1024) {
        	SdkLog.logDebug(LOG_TAG, "switch to pay dispatcher execute!");
            // Unlike in startOutSDK, pay execute gets no stats, no access-token extra and no
            // real-name gate.
            payDispatcher.execute(context, fc, param, callback);
            return;
        }

		// Timing starts before the handler runs. For example, a start at 1000 ms and a result at
		// 1250 ms logs cost = 250 before forwarding.
		final long startTime = System.currentTimeMillis();
		final int functionCode = fc;
		IDispatcherCallback costCallback = new IDispatcherCallback() {
			@Override
			public void onFinished(String result) {
				long endTime = System.currentTimeMillis();
				SdkLog.logDebug(LOG_TAG, "fc = " + functionCode + " cost = " + (endTime - startTime));
				if (callback != null) {
					callback.onFinished(result);
				}
			}
		};

        switch (fc) {
        	case 2070:
                actionHandler = new ClipboardCheckModule();
                break;
            case 2052:
            	// Code 2052 has no handler object. The API reports straight to costCallback, so
            	// the check after the switch does nothing for it.
            	AntiAddictionApi.checkAuthenticationFromIntent(param, costCallback);
            	SdkLog.logDebug("654okhttp", "防沉迷（母体-3）：【替换接口，看函数返回值是否一致】");
            	break;
            default:
                SdkLog.logWarn(LOG_TAG, "Unrecognizedexecute function code: " + fc);
        }

        if (actionHandler != null) {
        	actionHandler.run(context, param, costCallback);
        }
	}

	private IDispatcherCallback wrapLoginCallback(Object context, Intent intent, int fc, IDispatcherCallback callback) {
		// A null callback stays null, and an existing LoginDispatchCallback is returned as is, so
		// stats and activation never run twice for one result.
		if (callback == null) {
			return callback;
		}

		if (callback instanceof LoginDispatchCallback) {
			return callback;
		}

		LoginDispatchCallback loginCallback = new LoginDispatchCallback(context, intent, fc, callback);
		return loginCallback;
	}

	private void hookLoginCallback(Object context, Intent intent, int fc) {
		SdkLog.logDebug(LOG_TAG, "hookCallback4LoginModule Entry!");
		long orgId = intent.getLongExtra("callback_id", 0);
		// After the original id is removed, the callback can be found only through the new id
		// written back below. If no callback is stored, the intent is left unchanged.
		IDispatcherCallback orgCallback = CallbackChecker.removeCallback(orgId);

		if (orgCallback != null) {
			IDispatcherCallback finalCallback = wrapLoginCallback(context, intent, fc, orgCallback);
			long newId = CallbackChecker.addCallback(finalCallback);
			intent.putExtra("callback_id", newId);
			SdkLog.logDebug(LOG_TAG, "orgid = ", orgId, "newid = ", newId);
		}
	}

	private void reportStats(Context context) {
		if (context == null) {
			return;
		}

		// Each event has its own try, so a failed total-count event does not block the first-pay
		// events, and all failures are ignored.
		try {
			LoginStat.onEvent(context, EventNames.PAY_ENTRANCE_TOTAL, null);
		} catch (Exception e) {
		}

		try {
			// First-pay events fire only when the stored count is exactly 1, so not at 0 or 2.
			if (PayCounter.getPayCount(context) == 1) {
				LoginStat.onEvent(context, EventNames.SDK_550_FRIST_PAY, null);
			}
			if (PayCounter.getOpenGamePayCount(context) == 1) {
				LoginStat.onEvent(context, EventNames.SDK_550_FIRST_OPEN_GAME_AND_PAY, null);
			}
		} catch (Exception e) {
		}
	}
}
