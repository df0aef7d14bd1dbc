package com.qihoo.gamecenter.sdk.common.domain;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DomainHostManagerTest {

    private static final String PREFS = "qihoo_hosts_cfg";
    private static final long DAY = 86400000L;

    private Context context;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.clearRequests();
        context = RuntimeEnvironment.getApplication();
        setStatic(DomainHostManager.class, "instance", null);
    }

    @Test
    public void theBuiltInTableMarksALocalAnswerAsHijacked() {
        DomainHostManager manager = DomainHostManager.getInstance(context);
        // stubs/hosts answers 127.0.0.1, which the built-in table does not list.
        assertTrue(manager.isHijacked("https://pay.games.example/mobile/misc_config.json"));
        assertTrue(Arrays.asList("203.0.113.8", "203.0.113.9").contains(manager.getHostIp("https://pay.games.example/x")));
        // Hosts the table doesn't know are never hijacked and have no address.
        assertFalse(manager.isHijacked("http://gamesdk.example/x"));
        assertNull(manager.getHostIp("http://gamesdk.example/x"));
        assertFalse(manager.isHijacked("not a url"));
    }

    @Test
    public void aDueUpdateFetchesAndStoresTheServersTable() throws Exception {
        PreferenceUtils.putLongInFile(context, "host_cfg_update_ts", System.currentTimeMillis() - 2 * DAY, PREFS);
        DomainHostManager manager = DomainHostManager.getInstance(context);
        manager.updateHosts();
        long end = System.currentTimeMillis() + 30000;
        while (context.getSharedPreferences(PREFS, 0).getString("host_cfg", "").isEmpty()) {
            ShadowLooper.idleMainLooper();
            assertTrue("table stored", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        StubServer.Request sent = StubServer.last("/mobile/misc_config.json");
        assertNotNull(sent);
        assertEquals("YOUR_APP_KEY", sent.param("app_key"));
        // The stored table is encrypted, and now holds the stand-in's address for the host.
        assertFalse(context.getSharedPreferences(PREFS, 0).getString("host_cfg", "").contains("pay.games.example"));
        assertEquals("127.0.0.1", manager.getHostIp("https://pay.games.example/x"));
        assertFalse(manager.isHijacked("https://pay.games.example/x"));
        assertTrue(context.getSharedPreferences(PREFS, 0).getLong("host_cfg_update_ts", 0)
                > System.currentTimeMillis() - DAY);
    }

    @Test
    public void anUpdateWithinADayOfTheLastSendsNothing() throws Exception {
        PreferenceUtils.putLongInFile(context, "host_cfg_update_ts", System.currentTimeMillis() - DAY / 2, PREFS);
        DomainHostManager.getInstance(context).updateHosts();
        // A first start picks a time within the last day, so it is not due either.
        context.getSharedPreferences(PREFS, 0).edit().clear().commit();
        DomainHostManager.getInstance(context).updateHosts();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertNull(StubServer.last("/mobile/misc_config.json"));
        assertTrue(context.getSharedPreferences(PREFS, 0).getLong("host_cfg_update_ts", 0) > 0);
    }
}
