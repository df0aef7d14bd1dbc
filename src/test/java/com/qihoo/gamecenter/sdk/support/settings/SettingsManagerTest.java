package com.qihoo.gamecenter.sdk.support.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;
import com.qihoo.gamecenter.sdk.support.SupportTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.PassportRoutes;

/**
 * The login state the float menu reads (the session): a login leaves it, a logout clears it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsManagerTest {

    @Before
    public void setUp() throws Exception {
        SupportTestSupport.reset();
    }

    @Test
    public void loginKeepsTheSessionAndLogoutClearsIt() throws Exception {
        PassportRoutes.Account account = SupportTestSupport.signIn();
        SettingsManager settings = SettingsManager.getInstance(ContainerTestSupport.app());

        settings.syncLoginStatusToFloatWindow(true);
        assertEquals(account.qid, LoginSession.getUserId());
        assertEquals(account.username, LoginSession.getUserName());
        assertTrue(CurrentUser.isLoginFlag());

        settings.syncLoginStatusToFloatWindow(false);
        assertNull(LoginSession.getUserId());
        assertNull(LoginSession.getAccessToken());
        assertNull(CurrentUser.getQid());
        assertFalse(CurrentUser.isLoginFlag());
    }
}
