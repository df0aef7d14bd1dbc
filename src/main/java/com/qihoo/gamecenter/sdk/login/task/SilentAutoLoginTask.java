/*
 * Runs a login without UI for a remembered account and reports a JSON string through the
 * dispatcher callback. run prepares the session and a LoginLogic, checks the network when offline
 * support is on, then loads the remembered users. onFetched stores those users and posts
 * tryAutoLogin, which either starts doLogin or fails at once. onLoginFinished either delivers the
 * result JSON, or reopens the login UI, or delivers a fixed JSON.
 */
package com.qihoo.gamecenter.sdk.login.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ActionHandler;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.agent.ArrayCallback;
import com.qihoo.gamecenter.sdk.login.agent.LoginCallback;
import com.qihoo.gamecenter.sdk.login.agent.LoginLogic;
import com.qihoo.gamecenter.sdk.login.logic.LoginParams;
import com.qihoo.gamecenter.sdk.login.logic.LoginUserManager;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;
import com.qihoo.gamecenter.sdk.login.realname.PluginPrefs;

import java.util.LinkedList;

import org.json.JSONObject;

/**
 * Runs a login with no UI, with the remembered account's QT. If auto-login is impossible or the
 * network is down, it either reopens the normal login screen or returns a fixed JSON result.
 */
public class SilentAutoLoginTask implements ActionHandler.ContextHandler, ArrayCallback {
    private static final String TAG = "Plugin.AutoLoginSilentTask";

    /**
     * MOCK_OFFLINE_JSON, with errno 1 and mode offline, is used when the session is in offline
     * mode; MOCK_ERROR_JSON, with errno -1, is used otherwise. Both carry an empty access_token.
     */
    private static final String MOCK_OFFLINE_JSON = "{\"data\":{\"mode\":\"offline\", \"state\":\"test_state111\",\"access_token\":\"\"},\"errno\":1}";
    private static final String MOCK_ERROR_JSON = "{\"data\":{\"state\":\"test_state111\",\"access_token\":\"\"},\"errno\":-1}";

    private Context context;
    private IDispatcherCallback callback;
    LoginLogic loginFlow;
    private Intent intent;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this task.
     * Construction must therefore happen on a thread that has a Looper, and every posted step and
     * callback runs on that thread.
     */
    Handler handler = new Handler();
    private long startTimeMillis = 0L;

    public SilentAutoLoginTask(Context context) {
        this.context = context;
    }

    private void handleFailure(JSONObject jo) {
        SdkLog.logDebug(TAG, "onSilentAutoLoginFailed Entry! jo = ", jo);
        boolean b = intent.getBooleanExtra("show_dlg_on_failed_autologin", false);

        // The retry uses a clone, so the caller's intent keeps its original extras. Once the UI is
        // launched, the callback belongs to that flow and no fixed JSON is delivered here.
        if (b) {
            Intent intent2 = (Intent) intent.clone();
            intent2.putExtra("function_code", 257);
            intent2.putExtra("try_auto_login", false);
            CryptoUtils.launchLogin(context, intent2, callback);
            return;
        }

        deliverFallback(jo);
    }

    private void handleSuccess(JSONObject jo) {
        SdkLog.logDebug(TAG, "onSilentAutoLoginSuccess Entry! jo = ", jo);
        deliverResult(jo.toString());
    }

    private void tryAutoLogin() {
        if (!canAutoLogin()) {
            // 不需要自动登录，直接返回错误信息
            handleFailure(null);
            return;
        }
        startLogin();
    }

    private void startLogin() {
        LoginCallback loginCallback = new LoginCallback() {
            @Override
            public void onResult(JSONObject result) {
                onLoginFinished(result);
            }
        };
        LoginParams loginParams = loginFlow.buildLoginInfo(true, true, null, null);
        loginFlow.doLogin(loginCallback, loginParams);
    }

    @Override
    public void run(Context context, Intent intent, IDispatcherCallback callback) {

        SdkLog.logDebug(TAG, "run Entry!");
        LoginSession.setLoginRunning(true);
        // This changes the caller's intent, and it happens before LoginLogic is created from that
        // intent.
        intent.putExtra("response_type", "token");
        startTimeMillis = System.currentTimeMillis();
        this.intent = intent;
        this.callback = callback;
        this.loginFlow = new LoginLogic(this.context, this.intent);
        this.loginFlow.setSsoLoggedIn(this.intent.getBooleanExtra("screen_orientation", true));
        this.loginFlow.setShowWelcome(false);
        this.loginFlow.resetLoginState();
        // The reset comes before setSupportOffline, so the offline flag read just below is the one
        // set here.
        LoginSession.resetSession();
        LoginSession.setSupportOffline(intent.getBooleanExtra("support_offline", false));

        // Without offline support no offline flag is set, and the login goes on at once with the
        // remembered users (onFetched).
        if (!LoginSession.isSupportOffline()) {
            fetchRememberedUsers();
            return;// 不支持离线
        }
        LoginSession.setAutoLoginActive(true);// 设置标识，不支持离线则无需设置
        // With offline support on and no network, the task fails before any users are loaded.
        if (!CryptoUtils.isNetworkAvailable(this.context)) {
            SdkLog.logDebug(TAG, "net work is not OK!");
            handleFailure(null);
            return;
        }
        fetchRememberedUsers();
    }

    /**
     * 记住的账号（最近的在前）交给 onFetched，自动登录从那里继续。
     */
    private void fetchRememberedUsers() {
        // onFetched runs synchronously here, inside run, but it posts tryAutoLogin, so the login
        // starts only after run has returned and the user store exists.
        onFetched(new LoginUserManager(this.context, null).getUsernames());
    }

    private void deliverFallback(JSONObject jo) {
        deliverResult(LoginSession.isOfflineMode() ? MOCK_OFFLINE_JSON : MOCK_ERROR_JSON);
        SdkLog.logDebug(TAG, "total cost = " + (System.currentTimeMillis() - startTimeMillis));
    }

    private void onLoginFinished(JSONObject jo) {
        SdkLog.logDebug(TAG, "onLoginFinished Entry!");
        SdkLog.logDebug(TAG, "return data = " + (jo != null ? jo.toString() : "null"));

        // Success clears the auto-login flag, and failure leaves it set. In both cases the login
        // state is reset afterwards.
        if (!isLoginSuccessful(jo)) {
            handleFailure(jo);
        } else {
            //清除标识
            LoginSession.setAutoLoginActive(false);
            handleSuccess(jo);
        }
        loginFlow.resetLoginState();
    }

    @Override
    public void onFetched(String[] data) {
        LinkedList<String> remoteUsers = this.loginFlow.filterRemoteUsers(data);
        this.loginFlow.createUserInfoStore(remoteUsers);

        handler.post(new Runnable() {
            @Override
            public void run() {
                tryAutoLogin();
            }
        });
    }

    private void deliverResult(final String result) {
        // With a null callback, the result is dropped and no cost is logged.
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinished(result);
                    long l = System.currentTimeMillis() - startTimeMillis;
                    SdkLog.logDebug(TAG, "total cost = " + l);
                }
            });
        }
    }

    private boolean canAutoLogin() {
        Context context = this.context;
        // The checks run in order: the autologin setting (true when unset), then the phone-binding
        // requirement, then the login type. The login type is read after
        // canAutoLoginBySdkSelf(true) runs, and a type of 0 fails the check.
        if (!PluginPrefs.getPluginBooleanWithDefault(context, "gamecenter_sdk_plugin_key_setting_autologin", true)) {
            return false;
        }
        if (loginFlow.isPhoneBindRequired()) {
            return false;
        }
        this.loginFlow.canAutoLoginBySdkSelf(true);
        if (loginFlow.getLoginType() == 0) {
            return false;
        }
        return true;
    }

    private boolean isLoginSuccessful(JSONObject jo) {
        SdkLog.logDebug(TAG, "return data = " + (jo != null ? jo.toString() : "null"));

        try {
            if (jo != null) {
                // A missing errno counts as -1, which is a failure. On errno 0, this check also
                // records the login through onLoginSuccess with the current account and auto, so
                // it has side effects. Any exception makes it return false.
                int err = jo.optInt("errno", -1);
                jo.optString("errmsg", null);
                if (err == 0) {
                    String account = loginFlow.getCurrentAccount();
                    this.loginFlow.onLoginSuccess(jo, account, "auto", false);
                    return true;
                }
            }
        } catch (Exception e) {
            SdkLog.logError(TAG, "doOnWeiboLoginFine Exception!", e);
        }
        return false;
    }
}
