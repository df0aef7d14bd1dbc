/*
 * Wraps a login-module callback so that login results pass through extra steps before they reach
 * it. It first logs a switch-account stat event when the host command's parameter equals the
 * switch-account function name. For function codes 257 and 258 with a real Context, a successful
 * login by a user who is not yet activated starts the activation-code plugin, and that plugin's
 * answer alone decides what the wrapped callback receives. In every other case on that path,
 * SocialInitializer.initFromLoginResult rewrites the result. Other codes forward the result
 * unchanged.
 */
package com.qihoo.gamecenter.sdk.social.dispatch;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.analytics.StatHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginConstants;
import com.qihoo.gamecenter.sdk.login.activation.ActivationCodeHelper;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;
import com.qihoo.gamecenter.sdk.social.bootstrap.SocialInitializer;
import com.qihoo.gamecenter.sdk.social.dispatch.util.PluginLauncher;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 包装登录模块的回调：统计切换账号，处理激活码逻辑，并在回调前初始化登录结果
 */
public class LoginDispatchCallback implements IDispatcherCallback {

    private static final String LOG_TAG = "DispatcherCallback4LoginModule";
    private static final String SWITCH_ACCOUNT_FUNCTION = "plugin_switchaccount";

    /**
     * Held as Object. It is cast to Context for the stat event, and only after an instanceof check
     * on the activation path.
     */
    private Object context = null;
    private Intent intent = null;
    private int fc = -1;
    private IDispatcherCallback callback = null;

    public LoginDispatchCallback(Object context, Intent intent, int fc, IDispatcherCallback callback) {
        this.context = context;
        this.intent = intent;
        this.fc = fc;
        this.callback = callback;
    }

    @Override
    public void onFinished(final String result) {
        String data = result;
        //---------切换账号统计----------begin----------------
        ApkPluggingManager.HostSdkDoCommand command = ApkPluggingManager.getInstance().getDCommand();
        // A missing host command leaves event empty, so no stat is sent.
        Object ob = command != null ? command.paramObj : null;
        SdkLog.logDebug("lofwGo", "hostCommd===:" + ob);
        String event = "";
        if (ob instanceof String) {
            event = (String) ob;
        }
        if (command != null && SWITCH_ACCOUNT_FUNCTION.equals(event)) {//切换账号统计
            // Stat failures, including a failed Context cast, are only logged and never stop the
            // callback.
            try {
                StatHelper.onEventWithParams((Context) context, "person_switch_account_success", new HashMap<String, String>());
            } catch (Exception ex) {
                SdkLog.logDebug(LOG_TAG, ex.toString() + "");
            }

        }
        //------------------------------------------

        if ((257 == fc || 258 == fc) && context instanceof Context) {
            //激活码
            if (intent.getBooleanExtra("need_activation_code", false)) {
                // Activation is requested only when the user id is not yet activated and the login
                // JSON reports errno 0. A failed login skips activation and is initialized and
                // forwarded below.
                if (!ActivationCodeHelper.isUserActivated((Context) context, LoginSession.getUserId()) && isLoginResultOk(data)) {
                    SdkLog.logDebug(LOG_TAG, "invoke activation code logic!");
                    //启动激活码插件
                    final String originalResult = data;
                    Intent activationIntent = new Intent();
                    activationIntent.putExtra("function_code", 270);
                    // is_in_sdk_call is the flag SocialDispatcher reads to skip its login-state
                    // check for this request.
                    activationIntent.putExtra("is_in_sdk_call", true);
                    activationIntent.putExtra("screen_orientation", intent.getBooleanExtra("screen_orientation", true));

                    PluginLauncher.launch((Context) context, activationIntent, new IDispatcherCallback() {
                        @Override
                        public void onFinished(String result) {
                            boolean activated = false;
                            try {
                                // Output that cannot be parsed, or that lacks the activated key,
                                // counts as not activated and takes the cancel path.
                                activated = new JSONObject(result).optBoolean("activated", false);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                            // Initialization uses the login result captured before the plugin ran,
                            // not the plugin's own output.
                            if (activated) {
                                //用原登录结果初始化
                                result = SocialInitializer.initFromLoginResult((Context) context, originalResult, intent);
                            } else {
                                //未激活，返回取消结果
                                result = LoginConstants.ExtraKeys.CANCEL_JSON;
                                LoginSession.clear();//清空登录信息
                            }
                            if (callback != null) {
                                callback.onFinished(result);
                            }
                        }
                    });
                    // Returning here stops the outer forward from firing, so the wrapped callback
                    // is reached only from the plugin's callback.
                    return;
                }
            }

            // Reached when activation is not needed, is already done, or the login failed.
            data = SocialInitializer.initFromLoginResult((Context) context, data, intent);
        }


        if (callback != null) {
            callback.onFinished(data);
        }
    }

    private boolean isLoginResultOk(String result) {
        try {
            JSONObject loginData = new JSONObject(result);
            // A missing errno defaults to -1, so only an explicit errno of 0 counts as success.
            // For example, {"errno":0} gives true and {} gives false.
            int error_code = loginData.optInt("errno", -1);
            if (error_code == 0) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            SdkLog.logError(LOG_TAG, "isLoginResultOK error: ", e);
        }
        return false;
    }
}
