package com.qihoo.gamecenter.sdk.support.config;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.support.SupportTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import stubserver.PassportRoutes;
import stubserver.StubServer;
import stubserver.SupportRoutes;

/**
 * The user config pull (user_config_v3): the switches the message, memory-clear and pay code read
 * are stored, and the caller gets the raw config.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SupportConfigTest {

    @Before
    public void setUp() throws Exception {
        SupportTestSupport.reset();
    }

    @Test
    public void userSwitchesAreStored() throws Exception {
        PassportRoutes.Account account = SupportTestSupport.signIn();
        SupportRoutes.setUserSwitch("message", false);
        SupportRoutes.setUserSwitch("memory_clear", false);
        Context app = ContainerTestSupport.app();
        List<String> results = new ArrayList<String>();

        SupportConfig.prefetch(app, account.qid, true, results::add);
        waitUntil(() -> !results.isEmpty());

        JSONObject config = new JSONObject(results.get(0));
        assertEquals(30000, config.getInt("credit_verify_amount"));
        assertFalse(SupportConfig.hasShowMessage(app));
        assertFalse(SupportConfig.hasShowMemoryClear(app));
        assertTrue(SupportConfig.hasShowService(app));
        assertEquals(60000, SupportConfig.getMessageMinInterval(app));
        assertEquals(120000, SupportConfig.getMessageMaxInterval(app));
        assertTrue(PreferenceUtils.getBoolean(app, "pay_pwd_limit_switch", false));
        assertEquals(30000L, PreferenceUtils.getLong2(app, "pay_pwd_limit"));
        // the request carried the session and was signed (the stand-in checks both)
        assertTrue(StubServer.last("/mobile/user_config_v3").params.containsKey("k"));
    }

    @Test
    public void noUserNoRequest() throws Exception {
        List<String> results = new ArrayList<String>();
        SupportConfig.prefetch(ContainerTestSupport.app(), "", true, results::add);
        Thread.sleep(300);
        ContainerTestSupport.idle();
        assertTrue(results.isEmpty());
        assertEquals(null, StubServer.last("/mobile/user_config_v3"));
    }
}
