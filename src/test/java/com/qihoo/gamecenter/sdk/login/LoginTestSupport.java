package com.qihoo.gamecenter.sdk.login;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.app;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.content;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.find;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.setStatic;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.qihoo.gamecenter.sdk.common.LoginStat;
import com.qihoo.gamecenter.sdk.common.http.ConfigStoreFactory;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.login.agent.LoginLogic;
import com.qihoo.gamecenter.sdk.login.db.UserTokenDbHelper;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;
import com.qihoo.gamecenter.sdk.login.realname.PluginPrefs;
import com.qihoo.sdkplugging.biz.pluginconf.PluggingConfig;
import com.qihoo.sdkplugging.common.PluginNetWork;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingNameItem;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.LibsRoutes;
import stubserver.PassportRoutes;
import stubserver.StubServer;

/**
 * Shared by the login tests and by every test that needs a signed-in user: clears the statics that
 * outlive one test in the same sandbox (cached preferences and database, the login session, the
 * dispatchers' guards), and signs an account in through the login screen as a user would.
 */
public final class LoginTestSupport {

    private static int accounts = 0;

    private LoginTestSupport() {
    }

    /** Starts the server stand-in and clears what outlives a test (the session, caches, guards). */
    public static void reset() throws Exception {
        StubServer.start();
        ContainerTestSupport.reset();
        setStatic(PluginPrefs.class, "pluginPrefs", null);
        setStatic(PluginPrefs.class, "defaultPrefs", null);
        setStatic(UserTokenDbHelper.class, "instance", null);
        setStatic(ConfigStoreFactory.class, "instance", null);
        LoginLogic.setActiveListener(null);
        LoginSession.clear();
        LoginSession.setSupportOffline(false);
        LoginStat.setAppContext(app());
        // the cloud config as before any fetch (no real name asked before pay)
        setPluginConfig(new PluggingConfig());
    }

    /**
     * The plugin server's cloud config asks for the real name once before paying (smz code 1): the
     * stand-in serves it, and the SDK's config becomes what it fetches now (as at its start).
     */
    public static void askRealNameOnceBeforePay() throws Exception {
        LibsRoutes.setAuthenticationPay(1);
        PluggingConfig fetched = PluginNetWork.getPluginConfigInfomation(app(), new ArrayList<ApkPluggingNameItem>());
        LibsRoutes.setAuthenticationPay(0);
        setPluginConfig(fetched);
    }

    private static void setPluginConfig(PluggingConfig pluginConfig) throws Exception {
        Field config = ApkPluggingManager.class.getDeclaredField("mPluginConfig");
        config.setAccessible(true);
        config.set(ApkPluggingManager.getInstance(), pluginConfig);
    }

    /** Fills the login screen and taps 立即登录, as a user would. */
    public static void signIn(Activity screen, String account, String password) {
        find(content(screen), EditText.class, "用户名/手机号/邮箱").setText(account);
        find(content(screen), EditText.class, "密码").setText(password);
        find(content(screen), Button.class, "立即登录").performClick();
    }

    /**
     * Signs the account in through the login screen (257 through Matrix.invokeActivity, the
     * remembered account not tried first), as a user would; returns the callback's JSON. Afterwards
     * the account is remembered with its QT.
     */
    public static String signInThroughScreen(String account, String password) {
        return signInThroughScreen(ContainerTestSupport.intent(257), account, password);
    }

    /** As {@link #signInThroughScreen(String, String)}, with the game's own 257 intent (its options). */
    public static String signInThroughScreen(Intent login, String account, String password) {
        final List<String> results = new ArrayList<String>();
        login.putExtra("try_auto_login", false);
        signIn(ContainerTestSupport.open(login, data -> results.add(data)), account, password);
        ContainerTestSupport.waitUntil(() -> !results.isEmpty());
        return results.isEmpty() ? null : results.get(0);
    }

    /**
     * A new account of the stand-in (with a secure mobile), signed in through the login screen; returns
     * once the work that the login starts has stored the user's config.
     */
    public static PassportRoutes.Account signInNewAccount(String prefix, String password, String nick) throws Exception {
        String name = prefix + (++accounts) + "_" + System.nanoTime() % 100000;
        PassportRoutes.Account account = PassportRoutes.addAccount(name, password, nick, null,
                "1390000" + String.format("%04d", accounts % 10000));
        String result = signInThroughScreen(name, password);
        assertEquals("toast: " + ContainerTestSupport.lastToastText(), 0, new JSONObject(String.valueOf(result)).getInt("errno"));
        // the work after the login (SocialInitializer's prefetch) has stored the user's config
        ContainerTestSupport.await(() -> PreferenceUtils.getLong3(app(), "pay_pwd_limit", -1L) != -1L);
        return account;
    }
}
