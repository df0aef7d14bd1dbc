package com.qihoo.gamecenter.sdk.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.qihoo.gamecenter.sdk.common.ActionHandler;
import com.qihoo.gamecenter.sdk.common.CallbackChecker;
import com.qihoo.gamecenter.sdk.common.ConfigWatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LoginStat;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.login.LoginTestSupport;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinPrefetcher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.ConfigPrefetcher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.MessagePrefetcher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.NoticePrefetcher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.TaskPrefetcher;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.login.WxLoginer;
import com.qihoo.gamecenter.sdk.support.message.SystemMessageManager;
import com.qihoo.gamecenter.sdk.support.notice.NoticeManager;
import com.qihoo.gamecenter.sdk.support.planning.PlanningManager;
import com.qihoo.gamecenter.sdk.support.settings.SettingsManager;
import com.qihoo.gamecenter.sdk.support.share3rd.QQSharer;
import com.qihoo.gamecenter.sdk.support.share3rd.WeixinSharer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.PassportRoutes;
import stubserver.StubServer;
import stubserver.SupportRoutes;

/**
 * Shared by the support tests: clears the area's process singletons and the stand-in's state,
 * signs a user in through the login screen, opens the container with the handler the dispatcher
 * would pick, and finds the panels added to the window manager.
 */
public final class SupportTestSupport {

    private static int accounts = 0;

    private SupportTestSupport() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void reset() throws Exception {
        StubServer.start();
        // the long-lived parts stop as when the SDK is destroyed
        ConfigWatcher.getInstance().notifyChanged();
        SupportRoutes.reset();
        LoginTestSupport.reset();
        LoginStat.setActivity(null);
        // the default preference store is cached with the previous test's application
        setStatic(PreferenceUtils.class, "prefsHelper", null);
        for (Class<?> cls : new Class<?>[] { SystemMessageManager.class, PlanningManager.class, NoticeManager.class,
                SettingsManager.class, BulletinPrefetcher.class, NoticePrefetcher.class, MessagePrefetcher.class,
                TaskPrefetcher.class, ConfigPrefetcher.class, QQSharer.class }) {
            setStatic(cls, "instance", null);
        }
        setStatic(SystemMessageManager.class, "prefs", null);
        setStatic(SystemMessageManager.class, "serviceMessagePending", false);
        setStatic(WeixinSharer.class, "current", null);
        setStatic(WxLoginer.class, "currentLogin", null);
        setStatic(WxLoginer.class, "isWeixinChecked", false);
        setStatic(WxLoginer.class, "isWeixinOk", false);
        setStatic(SupportConfig.class, "adType", "default");
        for (String name : new String[] { "cacheDir", "quitPicUrl", "newsCacheDir" }) {
            setStatic(SupportConfig.class, name, "");
        }
        for (String name : new String[] { "quitUrl", "adUrl", "quitImageUrls", "quitCode", "requestMessage",
                "quitTitle", "quitSubTitle", "quitDesc", "newsItems", "currentQuitInfo" }) {
            setStatic(SupportConfig.class, name, null);
        }
        setStatic(SupportConfig.class, "adsLoaded", false);
    }

    public static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A new account signed in through the login screen (the session and its cookies are set). */
    public static PassportRoutes.Account signIn() throws Exception {
        String name = "sup" + (++accounts) + "_" + System.nanoTime() % 1000;
        PassportRoutes.Account account = PassportRoutes.addAccount(name, "pw123456", null, null, "1390000" + String.format("%04d", accounts));
        String result = LoginTestSupport.signInThroughScreen(name, "pw123456");
        assertEquals("toast: " + LoginTestSupport.lastToastText(), 0, new JSONObject(String.valueOf(result)).getInt("errno"));
        return account;
    }

    /** The container's intent for a function code, with a callback under callback_id. */
    public static Intent hostIntent(int functionCode, IDispatcherCallback callback) {
        Intent intent = new Intent(app(), SupportHostActivity.class);
        intent.putExtra("function_code", functionCode);
        intent.putExtra("screen_orientation", false);
        if (callback != null) {
            intent.putExtra("callback_id", CallbackChecker.addCallback(callback));
        }
        return intent;
    }

    public static ActivityController<SupportHostActivity> open(ActionHandler.ActivityHandler handler, Intent intent) {
        SupportHostActivity.nextHandler = handler;
        ActivityController<SupportHostActivity> controller = Robolectric.buildActivity(SupportHostActivity.class, intent).setup();
        LoginTestSupport.idle();
        return controller;
    }

    /** The views the window manager holds now (panels and popups over the game). */
    public static List<View> windowViews() {
        return new ArrayList<View>(WindowManagerGlobal.getInstance().getWindowViews());
    }

    public static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
