/*
 * Drives the SDK's floating icon for the host app through a lazily created singleton. init stores
 * the context and activity, starts the forum-address fetch and a manifest check, then prepares the
 * image cache on a worker thread and asks for float info. When that answers, MSG_SHOW_FLOAT goes
 * to handler, which after a 3-second delay loads the menu config and tries to show the icon.
 * Several flags are static (shown state, menu items, pending-load flag, game-union switch, package
 * sets), so they outlive destroy() and the instance; the per-object destroyed flag makes callbacks
 * arriving after destroy() do nothing.
 */
package com.qihoo.gamecenter.sdk.suspend.floatmenu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.analytics.EventNames;
import com.qihoo.gamecenter.sdk.common.analytics.StatHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinPrefetcher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.ConfigPrefetcher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.NoticePrefetcher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.TaskPrefetcher;
import com.qihoo.gamecenter.sdk.support.utils.AppUtils;
import com.qihoo.gamecenter.sdk.suspend.util.image.ImageCache;
import com.qihoo.gamecenter.sdk.suspend.util.image.ImageLoader;
import com.qihoo.gamecenter.sdk.suspend.constants.SuspendLog;
import com.qihoo.gamecenter.sdk.suspend.floatconfig.FloatConfig;
import com.qihoo.gamecenter.sdk.suspend.floatconfig.FloatInfoRequest;
import com.qihoo.gamecenter.sdk.suspend.floatconfig.FloatingMenuCallback;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatIconController;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatIconView;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.menu.FloatMenuItem;
import com.qihoo.gamecenter.sdk.suspend.personal.model.ConfigEntity;
import com.qihoo.gamecenter.sdk.suspend.personal.LoginBroadcastHelper;
import com.qihoo.gamecenter.sdk.suspend.prefs.FloatPrefs;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FloatWindowManager {

    private static final String TAG = "QAppCheck";


    /**
     * Values for Message.what on handler; codes without a case in handleMessage, such as
     * MSG_EXTRA, are ignored.
     */
    public static final int MSG_SHOW_FLOAT = 1;// 显示浮标
    public static final int MSG_HIDE_FLOAT = 2;
    public static final int MSG_RELOAD_MENU = 3;
    public static final int MSG_HIDE_WITH_GAME = 4;
    public static final int MSG_EXTRA = 5;

    /**
     * Static and not cleared by destroy(), so entries carry over to the next instance.
     */
    private static Set<String> allowedPackages = new HashSet<>();
    private static Set<String> blockedPackages = new HashSet<>();

    private static FloatWindowManager instance = null;
    /**
     * destroy() resets uiShown, floatItems and confRequested through hideFloatUi and
     * releaseResources, but gameUnionEnabled keeps its value across instances.
     */
    private static boolean uiShown = false;
    private static boolean gameUnionEnabled = false;
    /**
     * The menu list from the last onMenuConfReady; hideFloatUi empties it in place before dropping
     * the reference.
     */
    private static List<FloatMenuItem> floatItems = null;
    /**
     * True while a delayed config load is scheduled, so repeated show messages within the delay
     * schedule only one load.
     */
    private static boolean confRequested = false;

    private Context context = null;

    private Activity activity = null;

    /**
     * Same result as getPackageName: the context's package, or "" before init has supplied a
     * context.
     */
    public String getAppPackageName() {
        if (context != null) {
            return context.getPackageName();
        } else {
            return "";
        }

    }

    /**
     * 发送显示浮标的消息
     */
    private void sendShowMessage() {
        // The request is only built here; onShowFloatMsg handles it later on handler's thread. The
        // timestamp is the send time in milliseconds as a string.
        Message message = new Message();
        message.what = MSG_SHOW_FLOAT;
        String timeStamp = "" + System.currentTimeMillis();
        FloatRequest request = new FloatRequest();
        request.setPackageName(getPackageName());
        request.setTimestamp(timeStamp);
        message.obj = request;
        handler.sendMessage(message);
    }


    public String getPackageName() {
        if (context == null) {
            return "";
        }
        return context.getPackageName();
    }

    public FloatInfoRequest.FloatInfoResponse getMenuConf() {
        return menuConf;
    }


    public List<ConfigEntity> getMenuItems() {
        return menuItems;
    }

    /**
     * Reads the same static flag as isUiShown.
     */
    public boolean isFloatShown() {
        return isUiShown();
    }

    public boolean isGameUnionEnabled() {
        return gameUnionEnabled;
    }

    public boolean isUiShown() {
        return uiShown;
    }

    public boolean isEnabled() {
        return enabled;
    }

    private FloatWindowManager() {

    }

    /**
     * After destroy() sets instance to null, the next call builds a fresh object whose context and
     * activity stay null until init runs.
     */
    public static FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    /**
     * Hides the icon and drops queued messages before nulling the singleton, so pending show or
     * reload work does not run on the torn-down object. destroyed is set on this object, so async
     * callbacks still holding it return early.
     */
    public void destroy() {
        hideFloatUi();
        releaseResources();

        if (context != null) {
            LoginBroadcastHelper.unregisterReceiver(context, loginReceiver);
        }
        instance = null;

        destroyed = true;

        //专区检测重置
        TaskPrefetcher.getInstance().reset();
        ConfigPrefetcher.getInstance().reset();
        NoticePrefetcher.getInstance().reset(true);

        BulletinPrefetcher.getInstance().clear();

        //插件的生命周期管理
        if (ApkPluggingManager.getInstance().isPluginCanWork()) {
            ApkPluggingManager.getInstance().doPluggingCommand(1, 31, 19, null);
        }
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * first calls getInstance; all show, reload and hide messages run there.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Exceptions and Errors are both caught and logged, so one bad message does not escape
            // the looper; an obj of the wrong type, for instance, ends as a logged
            // ClassCastException.
            try {
                switch (msg.what) {
                    case MSG_SHOW_FLOAT:
                        SuspendLog.info(TAG, "receive  ON_SHOW_FLOAT_MSG");
                        onShowFloatMsg((FloatRequest) msg.obj);
                        break;
                    case MSG_RELOAD_MENU:
                        SuspendLog.info(TAG, "RELOAD_FLOAT_MENU_ITEM_CONF");
                        onReloadFloatMenu((FloatRequest) msg.obj);
                        break;
                    case MSG_HIDE_FLOAT:
                        SuspendLog.info(TAG, "ON_HIDE_FLOAT_MSG");
                        hideFloatUi();
                        break;
                    case MSG_HIDE_WITH_GAME:
                        SuspendLog.info(TAG, "HIDE_UI_WITH_RUN_GAME");
                        handleRequest((FloatRequest) msg.obj);
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                SuspendLog.info(TAG, "ex: " + ex.toString());
            } catch (Error err) {
                err.printStackTrace();
                SuspendLog.info(TAG, "err: " + err.toString());
            }
        }
    };

    private void handleRequest(FloatRequest request) {
    }

    private void clearState() {
    }

    /**
     * Drops the pending show and reload messages (a later init may show again) and the images the
     * float loaded.
     */
    void releaseResources() {
        // Passing null also removes the 3-second delayed load posted by onShowFloatMsg.
        // confRequested is reset because that runnable, which would have cleared it, no longer
        // runs.
        handler.removeCallbacksAndMessages(null);
        confRequested = false;
        if (context != null) {
            ImageLoader.getInstance(context).release();
        }
    }


    /**
     * Set by the callback in loadConfFromServer and handed to the icon in showGameUnionUi.
     */
    private FloatInfoRequest.FloatInfoResponse menuConf = null;
    private FloatingMenuCallback menuLoader = null;
    private List<ConfigEntity> menuItems = null;
    private boolean enabled = true;
    private boolean confReady = false;

    public void onFloatRequest(FloatRequest request) {

    }

    /**
     * Re-sends the show message so the icon is rebuilt after login.
     */
    private void onLoginSuccess(Context context) {
        SuspendLog.info(TAG, "loginSuccess");

        //刷新浮标
        sendShowMessage();

        AppUtils.refreshAfterLogin();

    }

    BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                return;
            }

            // A broadcast without a packagename extra is accepted. One naming another package,
            // compared ignoring case, is dropped so another app's login does not refresh this
            // float.
            boolean isSucc = intent.getBooleanExtra("login_success", false);
            String pkgName = intent.getStringExtra("packagename");
            SdkLog.logDebug(TAG, "   sender  pkg:" + pkgName);
            if (!TextUtils.isEmpty(pkgName)) {
                String pkg = getInstance().getPackageName();
                if (!pkgName.equalsIgnoreCase(pkg)) {
                    SdkLog.logDebug(TAG, "broadcast sender pname is not this app's . sender  pkg:", pkgName,
                            " , curPkg:" + pkg);
                    return;
                }
            }


            // The float refreshes only when the broadcast reports success and a login token
            // exists; the plugin notification below runs for every accepted broadcast, success or
            // failure.
            String token = LoginSession.getLoginToken();
            if (isSucc && !TextUtils.isEmpty(token)) {
                //登录成功 && 有token
                onLoginSuccess(context);
            }
            SdkLog.logDebug("logout_from_apk", "收到receive start:isSucc" + isSucc);
            //触发使用此sdk的所有APK的登录相关处理
            ApkPluggingManager.getInstance().notifyAllWorkPluginLoginStatusChange(isSucc);

        }
    };


    /**
     * Skipped when there is no context yet or game-union mode is on. uiShown is set before the
     * pending check, so a second show within the delay keeps the UI marked shown but schedules
     * nothing new. Shows at t=0 and t=1 s give a single load at t=3 s using the first request.
     */
    private void onShowFloatMsg(final FloatRequest request) {


        if (context == null || request == null) {
            return;
        }
        if (isGameUnionEnabled()) {
            return;
        }

        uiShown = true;

        if (confRequested) {
            return;
        }

        confRequested = true;


        // showGameUnionUi later shows only if uiShown is still true, so a hide during this delay
        // keeps the icon from appearing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadConfFromServer(request);
                confRequested = false;
                confReady = true;
            }
        }, 3000);

    }


    /**
     * Per object, set by destroy() and cleared by init; async callbacks test it on the object they
     * captured.
     */
    boolean destroyed = false;


    /**
     * A null context or activity keeps the one stored earlier, so a re-init may pass only one of
     * them. loadBbsUrl and checkManifestConfig read this.context, so both run after it is stored,
     * and hideFloatUi runs before the float-info request so no icon from an earlier session stays
     * up.
     */
    public void init(final Context context, Activity activity) {

        SuspendLog.info(TAG, " come to QAppCheck init().");

        if (null != context) {
            this.context = context;
        }

        if (null != activity) {
            this.activity = activity;
        }

        destroyed = false;
        confReady = false;

        loadBbsUrl();

        checkManifestConfig();

        FloatIconController.getInstance(this.activity);
        hideFloatUi();


        // Bound to the thread calling init: ImageCache.init runs on the worker thread, then the
        // float-info request is started back on this thread.
        final Handler uiHandler = new Handler();

        (new Thread(new Runnable() {
            @Override
            public void run() {

                ImageCache.init(FloatWindowManager.this.context);

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        FloatInfoRequest.requestFloatInfoAsync(FloatWindowManager.this.context, new FloatInfoRequest.FloatInfoCallback() {


                            @Override
                            public void onFloatInfo(FloatInfoRequest.FloatInfoResponse floatInfos) {

                                SuspendLog.info(TAG, "---------------------------4------------------ FloatInfoRequest.asyncHandle:" + destroyed + "   [FloatInfos:" + (floatInfos != null ? floatInfos.gates.size() : "null") + "]");


                                // destroy() may run before the server answers; then no config is
                                // stored, no show is sent and no receiver is registered.
                                if (destroyed) {
                                    return;
                                }

                                FloatConfig.getInstance().setServerConfig(floatInfos);
                                // The menu's toasts show only over an activity.
                                menuLoader = new FloatingMenuCallback(FloatWindowManager.this.activity != null
                                        ? FloatWindowManager.this.activity : FloatWindowManager.this.context);
                                // The show message follows setServerConfig, so the delayed menu
                                // load starts after the server config is stored. The login
                                // receiver is registered only from this point on.
                                sendShowMessage();
                                //监听登录广播，刷新浮标
                                LoginBroadcastHelper.registerReceiver(FloatWindowManager.this.context, loginReceiver);
                            }
                        });

                    }
                });
            }
        })).start();

        SuspendLog.info(TAG, "---------  init  end -------------.");
    }


    /**
     * Removes the current icon first, then asks FloatConfig for the menu. Items that arrive are
     * stored in the static floatItems and in menuConf and shown through showGameUnionUi, unless
     * destroy() ran in between.
     */
    public void loadConfFromServer(final FloatRequest request) {
        SuspendLog.info(TAG, "loadConfFromServer destroyAndHide");
        FloatIconController.getInstance(activity).destroyAndHide();

        FloatConfig.getInstance().initFloatWindow(context, request, new FloatIconView() {
            @Override
            public void onMenuConfReady(List<FloatMenuItem> items, FloatRequest request, FloatInfoRequest.FloatInfoResponse menuConf) {

                if (destroyed) {
                    return;
                }

                SuspendLog.info(TAG, "loadConfFromServer onMenuConfReady");
                floatItems = items;
                FloatWindowManager.this.menuConf = menuConf;
                showGameUnionUi(request);
            }
        });
    }

    /**
     * Clears uiShown and the static menu list. The list is emptied in place, so any other holder
     * of the same list sees it empty. The icon is removed only when an activity has been stored.
     */
    public void hideFloatUi() {
        uiShown = false;

        if (floatItems != null) {
            floatItems.clear();
        }
        floatItems = null;

        SuspendLog.info(TAG, "onMsgHideGameUnionUi destroyAndHide");
        if (activity != null && FloatIconController.getInstance(activity) != null) {
            FloatIconController.getInstance(activity).destroyAndHide();
        }
    }

    /**
     * Builds the same kind of request as sendShowMessage but reloads directly on the calling
     * thread, without the handler, the 3-second delay or the confRequested guard. The icon then
     * appears only if uiShown is already true.
     */
    public void refreshFloat() {
        String timeStamp = "" + System.currentTimeMillis();
        FloatRequest request = new FloatRequest();
        request.setPackageName(getPackageName());
        request.setTimestamp(timeStamp);

        onReloadFloatMenu((FloatRequest) request);
    }

    /**
     * Shows the message as a long toast, then throws it as a RuntimeException 2 s later. The
     * handler passed in is not this class's handler, and posted runnables run without
     * handleMessage, so no catch here stops the exception leaving that looper.
     */
    private void showConfigError(final Handler handler, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A toast shows only over an activity.
                ToastUtil.showToastBottom(activity != null ? activity : context, message, Toast.LENGTH_LONG);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        throw new RuntimeException(message);
                    }
                }, 2000);
            }
        });
    }


    /**
     * Unlike onShowFloatMsg, it neither checks game-union mode nor sets uiShown.
     */
    private void onReloadFloatMenu(FloatRequest request) {

        if (context == null) {
            return;
        }

        loadConfFromServer(request);
    }

    /**
     * Saves the address only when the reply parsed and bbs is non-empty. A failed request, an
     * errno other than 0 or an empty bbs keeps whatever address was saved before.
     */
    protected void loadBbsUrl() {
        if (context == null) {
            return;
        }

        BbsUrlRequest.requestBbsUrl(context, new BbsUrlRequest.Callback() {
            @Override
            public void onResult(BbsUrlRequest.BbsUrlResult urlResult) {
                if (context == null) {
                    return;
                }

                if (urlResult != null && !TextUtils.isEmpty(urlResult.bbs)) {
                    FloatPrefs.setBbsUrl(context, urlResult.bbs);
                }
            }
        });
    }

    public void setMenuItems(List<ConfigEntity> menuItems) {
        this.menuItems = menuItems;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setGameUnionEnabled(boolean enabled) {
        gameUnionEnabled = enabled;
    }

    /**
     * Empty names are skipped; a duplicate leaves the set unchanged.
     */
    public void addAllowedPackage(String packageName) {
        if (!TextUtils.isEmpty(packageName) && !allowedPackages.contains(packageName)) {
            allowedPackages.add(packageName);
        }
    }


    public void addBlockedPackage(String packageName) {
        if (!TextUtils.isEmpty(packageName) && !blockedPackages.contains(packageName)) {
            blockedPackages.add(packageName);
        }
    }

    public void removeBlockedPackage(String packageName) {
        if (!TextUtils.isEmpty(packageName) && blockedPackages.contains(packageName)) {
            blockedPackages.remove(packageName);
        }
    }

    public boolean isAllowedPackage(String packageName) {
        return !TextUtils.isEmpty(packageName) && allowedPackages.contains(packageName);
    }

    /**
     * addBlockedPackage never stores an empty name, and contains(null) on this HashSet is false,
     * so null and "" both give false.
     */
    public boolean isBlockedPackage(String packageName) {
        return blockedPackages.contains(packageName);
    }


    /**
     * Shows nothing unless the UI is marked shown, a context exists and the menu has at least one
     * item. The icon gets the items plus an extra entry flagged isMore; the show events record the
     * icon URL, or "" when there is no menuConf.
     */
    public void showGameUnionUi(FloatRequest request) {

        SuspendLog.info(TAG, "showGameUnionUi");
        if (!isUiShown()) {
            return;
        }
        if (!isFloatShown()) {
            return;
        }

        if (context == null) {
            return;
        }


        if (floatItems == null || floatItems.size() <= 0) {
            return;
        }

        FloatMenuItem mFloatMenuDetailrulesItem = new FloatMenuItem();
        mFloatMenuDetailrulesItem.text = "更多";
        mFloatMenuDetailrulesItem.isMore = true;
        try {
            FloatIconController.getInstance(activity).show(floatItems, mFloatMenuDetailrulesItem, menuLoader, menuConf);
            if (context != null) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("iconurl", (menuConf != null ? menuConf.iconUrl : ""));
                StatHelper.onEventWithParams(context, "360sdk_support_base_floaticon_show", map);
                StatHelper.onEventWithParams(context, EventNames.HOST_FLOATICON_SHOW, map);
                //浮标显示量统计
                HashMap<String, String> map2 = new HashMap<>();
                map2.put("from", "base_icon");
                StatHelper.onEventWithParams(activity, "360sdk_support_floaticon_show_total", map2);
            }
        } catch (Throwable e) {
            // Any failure while showing, such as an activity not ready yet, ends in a toast
            // instead of propagating.
            ToastUtil.showToastDefault(context, "由于activity初始化未完成，导致浮窗无法显示!");
            return;
        }

    }


    /**
     * Does nothing until init has stored an activity; setFloatVisible below works the same way.
     */
    public void showFloatFor(String p) {
        if (activity == null) {
            return;
        }
        FloatIconController.getInstance(activity).showFor(p);
    }

    public void setFloatVisible(boolean visible) {
        if (activity == null) {
            return;
        }
        FloatIconController.getInstance(activity).setVisible(visible);
    }


    // 检查Manifest中是否残留旧组件配置，有则提示并抛出异常
    public void checkManifestConfig() {
        // Reads the package's services, activities and receivers on a worker thread and looks for
        // leftover components by class name. Services are checked first, then activities, then
        // receivers, and the first match stops the search, so the message names only that one
        // component.
        final Handler uiHandler = new Handler();
        (new Thread(new Runnable() {
            @Override
            public void run() {
                String msg = "";
                try {
                    // With a null context this throws; the catch below logs it, msg stays empty
                    // and no error is shown.
                    PackageManager packageManager = context.getPackageManager();
                    if (packageManager == null) {
                        return;
                    }


                    PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                            PackageManager.GET_SERVICES | PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS);
                    if (packageInfo == null) {
                        return;
                    }

                    ServiceInfo[] services = packageInfo.services;
                    ActivityInfo[] activities = packageInfo.activities;
                    ActivityInfo[] receivers = packageInfo.receivers;
                    if (services != null && services.length > 0) {
                        for (ServiceInfo service : services) {
                            if (service == null) {
                                continue;
                            }

                            if ("com.qihoo.gamecenter.sdk.suspend.remote.QRemoteService".equals(service.name)) {
                                msg = "检测到com.qihoo.gamecenter.sdk.suspend.remote.QRemoteService！";
                                break;
                            }

                            if ("com.qihoo.gamecenter.sdk.suspend.local.QLocalService".equals(service.name)) {
                                msg = "检测到com.qihoo.gamecenter.sdk.suspend.local.QLocalService！";
                                break;
                            }
                        }
                    }

                    if (TextUtils.isEmpty(msg) && activities != null && activities.length > 0) {
                        for (ActivityInfo activity : activities) {
                            if (activity == null) {
                                continue;
                            }

                            if ("com.qihoo.gamecenter.sdk.suspend.personal.PersonalActivity".equals(activity.name)) {
                                msg = "检测到com.qihoo.gamecenter.sdk.suspend.personal.PersonalActivity！";
                                break;
                            }
                        }
                    }

                    if (TextUtils.isEmpty(msg) && receivers != null && receivers.length > 0) {
                        for (ActivityInfo receiver : receivers) {
                            if (receiver == null) {
                                continue;
                            }

                            if ("com.qihoo.gamecenter.sdk.suspend.local.QBootReceiver".equals(receiver.name)) {
                                msg = "检测到com.qihoo.gamecenter.sdk.suspend.local.QBootReceiver！";
                                break;
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    SdkLog.logError(TAG, "checkManifestCfg error!", e.getLocalizedMessage());
                }

                // The full list of component names is appended whichever one matched, then handed
                // to showConfigError on uiHandler, the thread that called checkManifestConfig.
                if (!TextUtils.isEmpty(msg)) {
                    msg = "SDK配置错误：" + msg + "\n需要去掉Manifest中如下组件的相关配置：" +
                            "\ncom.qihoo.gamecenter.sdk.suspend.remote.QRemoteService" +
                            "\ncom.qihoo.gamecenter.sdk.suspend.local.QLocalService" +
                            "\ncom.qihoo.gamecenter.sdk.suspend.personal.PersonalActivity" +
                            "\ncom.qihoo.gamecenter.sdk.suspend.local.QBootReceiver";
                    showConfigError(uiHandler, msg);
                }
            }
        })).start();
    }

    /**
     * 检测今天是否有吾空提醒，有的话弹出红点和livetip
     */
    protected void checkWukongRemind(Context context) {
        if (context == null) {
            return;
        }
        // Any failure while reading or writing the prefs is swallowed after printing its stack
        // trace.
        try {
            int remind = FloatPrefs.getWukongRemindOpen(context);
            boolean todayShowed = FloatPrefs.hasWukongRemind(context);
            SuspendLog.info(TAG, "checkWukongRemind remind=" + remind + ", todayShowed=" + todayShowed);

            // Fires only when the remind setting is above 0 and today's reminder has not been
            // shown. remind 1 with todayShowed false marks the red point and live tip for this app
            // and shows the float; remind 0 does nothing.
            if (remind > 0 && !todayShowed) {
                FloatPrefs.setRedPointShown(context, getAppPackageName(), true);
                FloatPrefs.setLiveShown(context, getAppPackageName(), true);
                showFloatFor(getAppPackageName());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
