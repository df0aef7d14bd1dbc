package com.qihoo.gamecenter.sdk.support.handlers;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.waitUntil;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.qihoo.gamecenter.sdk.common.ConfigWatcher;
import com.qihoo.gamecenter.sdk.common.LoginStat;
import com.qihoo.gamecenter.sdk.support.SupportTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The setup after a sign-in: the user config (its raw JSON to the caller), the quit config and
 * exit ad, message polling and the prefetchers (bulletin, notice, messages, server config with the
 * activity popup, tasks) all reach the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrefetchTaskTest {

    @Before
    public void setUp() throws Exception {
        SupportTestSupport.reset();
        SupportTestSupport.signIn();
        Activity game = ContainerTestSupport.game();
        LoginStat.setActivity(game);
    }

    @After
    public void tearDown() {
        ConfigWatcher.getInstance().notifyChanged();
    }

    @Test
    public void everyPartOfThePostLoginSetupRuns() throws Exception {
        StubServer.clearRequests();
        List<String> results = new ArrayList<String>();
        new PrefetchTask().run(ContainerTestSupport.app(), new Intent(), results::add);

        final String[] paths = { "/mobile/user_config_v3", "/9/popup/onexit", "/msdk/getexit/", "/msg/get_latest.json",
                "/msdk/getbulletin/", "/mobile/get_app_notice.json", "/msg/get_list.json", "/msdk/getinit/",
                "/msdk/gettask/", "/msdk/gethd/" };
        waitUntil(() -> {
            for (String path : paths) {
                if (StubServer.last(path) == null) {
                    return false;
                }
            }
            return !results.isEmpty();
        });
        for (String path : paths) {
            assertNotNull(path, StubServer.last(path));
        }
        assertTrue(new JSONObject(results.get(0)).has("module_config"));
    }
}
