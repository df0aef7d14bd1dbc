package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.ConfigWatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LoginStat;
import com.qihoo.gamecenter.sdk.common.domain.DomainHostManager;
import com.qihoo.gamecenter.sdk.common.stat.qos.QhOaidUtils;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.dispatch.SdkVersionInfo;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.qihoo.gamecenter.sdk.social.dispatch.SocialDispatcher;
import com.qihoo.gamecenter.sdk.support.message.SystemMessageManager;
import com.qihoo.gamecenter.sdk.suspend.floatmenu.SuspendLocalService;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatIconController;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.HashMap;

/**
 * The SDK's public entry: the application and the game call the SDK through it.
 */
public class Matrix {

    private static final String TAG = "Matrix";

    /** SDK event: init on the game's activity is done. */
    public static final int EVENT_INIT_DONE = 2092;

    private static SocialDispatcher dispatcher = null;

    /**
     * Called from Application.onCreate: hands the application context to the SDK (LoginStat) and
     * refreshes the DNS-hijack table when it is due.
     */
    public static void initInApplication(Application application) {
        Context appContext = application.getApplicationContext();
        LoginStat.setAppContext(appContext);
        // The cookie key comes from the app's seed, so it is set before any cookie is stored.
        CurrentUser.init(appContext);
        DomainHostManager.getInstance(appContext).updateHosts();
    }

    /**
     * Starts the SDK on the game's activity: the plugins, the float icon and the message polling;
     * then tells the game through its callback that init is done (2092).
     */
    public static void setActivity(Activity activity, CPCallBackMgr.MatrixCallBack callBack, boolean logEnable) {
        if (activity == null) {
            SdkLog.logError(TAG, "setActivity: no activity");
            return;
        }
        Context appContext = activity.getApplicationContext();
        QhSdkToggle.getInstance().setLog(logEnable);
        LoginStat.setActivity(activity);
        CPCallBackMgr.setMatrixCallBack(callBack);
        ApkPluggingManager.getInstance().init(activity);
        QhOaidUtils.asyncOaid(appContext);
        SuspendLocalService.getInstance(activity).onActivityCreate(activity);
        SystemMessageManager.getInstance(activity).startQuery();
        CPCallBackMgr.notifyEvent(activity, EVENT_INIT_DONE, "init done");
    }

    /**
     * Runs a function code that needs no screen of its own (login 257, logout 265, real-name
     * query 2052 …); the result reaches the callback.
     */
    public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
        if (context == null || intent == null) {
            return;
        }
        int functionCode = intent.getIntExtra("function_code", 0);
        getDispatcher().execute(context, functionCode, intent, callback);
    }

    /**
     * Opens the SDK's container activity for a function code (switch account 258, real name 260,
     * pay 1025, quit 2059 …); the container answers the callback.
     */
    public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
        CryptoUtils.dispatchIntent(context, intent, callback);
    }

    /**
     * Reports the game's event (its "type", e.g. createRole, with the role's fields) to the
     * statistics.
     */
    public static void statEventInfo(Context context, HashMap<String, String> eventInfo) {
        if (eventInfo == null || TextUtils.isEmpty(eventInfo.get("type"))) {
            SdkLog.logError(TAG, "statEventInfo: no event type");
            return;
        }
        LoginStat.onEvent(context, eventInfo.get("type"), eventInfo);
    }

    public static String getVersionName(Context context) {
        return SdkVersionInfo.SDK_VERSION_NAME;
    }

    public static int getVersionCode(Context context) {
        return SdkVersionInfo.SDK_VERSION_CODE;
    }

    /**
     * The corner the float ball shows in (1..4).
     */
    public static void setFloatWindowPosition(int position) {
        FloatIconController.setFloatWindowPosition(position);
    }

    /**
     * Ends the SDK for the game: every part listening to ConfigWatcher (float icon, message
     * polling …) stops.
     */
    public static void destroy(Context context) {
        SdkLog.logDebug(TAG, "destroy");
        ConfigWatcher.getInstance().notifyChanged();
    }

    private static synchronized SocialDispatcher getDispatcher() {
        if (dispatcher == null) {
            dispatcher = new SocialDispatcher();
        }
        return dispatcher;
    }
}
