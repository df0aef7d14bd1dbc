package com.qihoo.gamecenter.sdk.login.logic;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.app;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.setStatic;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.gamecenter.sdk.login.LoginTestSupport;
import com.qihoo.gamecenter.sdk.login.realname.LoginStatUtils;
import com.qihoo.gamecenter.sdk.login.realname.PluginPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.LoginRoutes;
import stubserver.StubServer;

/**
 * Login statistics, the server-pushed login settings and the app store's minimum version.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginStatsAndConfigTest {

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.reset();
        StubServer.clearRequests();
    }

    @Test
    public void loginPageStatIsSentOnceThenFlagged() throws Exception {
        LoginStatSender sender = new LoginStatSender(app(), new Intent());
        sender.sendStat(LoginStatSender.StatPageType.PAGE_TYPE_2);
        waitUntil(() -> "true".equals(PluginPrefs.getDefaultString(app(), "login_stat_sended")));

        StubServer.Request stat = StubServer.last("/system/login");
        assertEquals("2", stat.param("pagetype"));
        assertEquals("true", PluginPrefs.getDefaultString(app(), "login_stat_sended"));

        StubServer.clearRequests();
        sender.sendStat(LoginStatSender.StatPageType.PAGE_TYPE_2);
        Thread.sleep(300);
        assertNull(StubServer.last("/system/login"));
    }

    @Test
    public void apiErrorAndTimeCostStatsReachTheStatsServer() throws Exception {
        LoginStatUtils.sendApiErrorStat(app(), "5009", "http://login.example/intf.php?method=UserIntf.login", "{\"errno\":5009}", true);
        LoginStatUtils.sendTimeCostStat(app(), "login", 1234L);
        waitUntil(() -> StubServer.last("/gamecenter/failedreport") != null && StubServer.last("/gamecenter/timestat") != null);

        StubServer.Request error = StubServer.last("/gamecenter/failedreport");
        assertEquals("5009", error.param("errcode"));
        assertEquals("{\"errno\":5009}", error.param("content"));
        assertEquals("http://login.example/intf.php", error.param("api"));
        StubServer.Request cost = StubServer.last("/gamecenter/timestat");
        assertEquals("1234", cost.param("timecost"));
        assertEquals("login", cost.param("api"));
    }

    @Test
    public void settingsReadBackWhatTheInitConfigStored() {
        // What ServerInitParser.parseInitResponse stores from the init config.
        LoginLogicConfigHelper.setLoginSuccessTips(app(), "/*user*/，又见面了！");
        LoginLogicConfigHelper.setQiKuLoginUrl(app(), "http://passport.handset.example/update/game.html");
        LoginLogicConfigHelper.setOneKeyLoginOff(app(), false);
        LoginLogicConfigHelper.setQuickRegisterRandomAccountSim(app(), true);
        LoginLogicConfigHelper.setQuickRegisterRandomAccountNoSim(app(), false);
        LoginLogicConfigHelper.setUplineNumber(app(), "10690000123");

        assertEquals("player，又见面了！", LoginLogicConfigHelper.getLoginSuccessTipsForUser(app(), "player"));
        assertEquals("http://passport.handset.example/update/game.html", LoginLogicConfigHelper.getQiKuLoginUrl(app()));
        assertFalse(LoginLogicConfigHelper.isOneKeyLoginEnabled(app()));
        assertTrue(LoginLogicConfigHelper.isQuickRegisterRandomAccount(app(), true));
        assertFalse(LoginLogicConfigHelper.isQuickRegisterRandomAccount(app(), false));
        assertEquals("10690000123", LoginLogicConfigHelper.getUplineNumber(app(), "0"));
    }

    @Test
    public void defaultsApplyBeforeAnyInitConfig() {
        assertEquals("player，欢迎回来！", LoginLogicConfigHelper.getLoginSuccessTipsForUser(app(), "player"));
        assertEquals("http://login.example/update/game.html", LoginLogicConfigHelper.getQiKuLoginUrl(app()));
        assertTrue(LoginLogicConfigHelper.isOneKeyLoginEnabled(app()));
    }

    @Test
    public void appStoreMinimumVersionIsFetchedOnWifiAndStored() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        setStatic(AppStoreMinVerUpdater.class, "instance", null);

        AppStoreMinVerUpdater.getInstance(app()).checkUpdate();
        // the version is stored first, its time after it: wait for both
        waitUntil(() -> PluginPrefs.getDefaultInt(app(), "appstore_service_min_ver") != 0
                && !PluginPrefs.getDefaultString(app(), "appstore_service_min_ver_ts").isEmpty());

        assertEquals(LoginRoutes.APPSTORE_MIN_VERSION, PluginPrefs.getDefaultInt(app(), "appstore_service_min_ver"));
        assertNotNull(StubServer.last("/html/gamecenter/zssdkver.json").param("time"));
        assertFalse(PluginPrefs.getDefaultString(app(), "appstore_service_min_ver_ts").isEmpty());
    }
}
