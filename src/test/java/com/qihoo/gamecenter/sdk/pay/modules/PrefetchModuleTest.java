package com.qihoo.gamecenter.sdk.pay.modules;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.app;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.await;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.game;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.pay.PayTestSupport;
import com.qihoo.gamecenter.sdk.pay.card.BoundCardInfo;
import com.qihoo.gamecenter.sdk.pay.config.CreditConfig;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.social.bootstrap.PayDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import stubserver.PassportRoutes;
import stubserver.StubServer;

/**
 * The pay prefetch after login (PayDispatcher.dispatch, as SocialInitializer runs it with the
 * plugin pay): the card state is reset and the user's pay config lands in PayConfig and the prefs.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefetchModuleTest {

    private PassportRoutes.Account payer;

    @Before
    public void setUp() throws Exception {
        payer = PayTestSupport.signIn();
    }

    @Test
    public void thePrefetchLoadsTheUsersPayConfig() throws Exception {
        // stale values (the sign-in's own prefetch has run) that this prefetch must replace
        CreditConfig.setBindQuerySucc(true);
        CreditConfig.setCards(Collections.singletonList(new BoundCardInfo()));
        PayConfig.setCreditVerifyAmount(20000);
        PreferenceUtils.putInt(app(), "pay_pwd_switch", 2);
        PayDispatcher.dispatch(app(), new Intent());
        assertFalse(CreditConfig.getBindQuerySucc());
        await(() -> StubServer.last("/mobile/user_config_v3") != null && PayConfig.getCreditVerifyAmount() == 30000);
        assertEquals(0, CreditConfig.getCards().size());
        assertEquals(1, PayConfig.getMobilePwdLimit() ? 1 : 0);
        assertEquals(0, PreferenceUtils.getInt2(app(), "pay_pwd_switch"));
    }

    @Test
    public void theDispatchersContextSideRunsThePrefetchToo() throws Exception {
        StubServer.clearRequests();
        // the game's non-UI pay call: Matrix.execute hands it to the pay dispatcher's context side
        Matrix.execute(game(), intent(1025), null);
        await(() -> StubServer.last("/mobile/user_config_v3") != null);
        assertNotNull(StubServer.last("/mobile/user_config_v3"));
    }
}
