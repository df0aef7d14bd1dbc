/*
 * Runs a single login attempt, from building its parameters to delivering its result. Callers set
 * the account, qt, qid, alias and login type. Then doLogin, loginWithCallback or loginForResult
 * builds LoginParams and hands a wrapped callback to LoginAgent.startLogin, or replays the last
 * session through clearLoginTask. Results go through onLoginReturn, which handles them at once,
 * or, while the ThreadGate reports waiting, defers them to a thread that awaits the gate and posts
 * back to a Handler. handleLoginResult accepts a result only for the static active listener,
 * persists session data, and then delivers it directly, after a dispatched intent, or through
 * ModifyInfoGuidTask, recording statistics each time.
 */
package com.qihoo.gamecenter.sdk.login.agent;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LoginStat;
import com.qihoo.gamecenter.sdk.common.SdkSwitch;
import com.qihoo.gamecenter.sdk.common.account.PassportUrlBuilder;
import com.qihoo.gamecenter.sdk.common.analytics.EventNames;
import com.qihoo.gamecenter.sdk.common.analytics.StatHelper;
import com.qihoo.gamecenter.sdk.common.user.AccountValidator;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SafeJsonUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.ThreadGate;
import com.qihoo.gamecenter.sdk.login.bindphone.util.BindUtils;
import com.qihoo.gamecenter.sdk.login.db.UserTokenDbHelper;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginTexts;
import com.qihoo.gamecenter.sdk.login.logic.LoginParams;
import com.qihoo.gamecenter.sdk.login.logic.LoginUserManager;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginViewHelper;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;
import com.qihoo.gamecenter.sdk.login.realname.LoginStatUtils;
import com.qihoo.gamecenter.sdk.login.realname.PluginPrefs;
import com.qihoo.gamecenter.sdk.login.task.ModifyInfoGuidTask;
import com.qihoo.sdkplugging.common.UsePluginWebSocket;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginLogic {
    private static final String LOG_TAG = "Plugin.LoginLogic";
    private static final String METHOD_KEY = "method";
    private static final String SSL_LOGIN_SHOW_EVENT = "pluginmain_ssl_login_show";
    /**
     * Shared by every instance. setActiveListener finishes the previous listener when it is
     * replaced, and isListenerValid drops any result whose callback is not this listener or whose
     * listener is already done.
     */
    private static LoginCallback activeListener;
    /**
     * Static switch read by doLogin. When true, the errno -3 retry over the secondary url is
     * skipped and the flag is passed on to startLogin. statOnLoginReturn reports it as
     * trustAllCer.
     */
    private static boolean sslLoginEnabled;
    /**
     * Read only by saveQt, which stores the last login account solely when this is true.
     */
    private boolean autoLogin = false;
    private String currentAccount = null;
    private Intent loginIntent;
    private long loginStartTime;
    private String targetAccount = null;
    private LoginUserManager userInfoStore = null;
    private LoginAgent taskDispatcher = null;
    /**
     * 0 means unset. canAutoLoginBySdkSelf and autoLoginByAccount overwrite it only while it is
     * still 0. The trace line in statOnLoginReturn lists 2 as username/password login and 4 as
     * token login.
     */
    private int loginType = 0;
    /**
     * Package-visible. buildLoginInfo reads its qid and account into the refresh-token and
     * access-token fields of LoginParams.
     */
    LoginParam loginParam = null;
    /**
     * Drives the welcome view in showWelcomeIfNeeded and the inverse login_is_auto statistic.
     */
    private boolean manualLogin = false;
    /**
     * Copied into LoginParams as the login mode by buildLoginInfo.
     */
    private String qt = null;
    /**
     * Copied into LoginParams as the game key. The auto-login paths store the qt cached in the
     * token db here.
     */
    private String qid = null;
    private String alias = null;
    private boolean ssoLoggedIn = false;
    private boolean showWelcome = true;
    private LoginReadyListener loginReadyListener = null;
    /**
     * Holds back result handling. While isWaiting is true, onLoginReturn defers to LoginReturnTask
     * threads that await the gate. markLoginIdle and endLoginBlock toggle the waiting state, and
     * resetLoginState signals it.
     */
    ThreadGate loginLock = new ThreadGate();
    /**
     * Set false once a result starts being handled, either directly or on the main-thread post.
     * Set back to true only by resetLoginState.
     */
    private boolean canLoginIdle = true;
    /**
     * The guide callback from the latest startLoginVerification. createCancelable cancels the one
     * it replaces, and resetLoginState cancels the current one.
     */
    private ModifyInfoGuidTask.GuidCallback pendingCancelable = null;
    /**
     * Set false when a result is delivered directly or when the guide task continues. Restored
     * only by resetLoginState.
     */
    private boolean canLogin = true;
    private boolean loginFinished = false;
    /**
     * Accounts whose login failed while the agent reported a user cancel. onLoginSuccess removes
     * an account again once it logs in.
     */
    private HashSet<String> failedAccounts = new HashSet<>();
    /**
     * Set together with lastQid by a successful loginForResult. When it equals currentAccount,
     * doLogin and reLogin replay through clearLoginTask instead of starting a new login, and
     * clearLoginTask nulls it so the replay happens once.
     */
    private String lastLoginAccount = null;
    private String lastQid = null;
    private Context context;

    public interface LoginReadyListener {
        void onLoginReady();
    }

    /**
     * Token holder. In this class only buildLoginInfo reads it, and only the qid and account
     * values.
     */
    public static class LoginParam {
        private String qt = null;
        private String qid = null;
        private String account = null;

        public LoginParam(String qt, String qid, String account) {
            this.qt = qt;
            this.qid = qid;
            this.account = account;
        }

        public String getQt() {
            return this.qt;
        }

        public String getAccount() {
            return this.account;
        }

        public String getQid() {
            return this.qid;
        }
    }

    public static void setSslLoginEnabled(boolean enabled) {
        sslLoginEnabled = enabled;
    }

    public static boolean isSslLoginEnabled() {
        return sslLoginEnabled;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public void setManualLogin(boolean manualLogin) {
        this.manualLogin = manualLogin;
    }

    public String getAlias() {
        return this.alias;
    }

    public LoginUserManager getUserInfoStore() {
        return this.userInfoStore;
    }

    public boolean isAutoLogin() {
        return this.autoLogin;
    }

    /**
     * Reports the agent's token-requested flag.
     */
    public boolean isTaskAllowed() {
        return this.taskDispatcher.getTokenRequested();
    }

    public boolean isManualLogin() {
        return this.manualLogin;
    }

    public int getLoginType() {
        return this.loginType;
    }

    public String getQid() {
        return this.qid;
    }

    public String getTargetAccount() {
        return this.targetAccount;
    }

    public LoginParam getLoginParam() {
        return this.loginParam;
    }

    public boolean isShowWelcome() {
        return this.showWelcome;
    }

    public boolean isSsoLoggedIn() {
        return this.ssoLoggedIn;
    }

    /**
     * True only when the user store has at least one local entry and no current user has been
     * saved in plugin prefs. A null store gives false.
     */
    public boolean isPhoneBindRequired() {
        LoginUserManager manager = this.userInfoStore;
        if (manager == null) {
            return false;
        }
        return manager.getLocalList() != null && this.userInfoStore.getLocalList().size() > 0 && TextUtils.isEmpty(PluginPrefs.getCurrentUser(this.context));
    }

    public boolean isLoginFinished() {
        return this.loginFinished;
    }

    /**
     * userInfoStore stays null here. saveUserNameAndPwd and canAutoLoginBySdkSelf use it, so
     * createUserInfoStore must run first, as create does.
     */
    public LoginLogic(Context context, Intent intent) {
        this.context = context;
        this.loginIntent = intent;
        this.taskDispatcher = new LoginAgent(context, intent);
    }

    public synchronized boolean isLoginLocked() {
        return this.loginLock.isWaiting();
    }

    public synchronized void markLoginIdle() {
        this.loginLock.markWaiting();
    }

    /**
     * Replaces a null intent with an empty one, so the later getBooleanExtra and getIntExtra calls
     * on loginIntent have an object to read from. It then builds the user store with no account
     * list.
     */
    public static LoginLogic create(Context context, Intent intent) {
        Intent processIntent = intent;
        if (intent == null) {
            processIntent = new Intent();
        }
        LoginLogic logic = new LoginLogic(context, processIntent);
        logic.createUserInfoStore(null);
        return logic;
    }

    public void setCurrentAccount(String account) {
        this.currentAccount = account;
    }

    public String getCurrentAccount() {
        return this.currentAccount;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getQt() {
        return this.qt;
    }

    public void setTargetAccount(String account) {
        this.targetAccount = account;
    }

    public void setSsoLoggedIn(boolean ssoLoggedIn) {
        this.ssoLoggedIn = ssoLoggedIn;
    }

    /**
     * Clears the listener first, which finishes the previous one, then zeroes the per-login
     * fields. It cancels the pending guide callback, signals the gate so deferred result threads
     * can proceed, and finally resets the agent.
     */
    public void resetLoginState() {
        SdkLog.logDebug(LOG_TAG, "resetLoginState Entry!");
        setActiveListener(null);
        this.loginType = 0;
        this.loginParam = null;
        this.autoLogin = false;
        this.manualLogin = false;
        this.currentAccount = null;
        this.qt = null;
        this.qid = null;
        this.alias = null;
        setLoginIdle(true);
        setCanLogin(true);
        cancelPendingLogin();
        this.loginFinished = false;
        this.loginLock.signal();
        this.taskDispatcher.resetState();
    }

    public synchronized void endLoginBlock() {
        this.loginLock.clearWaiting();
    }

    /**
     * Starts a login from the current fields and makes src the active listener, so onLoginReturn's
     * listener check accepts src later.
     */
    public void loginWithCallback(final LoginCallback src) {
        final LoginParams params = buildLoginInfo(true, true, null, null);
        setActiveListener(src);
        LoginCallback wrappedCallback = new LoginCallback() {
            private boolean done = false;

            @Override
            public void onResult(JSONObject res) {
                // Handles only the first result. Later calls to this wrapper are ignored.
                if (this.done) {
                    return;
                }
                this.done = true;
                try {
                    int errno = res.optInt("errno", -1);
                    res.optString("errmsg", "");
                    if (errno == 0) {
                        JSONObject data = res.optJSONObject("data");
                        if (data != null && data.has("qid")) {
                            LoginSession.saveQid(context, data.getString("qid"));
                        }
                        // When the success data carries a qoauth_token JSON string that has
                        // access_token, it is rebuilt as errno 0 with that JSON as data plus
                        // server_code. It then goes through onLoginReturn, so it gets the full
                        // result handling.
                        String qoauthToken = SafeJsonUtils.optString(data, "qoauth_token");
                        if (!TextUtils.isEmpty(qoauthToken)) {
                            try {
                                JSONObject tokenJson = new JSONObject(qoauthToken);
                                String serverCode = tokenJson.optString("server_code", "");
                                if (tokenJson.has("access_token")) {
                                    JSONObject tokenResult = new JSONObject();
                                    tokenResult.put("errno", 0);
                                    tokenResult.put("data", tokenJson);
                                    tokenResult.put("server_code", serverCode);
                                    onLoginReturn(params.getAccount(), tokenResult, src);
                                    return;
                                }
                            } catch (Exception e) {
                                SdkLog.logError(LoginLogic.LOG_TAG, "handle s Token Result error!", e);
                            }
                        }
                    }
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
                // Every other outcome goes straight to src: failures, success without a usable
                // token, or a parse error. It bypasses handleLoginResult.
                src.onResult(res);
            }
        };
        this.taskDispatcher.startLogin(wrappedCallback, params, false, false);
    }

    /**
     * Passing the same listener again does not finish it. Passing null finishes the current one
     * and clears it.
     */
    public static synchronized void setActiveListener(LoginCallback listener) {
        LoginCallback previous = activeListener;
        if (previous != listener && previous != null) {
            previous.finish();
        }
        activeListener = listener;
    }

    public void setQt(String qt) {
        this.qt = qt;
    }

    public LoginCallback getActiveListener() {
        return activeListener;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public void setShowWelcome(boolean showWelcome) {
        this.showWelcome = showWelcome;
    }

    public void setLoginType(int type) {
        this.loginType = type;
    }

    public void setLoginParam(LoginParam loginParam) {
        this.loginParam = loginParam;
    }

    /**
     * Replaces any existing store. A null list is passed straight to LoginUserManager.
     */
    public LoginUserManager createUserInfoStore(LinkedList<String> accounts) {
        this.userInfoStore = new LoginUserManager(this.context, accounts);
        return this.userInfoStore;
    }

    public void setLoginReadyListener(LoginReadyListener loginReadyListener) {
        this.loginReadyListener = loginReadyListener;
    }

    public interface LoginResultCallback {
        void onResult(AuthResult authResult);
    }

    /**
     * Converts the raw result into an AuthResult without going through onLoginReturn or the active
     * listener. The error message goes into the token field, and valid is errno == 0.
     */
    public void loginForResult(final LoginResultCallback callback) {
        LoginParams params = buildLoginInfo(true, true, null, null);
        LoginCallback wrappedCallback = new LoginCallback() {

            @Override
            public void onResult(JSONObject res) {
                AuthResult result = new AuthResult();
                try {
                    int errno = res.optInt("errno", -1);
                    String msg = res.optString("errmsg", "");
                    result.setToken(msg);
                    result.setErrno(errno);
                    result.setValid(errno == 0);
                    if (errno == 0) {
                        // Records the session qt and the current account. The next doLogin or
                        // reLogin for the same account then replays via clearLoginTask, which
                        // restores this qt.
                        LoginLogic.this.lastQid = LoginSession.getQt();
                        LoginLogic.this.lastLoginAccount = LoginLogic.this.currentAccount;
                        JSONObject data = res.optJSONObject("data");
                        if (data != null && data.has("qid")) {
                            LoginSession.saveQid(context, data.getString("qid"));
                        }
                    }
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
                callback.onResult(result);
            }
        };
        this.taskDispatcher.startLogin(wrappedCallback, params, false, false);
    }

    /**
     * Cancels the callback but leaves the field set. createCancelable nulls it when it replaces
     * it.
     */
    private void cancelPendingLogin() {
        ModifyInfoGuidTask.GuidCallback guidCallback = this.pendingCancelable;
        if (guidCallback != null) {
            guidCallback.cancel();
        }
    }

    /**
     * Through showLoginView, the account-login text becomes the view's title and blockTitle is
     * passed as returnParams to LoginViewHelper.getInstance. Nothing is shown for a null account.
     */
    public void loginWithAccount(String account, String blockTitle) {
        showLoginView(account, LoginTexts.getText(LoginTexts.TextKey.user360), blockTitle);
    }

    public synchronized boolean isIdle() {
        return this.canLoginIdle;
    }

    /**
     * Walks the array from the end, so non-phone accounts come out in reverse order and empty
     * entries are skipped. Among several phone accounts, the one with the lowest index wins,
     * because later assignments overwrite earlier ones. Example: ["a", P, "b"] with P a phone
     * account gives ["b", "a", P]. A null array gives an empty list.
     */
    public LinkedList<String> filterRemoteUsers(String[] users) {
        LinkedList<String> accounts = new LinkedList<>();
        if (users == null) {
            return accounts;
        }
        SdkLog.logDebug(LOG_TAG, "remote users: ");
        for (String user : users) {
            SdkLog.logDebug(LOG_TAG, user);
        }
        SdkLog.logDebug(LOG_TAG, "remote users end");
        String phoneAccount = null;
        if (users != null && users.length > 0) {
            for (int i = users.length - 1; i >= 0; i--) {
                if (!TextUtils.isEmpty(users[i])) {
                    if (CryptoUtils.isPhoneAccount(this.context, users[i])) {
                        phoneAccount = users[i];
                    } else {
                        accounts.add(users[i]);
                    }
                }
            }
        }
        // the phone account goes last
        if (!TextUtils.isEmpty(phoneAccount)) {
            accounts.add(phoneAccount);
            SdkLog.logDebug(LOG_TAG, "add phone account " + phoneAccount);
        }
        return accounts;
    }

    /**
     * Records the user as current and sets the plugin flag that marks binding as executed.
     */
    private void markBindExecuted(String username) {
        PluginPrefs.saveCurrentUser(this.context, username);
        PluginPrefs.savePluginBoolean(this.context, "gamecenter_sdk_plugin_key_excute_bind", true);
    }

    /**
     * Delegates to the agent's removeAccount with the given callback.
     */
    public void dispatchLogin(LoginCallback2 cb, String toRemove) {
        this.taskDispatcher.removeAccount(cb, toRemove);
    }

    /**
     * Returns silently unless cb is the active, unfinished listener, so stale attempts cause no
     * side effects. It saves the account as current user even when the login failed.
     */
    public void handleLoginResult(final String account, final JSONObject res, final LoginCallback cb) {
        if (!isListenerValid(cb)) {
            return;
        }
        PluginPrefs.saveCurrentUser(this.context, account);
        int errno = res.optInt("errno", -1);
        if (errno == 0) {
            saveCookie(res, account);
        }
        boolean hideGuide = this.loginIntent.getBooleanExtra("hide_guide", false);
        int guideFlag = getGuideFlag(hideGuide);
        if (errno != 0) {
            // On failure, once the agent reports the login finished, the account's cached qt in
            // the token db is blanked. A later auto-login by that account then finds no qt.
            if (this.taskDispatcher.getLoginFinished()) {
                UserTokenDbHelper.getInstance(this.context).updateQtByAccount(account, "");
            }
            // Remembers accounts whose failure came with a user cancel. The contains check keeps
            // the set free of duplicate work.
            if (this.taskDispatcher.getUserCancelled() && !this.failedAccounts.contains(account)) {
                this.failedAccounts.add(account);
            }
        }
        // when deferred, the result is delivered by the bind flow or the guide task
        boolean resultDeferred = true;
        if (errno == 0) {
            HashMap<String, String> params = new HashMap<>();
            params.put("from", "host");
            params.put("re_status", "success");
            UsePluginWebSocket.report("login_end", params);
            // A success for the account set by setTargetAccount dispatches an intent with function
            // code 269. The welcome check and the callback run only when the dispatcher finishes.
            if (!TextUtils.isEmpty(this.targetAccount) && this.targetAccount.equals(account)) {
                Intent intent = new Intent();
                intent.putExtra("is_in_sdk_call", true);
                intent.putExtra("function_code", 269);
                intent.putExtra("screen_orientation", this.loginIntent.getBooleanExtra("screen_orientation", true));
                intent.putExtra("login_name", account);
                CryptoUtils.dispatchIntent(this.context, intent, new IDispatcherCallback() {

                    @Override
                    public void onFinished(String code) {
                        showWelcomeIfNeeded(account, res);
                        cb.onResult(res);
                    }
                });
                // Cleared right after dispatching, before the dispatcher calls back, so only one
                // success matches the target.
                this.targetAccount = null;
            } else if (!hideGuide && guideFlag != 0) {
                startLoginVerification(account, cb, res, guideFlag);
            } else {
                resultDeferred = false;
            }
        } else {
            resultDeferred = false;
        }
        // Direct path: every failure, plus any success that needs neither the target intent nor
        // the guide. The session is cleared only on failure.
        if (!resultDeferred) {
            setCanLogin(false);
            if (errno != 0) {
                LoginSession.clearLoginSession();
            }
            showWelcomeIfNeeded(account, res);
            cb.onResult(res);
        }
        // Runs whether or not delivery was deferred. The cost is measured from loginStartTime,
        // which is set in doLogin.
        statOnLoginReturn(account, res);
        long cost = System.currentTimeMillis() - this.loginStartTime;
        LoginStatUtils.saveLoginTimeCost(this.context, cost);
    }

    /**
     * A hidden guide yields 0. A missing guide_flg extra yields 2, returned before the bind check.
     * Otherwise, flag 2 is cleared when the user refused binding or the bind flag is set for the
     * session qid. Example: extra 2 with binding refused gives 0, so the result is delivered
     * directly.
     */
    private int getGuideFlag(boolean hideGuide) {
        if (hideGuide) {
            return 0;
        }
        if (!this.loginIntent.hasExtra("guide_flg")) {
            return 2;
        }
        int guideFlag = this.loginIntent.getIntExtra("guide_flg", 0);
        if (CryptoUtils.hasFlag(guideFlag, 2)) {
            boolean refuseBind = BindUtils.isRefuseBind(this.context);
            boolean hasUserPromisedBind = BindUtils.isFlagSet(this.context, LoginSession.getQid());
            if (refuseBind || hasUserPromisedBind) {
                guideFlag = CryptoUtils.clearFlag(guideFlag, 2);
            }
        }
        return guideFlag;
    }

    /**
     * A result is accepted only from the active listener while it is not done. A newer login or
     * resetLoginState changing the listener makes older callbacks no-ops.
     */
    private boolean isListenerValid(LoginCallback cb) {
        if (activeListener == null || activeListener.getDone()) {
            SdkLog.logDebug(LOG_TAG, "current login listener is invalid");
            return false;
        } else if (activeListener == cb) {
            return true;
        } else {
            SdkLog.logDebug(LOG_TAG, "current login is a new one");
            return false;
        }
    }

    /**
     * The guide task gets the SSO and welcome flags as they are now, plus a freshly created
     * cancelable callback.
     */
    private void startLoginVerification(String account, LoginCallback cb, JSONObject authRes, int guideFlag) {
        new ModifyInfoGuidTask(this.context, isSsoLoggedIn(), isShowWelcome(), guideFlag).checkAccountInfo(account, createCancelable(cb, authRes, account));
    }

    /**
     * Only one guide callback is live at a time. The previous one is cancelled before its
     * replacement is stored and returned.
     */
    private ModifyInfoGuidTask.GuidCallback createCancelable(final LoginCallback cb, final JSONObject authRes, final String account) {
        ModifyInfoGuidTask.GuidCallback guidCallback = this.pendingCancelable;
        if (guidCallback != null) {
            guidCallback.cancel();
            this.pendingCancelable = null;
        }
        this.pendingCancelable = new ModifyInfoGuidTask.GuidCallback() {
            private boolean cancelled = false;
            boolean notified = false;

            @Override
            public boolean shouldContinue() {
                // Once the listener has changed or finished, the guide task is told not to
                // continue. Otherwise login is blocked, the welcome view is shown at most once,
                // and the ready listener is notified.
                if (!LoginLogic.this.isListenerValid(cb)) {
                    return false;
                }
                LoginLogic.this.setCanLogin(false);
                if (!this.notified) {
                    LoginLogic.this.showWelcomeIfNeeded(account, authRes);
                    this.notified = true;
                }
                if (LoginLogic.this.loginReadyListener != null) {
                    LoginLogic.this.loginReadyListener.onLoginReady();
                }
                return true;
            }

            @Override
            public void cancel() {
                this.cancelled = true;
            }

            @Override
            public boolean isCanceled() {
                return this.cancelled;
            }

            // Delivers the saved auth result, not the account info, to cb. It shows the welcome
            // view first if shouldContinue has not already done so.
            @Override
            public void onAccountInfo(JSONObject accountInfo) {
                if (LoginLogic.this.isListenerValid(cb)) {
                    if (!this.notified) {
                        LoginLogic.this.showWelcomeIfNeeded(account, authRes);
                        this.notified = true;
                    }
                    cb.onResult(authRes);
                }
            }
        };
        return this.pendingCancelable;
    }

    private synchronized void setLoginIdle(boolean idle) {
        this.canLoginIdle = idle;
    }

    public synchronized boolean isCanLogin() {
        return this.canLogin;
    }

    private synchronized void setCanLogin(boolean canLogin) {
        this.canLogin = canLogin;
    }

    /**
     * Parse errors leave errno at -1 with an empty message, which counts as a failure. Error
     * number and message are added only for failures.
     */
    private void statOnLoginReturn(String account, JSONObject res) {
        int errno = -1;
        String msg = "";
        try {
            errno = res.optInt("errno", -1);
            msg = res.optString("errmsg", "");
            msg = LoginUtils.getLoginErrMsg(errno, msg);
        } catch (Exception e) {
            SdkLog.logError(LOG_TAG, "statOnLoginReturn Error!", e);
        }
        HashMap<String, String> params = new HashMap<>();
        String loginIsAuto = this.manualLogin ? "false" : "true";
        params.put("login_is_auto", loginIsAuto);
        // Account type 1 is reported as mail, 2 as phone, and anything else as user_name.
        int accountType = AccountValidator.getAccountType(account);
        String accountTypeName;
        if (1 == accountType) {
            accountTypeName = "mail";
        } else if (2 == accountType) {
            accountTypeName = "phone";
        } else {
            accountTypeName = "user_name";
        }
        params.put("login_account_type", accountTypeName);
        if (errno != 0) {
            params.put("login_error_msg", msg);
            params.put("login_error_no", "" + errno);
        }
        // Marks the login finished for isLoginFinished. It is set on success and on failure alike.
        this.loginFinished = true;
        int type = getLoginType();
        params.put("login_from_type", "" + type);
        params.put("trustAllCer", isSslLoginEnabled() ? "true" : "false");
        params.put("lastqid", LoginSession.getLastQid(this.context));
        LoginStat.onEvent(this.context, 0 == errno ? "360sdk_login_success" : "360sdk_login_failed", params);
        Object[] logArgs = new Object[1];
        StringBuilder sb = new StringBuilder();
        sb.append(0 == errno ? "====我是成功结果====type:" : "失败了别找我好么,type=");
        sb.append(type);
        logArgs[0] = sb.toString();
        SdkLog.logDebug("stat_trace", logArgs);
        SdkLog.logDebug("stat_trace", "0:未知; 1:助手服务登录; 2:用户密码登录; 3:临时Token登录; 4使用token登录; 5:使用短信校验码登录");
        // Success also counts toward the total and, when the SDK's first-login or first-open flags
        // equal 1, toward those first-time events.
        if (0 == errno) {
            LoginStat.onEvent(this.context, EventNames.LOGIN_SUCCESS_TOTAL, params);
            if (SdkSwitch.getLoginFirstFlag(this.context) == 1) {
                LoginStat.onEvent(this.context, EventNames.SDK_550_FRIST_LOGIN_SUCCESS, params);
            }
            if (SdkSwitch.getOpenFirstFlag(this.context) == 1) {
                LoginStat.onEvent(this.context, EventNames.SDK_550_FIRST_OPEN_GAME_AND_LOGIN_SUCCESS, params);
            }
        }
    }

    /**
     * Acts only for auto logins with a non-empty session qt, storing the account as the last login
     * account. The loginParam check only logs.
     */
    private void saveQt(String account) {
        if (this.autoLogin) {
            LoginParam currentParam = this.loginParam;
            if (currentParam != null) {
                SdkLog.logDebug(LOG_TAG, "Token param have data");
            }
            String sessionQt = LoginSession.getQt();
            if (!TextUtils.isEmpty(sessionQt)) {
                SdkLog.logDebug(LOG_TAG, "save qt");
                CryptoUtils.saveLastLoginAccount(this.context, account);
            }
        }
    }

    /**
     * Strips user and data.qid from the result in place, so the caller's JSONObject loses them.
     * Errors are swallowed.
     */
    private void trimLoginResult(JSONObject info) {
        SdkLog.logDebug(LOG_TAG, "trimLoginResult");
        if (info != null) {
            try {
                if (info.has("user")) {
                    info.remove("user");
                }
                JSONObject data = info.optJSONObject("data");
                if (data != null && data.has("qid")) {
                    data.remove("qid");
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * True only for errno -3. A missing or non-integer errno throws inside getInt, is caught, and
     * gives false.
     */
    private boolean isSslRequiredResult(JSONObject res) {
        if (res != null) {
            try {
                if (res.getInt("errno") == -3) {
                    return true;
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * A token and user name are set only when accessToken is non-empty. qid and alias are copied
     * only when non-empty. The loginParam's qid and account fill the refresh-token and
     * access-token fields.
     */
    public LoginParams buildLoginInfo(boolean remember, boolean showDialog, String accessToken, String userName) {
        LoginParams params = new LoginParams();
        params.setRememberAccount(remember);
        if (!TextUtils.isEmpty(accessToken)) {
            params.setToken(accessToken);
            params.setUserName(userName);
        }
        params.setLoginMode(this.qt);
        params.setShowDialog(showDialog);
        params.setAccount(this.currentAccount);
        params.setLoginMethod(this.loginType);
        LoginParam currentParam = this.loginParam;
        if (currentParam != null) {
            params.setRefreshToken(currentParam.getQid());
            params.setAccessToken(this.loginParam.getAccount());
        }
        if (!TextUtils.isEmpty(this.qid)) {
            params.setGameKey(this.qid);
        }
        if (!TextUtils.isEmpty(this.alias)) {
            params.setGameUserId(this.alias);
        }
        return params;
    }

    /**
     * Reruns the same params with the agent flags set to true, wrapping cb once. The result goes
     * straight to onLoginReturn without another errno -3 check, so the secondary-url retry happens
     * at most once.
     */
    private void reLogin(final LoginCallback cb, final LoginParams originLoginParam) {
        LoginCallback wrappedCallback = new LoginCallback() {
            private boolean done = false;

            @Override
            public void onResult(JSONObject res) {
                SdkLog.logDebug(LoginLogic.LOG_TAG, "reLogin returned, returned before:", Boolean.valueOf(this.done));
                if (!this.done) {
                    this.done = true;
                    onLoginReturn(originLoginParam.getAccount(), res, cb);
                }
            }
        };
        String lastAccount = this.lastLoginAccount;
        // The same account that loginForResult recorded gets replayed rather than logged in again.
        if (lastAccount == null || !lastAccount.equals(this.currentAccount)) {
            this.taskDispatcher.startLogin(wrappedCallback, originLoginParam, true, true);
        } else {
            clearLoginTask(wrappedCallback);
        }
    }

    /**
     * Each level is required. A missing key throws, is logged, and leaves the keys already removed
     * at that point removed.
     */
    private void trimSocialLoginResult(JSONObject res) {
        if (res != null) {
            try {
                JSONObject userLoginRes = res.getJSONObject("data").getJSONObject("user_login_res");
                JSONObject data = userLoginRes.getJSONObject("data");
                CryptoUtils.removeJsonKey(data, "qid");
                JSONObject tokenInfo = data.getJSONObject("accessinfo");
                CryptoUtils.removeJsonKey(tokenInfo, "token_info");
                CryptoUtils.removeJsonKey(tokenInfo, "qid");
                CryptoUtils.removeJsonKey(tokenInfo, "accessToken");
            } catch (Exception e) {
                SdkLog.logError(LOG_TAG, "trimLoginResult4Social error!", e);
            }
        }
    }

    /**
     * The order matters. saveTokenAccount reads data.access_token and stores the full JSON before
     * trimLoginResult deletes data.qid and user from the same object.
     */
    public void onLoginSuccess(JSONObject loginRet, String username, String pwd, boolean isPwdChanged) {
        SdkLog.logDebug(LOG_TAG, "[onLoginSuccess] userName=" + username + ", pwd=***, isPwdChanged=" + isPwdChanged);
        SdkLog.logVerbose("type_trace", "type:" + getLoginType());
        boolean notInSdkCall = false;
        if (!this.loginIntent.getBooleanExtra("is_in_sdk_call", false)) {
            notInSdkCall = true;
        }
        // Passes true when the intent lacks is_in_sdk_call or has it set false.
        CurrentUser.setLoginFromSdkCall(notInSdkCall);
        // the session counts as logged in (the pay screen checks it); LogOutTask sets it back
        LoginSession.setLoggedIn(true);
        SdkLog.logDebug(LOG_TAG, "onLoginSuccess Entry!");
        // A successful login takes the account out of the cancel-failure set.
        if (this.failedAccounts.contains(username)) {
            this.failedAccounts.remove(username);
        }
        saveCookie(loginRet, username);
        // Runs before markBindExecuted and saveQt, and needs userInfoStore created.
        saveUserNameAndPwd(username, pwd, this.manualLogin, isPwdChanged);
        markBindExecuted(username);
        saveQt(username);
        saveTokenAccount(loginRet, username);
        trimLoginResult(loginRet);
        SdkLog.logDebug(LOG_TAG, "[LoginCookieUtils info] username=" + LoginSession.getUsername() + ", nick=" + LoginSession.getNickname() + ", qid=" + LoginSession.getQid() + ", usermail=" + LoginSession.getUserMail() + ", token=***");
        PluginPrefs.setLastLogin360Account(this.context, true);
        SdkLog.logDebug(LOG_TAG, "login cost = " + (System.currentTimeMillis() - this.loginStartTime));
    }

    /**
     * The account is stored only when access token, serialized JSON, account and session qt are
     * all non-empty. A result missing data or access_token throws, is logged, and nothing is
     * stored.
     */
    private void saveTokenAccount(JSONObject res, String account) {
        String tokenJson;
        SdkLog.logDebug(LOG_TAG, "saveTokenAccountAndQT Entry! account: " + account);
        UserTokenDbHelper helper = UserTokenDbHelper.getInstance(this.context);
        if (helper != null) {
            String sessionQt = LoginSession.getQt();
            String accessToken = null;
            try {
                JSONObject data = res.getJSONObject("data");
                String dataAccessToken = data.getString("access_token");
                // The session qid is inserted before toString, so the stored JSON carries it.
                // trimLoginResult later removes it from the live object only.
                data.put("qid", LoginSession.getQid());
                String resJson = res.toString();
                accessToken = dataAccessToken;
                tokenJson = resJson;
            } catch (Exception e) {
                SdkLog.logError(LOG_TAG, "saveTokenAccountAndQT Exception!", e);
                tokenJson = null;
            }
            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(tokenJson) && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(sessionQt)) {
                helper.addUserInfo(account, accessToken, sessionQt, tokenJson);
                LoginSession.saveAccessToken(accessToken);
            }
        }
    }

    /**
     * Carries a deferred result. run executes on a plain thread and blocks on the gate, and the
     * inner task repeats onLoginReturn's handling on the handler's thread.
     */
    class LoginReturnTask implements Runnable {
        final LoginCallback callback;
        final LoginLogic loginLogic;
        final Handler mainHandler;
        final JSONObject response;
        final String usr;

        LoginReturnTask(LoginLogic loginLogic, Handler handler, String usr, JSONObject response, LoginCallback cb) {
            this.loginLogic = loginLogic;
            this.mainHandler = handler;
            this.usr = usr;
            this.response = response;
            this.callback = cb;
        }

        @Override
        public void run() {
            // waits off the main thread, then hands the result back to it
            this.loginLogic.loginLock.await();
            this.mainHandler.post(new LoginReturnPostTask(this));
        }

        class LoginReturnPostTask implements Runnable {
            final LoginReturnTask returnTask;

            LoginReturnPostTask(LoginReturnTask returnTask) {
                this.returnTask = returnTask;
            }

            @Override
            public void run() {
                // Marks the login busy only at delivery time, after the gate has released, and
                // then runs the normal result handling.
                this.returnTask.loginLogic.setLoginIdle(false);
                LoginReturnTask loginReturnTask = this.returnTask;
                loginReturnTask.loginLogic.handleLoginResult(loginReturnTask.usr, this.returnTask.response, this.returnTask.callback);
            }
        }
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must be called on a
     * thread that has one. Deferred results are posted back there.
     */
    private void onLoginReturn(String account, JSONObject res, LoginCallback cb) {
        SdkLog.logDebug(LOG_TAG, "onLoginReturn Entry!");
        Handler mainHandler = new Handler();
        if (this.loginLock.isWaiting()) {
            new Thread(new LoginReturnTask(this, mainHandler, account, res, cb)).start();
            return;
        }
        setLoginIdle(false);
        setCanLogin(false);
        handleLoginResult(account, res, cb);
    }

    /**
     * The username and account type are saved before the access token is read. A result without
     * data still leaves those two saved, and the error is only logged.
     */
    private void saveCookie(JSONObject loginRet, String userName) {
        if (loginRet != null) {
            try {
                LoginSession.saveUsername(userName);
                LoginSession.saveAccountType(AccountValidator.getAccountType(userName));
                LoginSession.saveAccessToken(loginRet.getJSONObject("data").optString("access_token", ""));
            } catch (Throwable tr) {
                SdkLog.logError(LOG_TAG, "save cookie data error! ", tr);
            }
        }
    }

    /**
     * Stores the literal auto as the password in both branches. The real pwd is only logged
     * masked. Requires userInfoStore.
     */
    private void saveUserNameAndPwd(String userName, String pwd, boolean isManualLogin, boolean isPwdChanged) {
        SdkLog.logDebug(LOG_TAG, "saveUserNameAndPwd Entry!");
        SdkLog.logDebug(LOG_TAG, "userName = " + userName);
        SdkLog.logDebug(LOG_TAG, "pwd = ***");
        SdkLog.logDebug(LOG_TAG, "isManualLogin = " + isManualLogin);
        SdkLog.logDebug(LOG_TAG, "isPwdChanged = " + isPwdChanged);
        SdkLog.logDebug(LOG_TAG, "logintype = " + this.loginType);
        String convertedPwd = "auto";
        LoginUserManager.UserEntry userEntry = this.userInfoStore.getEntryByName(userName);
        if (2 == this.loginType || (userEntry != null && userEntry.isMd5Password())) {
            SdkLog.logDebug(LOG_TAG, "convertedPwd = " + convertedPwd);
            this.userInfoStore.addUser(userName, convertedPwd);
            return;
        }
        this.userInfoStore.addUser(userName, convertedPwd);
    }

    /**
     * Auto login is possible when the last stored entry has a 32-character password, or a
     * non-empty qt cached in the db. Only when applyState is true does it also set the login type
     * (2 for password, 4 for qt, if still 0), the qid, the current account and manual=false.
     */
    public boolean canAutoLoginBySdkSelf(boolean applyState) {
        SdkLog.logDebug(LOG_TAG, "canAutoLoginBySdkSelf Entry! ", Boolean.valueOf(applyState));
        LoginUserManager.UserEntry currUserInfo = this.userInfoStore.getLastEntry();
        SdkLog.logDebug(LOG_TAG, "canAutoLoginBySdkSelf currUserInfo = " + currUserInfo);
        if (currUserInfo == null) {
            return false;
        }
        String name = currUserInfo.getUsername();
        SdkLog.logDebug(LOG_TAG, "canAutoLoginBySdkSelf currUserInfo name= " + name);
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        String pwd = currUserInfo.getPassword();
        SdkLog.logDebug(LOG_TAG, "canAutoLoginBySdkSelf currUserInfo pwd= ***");
        boolean can = false;
        // Exactly 32 characters qualifies. A 31-character or empty password falls through to the
        // cached-qt lookup.
        if (!TextUtils.isEmpty(pwd) && pwd.length() == 32) {
            can = true;
            SdkLog.logDebug(LOG_TAG, "detect can auto login by username and pwd!");
            if (getLoginType() == 0 && applyState) {
                setLoginType(2);
            }
        } else {
            // The cached qt is stored into the qid field, which buildLoginInfo later sends as the
            // game key.
            String qtInDb = UserTokenDbHelper.getInstance(this.context).getQtByAccount(name);
            if (!TextUtils.isEmpty(qtInDb)) {
                can = true;
                if (applyState) {
                    setQid(qtInDb);
                    if (getLoginType() == 0) {
                        setLoginType(4);
                    }
                }
                SdkLog.logDebug(LOG_TAG, "detect can auto login by cached qt!");
            }
        }
        // The account is adopted and marked automatic only when a path succeeded and applyState
        // asked for it.
        if (can && applyState) {
            setCurrentAccount(name);
            setManualLogin(false);
        }
        return can;
    }

    /**
     * Restores the qt saved by loginForResult and asks the agent to authorize with it.
     * lastLoginAccount is then nulled, so the next doLogin starts a fresh login.
     */
    public void clearLoginTask(LoginCallback cb) {
        LoginSession.restoreQt(this.lastQid);
        this.taskDispatcher.doAuth(cb);
        this.lastLoginAccount = null;
    }

    /**
     * Starts a login on the primary url. For a new account it clears the old session, records the
     * start time and makes cb the active listener, so only this attempt's results are accepted.
     */
    public void doLogin(final LoginCallback cb, final LoginParams params) {
        PassportUrlBuilder.setUseSecondaryUrl(false);
        Intent intent = this.loginIntent;
        if (intent != null) {
            LoginSession.setSocialShareDebug(intent.getBooleanExtra("social_share_debug", false));
        }
        StatHelper.onEvent(this.context, "360sdk_login_start");
        String lastAccount = this.lastLoginAccount;
        // For the replayed account, the session is kept so clearLoginTask can reuse its qt.
        if (lastAccount == null || !lastAccount.equals(this.currentAccount)) {
            LoginSession.clearLoginSession();
        }
        this.loginStartTime = System.currentTimeMillis();
        setActiveListener(cb);
        SdkLog.logDebug(LOG_TAG, "login method = ", Integer.valueOf(params.getLoginMethod()));
        SdkLog.logDebug(LOG_TAG, "login account = ", params.getAccount());
        if (params.getLoginMethod() == 4) {
            SdkLog.logDebug(LOG_TAG, "login qt = ", "***");
        }
        LoginCallback wrappedCallback = new LoginCallback() {
            private boolean done = false;

            @Override
            public void onResult(JSONObject res) {
                String method;
                SdkLog.logDebug(LoginLogic.LOG_TAG, "login returned, returned before:", Boolean.valueOf(this.done));
                if (!this.done) {
                    this.done = true;
                    // retry once over the secondary url when the server asks for it
                    if (isSslRequiredResult(res) && !LoginLogic.sslLoginEnabled) {
                        PassportUrlBuilder.setUseSecondaryUrl(true);
                        HashMap<String, String> statParams = new HashMap<>();
                        if (params != null) {
                            method = "" + params.getLoginMethod();
                        } else {
                            method = "";
                        }
                        statParams.put("method", method);
                        LoginStat.report(LoginLogic.this.context, LoginLogic.SSL_LOGIN_SHOW_EVENT, statParams);
                        reLogin(cb, params);
                        return;
                    }
                    onLoginReturn(params.getAccount(), res, cb);
                }
            }
        };
        // Same replay rule as reLogin. A matching account skips startLogin and reauthorizes from
        // the saved qt.
        String lastAccountForReplay = this.lastLoginAccount;
        if (lastAccountForReplay == null || !lastAccountForReplay.equals(this.currentAccount)) {
            this.taskDispatcher.startLogin(wrappedCallback, params, true, sslLoginEnabled);
        } else {
            clearLoginTask(wrappedCallback);
        }
    }

    /**
     * resetLoginState zeroes the login type first, so only a cached qt can make it non-zero.
     * Example: an account with a cached qt gets type 4 and its qt in qid, and the method returns
     * true. An account without one returns false with state already reset.
     */
    public boolean autoLoginByAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return false;
        }
        resetLoginState();
        String qtInDb = UserTokenDbHelper.getInstance(this.context).getQtByAccount(account);
        if (!TextUtils.isEmpty(qtInDb)) {
            setQid(qtInDb);
            if (getLoginType() == 0) {
                setLoginType(4);
            }
        }
        if (getLoginType() == 0) {
            return false;
        }
        setCurrentAccount(account);
        return true;
    }

    /**
     * Only successful results count. A missing errno reads as -1 and skips the view.
     */
    private void showWelcomeIfNeeded(String userName, JSONObject token) {
        if (token == null) {
            return;
        }
        try {
            if (token.optInt("errno", -1) != 0) {
                SdkLog.logDebug(LOG_TAG, "login error return!");
                return;
            }
        } catch (Exception e) {
            SdkLog.logError(LOG_TAG, "check show wellcome error!", e);
            return;
        }
        // Shows the welcome only for manual logins or intents flagged autologin_noui, unless the
        // hide_wellcom extra is set.
        if ((this.manualLogin || this.loginIntent.getBooleanExtra("autologin_noui", false)) && !this.loginIntent.getBooleanExtra("hide_wellcom", false)) {
            SdkLog.logDebug(LOG_TAG, "show Wellcome UI!");
            loginWithAccount(userName, null);
        }
    }

    /**
     * returnParams picks the helper instance, and blockTitle is shown with the account.
     */
    private void showLoginView(String account, String blockTitle, String returnParams) {
        if (account != null) {
            LoginViewHelper.getInstance(this.context, returnParams).show(account, blockTitle);
        }
    }

    /**
     * Writes the session qt and qid and the current account into res.data in place. A missing data
     * object is logged and res is left unchanged.
     */
    private void addQT(JSONObject res) {
        SdkLog.logDebug(LOG_TAG, "addQT Entry!");
        if (res != null) {
            try {
                JSONObject data = res.getJSONObject("data");
                data.put("qt", LoginSession.getQt());
                data.put("qid", LoginSession.getQid());
                data.put("account", getCurrentAccount());
            } catch (Exception e) {
                SdkLog.logError(LOG_TAG, "add qt id error!", e);
            }
        }
    }
}
