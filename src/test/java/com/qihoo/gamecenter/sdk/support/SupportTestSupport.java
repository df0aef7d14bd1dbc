package com.qihoo.gamecenter.sdk.support;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.setStatic;

import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.qihoo.gamecenter.sdk.common.ConfigWatcher;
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

import java.util.ArrayList;
import java.util.List;

import stubserver.PassportRoutes;
import stubserver.StubServer;
import stubserver.SupportRoutes;

/**
 * Shared by the support tests: clears the area's process singletons and the stand-in's state,
 * signs a user in through the login screen, builds the game's intent for a support page (portrait)
 * and finds the panels added to the window manager.
 */
public final class SupportTestSupport {

    private SupportTestSupport() {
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

    /** A new account signed in through the login screen (the session and its cookies are set). */
    public static PassportRoutes.Account signIn() throws Exception {
        return LoginTestSupport.signInNewAccount("sup", "pw123456", null);
    }

    /** The game's intent for a support page (portrait). */
    public static Intent intent(int functionCode) {
        Intent intent = ContainerTestSupport.intent(functionCode);
        intent.putExtra("screen_orientation", false);
        return intent;
    }

    /** The views the window manager holds now (panels and popups over the game). */
    public static List<View> windowViews() {
        return new ArrayList<View>(WindowManagerGlobal.getInstance().getWindowViews());
    }
}
