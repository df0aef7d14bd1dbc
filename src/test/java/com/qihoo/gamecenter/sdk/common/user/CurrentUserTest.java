package com.qihoo.gamecenter.sdk.common.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.utils.DesCrypto;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.jni.QHSdkJNI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CurrentUserTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        CurrentUser.clear();
        CurrentUser.clearCookie();
        CurrentUser.setLoginType(0);
    }

    @Test
    public void sessionKeepsCookiesQidTokenAndNamesInTheEncryptedStore() {
        PluginUser.saveCookies(new String[] {"Q=u%3Dgamer; path=/; domain=.example", "T=s%3Dabc%26t%3D1; path=/", "other=1"});
        PluginUser.saveQid("2000000001");
        PluginUser.saveAccessToken("token-1");
        PluginUser.saveUsername("gamer");
        PluginUser.saveNickname("小明");

        assertEquals("Q=u%3Dgamer;T=s%3Dabc%26t%3D1;", PluginUserProxy.getCookie());
        assertArrayEquals(new String[] {"Q=u%3Dgamer", "T=s%3Dabc%26t%3D1"}, PluginUserProxy.getCookieArray());
        assertEquals("2000000001", PluginUserProxy.getQid());
        assertEquals("token-1", PluginUserProxy.getAccessToken());
        assertEquals("gamer", PluginUser.getUsername());
        assertEquals("小明", PluginUser.getNickname());
        assertEquals("u%3Dgamer", CurrentUser.getCookieValue("Q"));
        assertTrue(CurrentUser.hasQAndTCookie());
        assertTrue(PluginUserProxy.isLoggedIn());

        // The cookies sit in the native data store, encrypted with the key the SDK's start derived
        // from the app's seed (Matrix.initInApplication -> CurrentUser.init).
        String stored = QHSdkJNI.getData_So();
        assertFalse(stored.contains("gamer"));
        String key = "v7" + FileUtils.readSeed(context).substring(0, 6);
        assertEquals("Q=u%3Dgamer;T=s%3Dabc%26t%3D1;", DesCrypto.decryptBase64(stored, key));
        assertNotEquals("Q=u%3Dgamer;T=s%3Dabc%26t%3D1;", DesCrypto.decryptBase64(stored, "[jb1f%v7"));

        PluginUser.logout(context);
        assertFalse(PluginUserProxy.isLoggedIn());
        assertNull(PluginUserProxy.getQid());
        assertNull(CurrentUser.getCookieValue("Q"));
    }

    @Test
    public void onlyQAndTCookiesAreKeptAndOthersLeaveTheOldOnes() {
        assertTrue(CurrentUser.saveCookie("Q=1;T=2"));
        assertFalse(CurrentUser.saveCookies(new String[] {"sid=9; path=/", ""}));
        assertFalse(CurrentUser.saveCookie("Q=3"));
        assertEquals("Q=1;T=2;", CurrentUser.getCookie());
        assertNull(CurrentUser.getCookieValue("sid"));

        PluginUser.saveCookieString("T=5;Q=6;");
        assertEquals("T=5;Q=6;", CurrentUser.getCookie());
    }

    @Test
    public void phoneIsStoredWithoutCountryCodeAndDrivesThePhoneAccount() {
        CurrentUser.setLoginType(2);
        CurrentUser.setUserPhone("+8613800138000");
        assertEquals("13800138000", CurrentUser.getUserPhone());
        assertTrue(CurrentUser.isPhoneChecked());
        assertEquals("13800138000", CurrentUser.getCurrentAccount());
        assertEquals("13800138000", CurrentUser.getDisplayName());

        CurrentUser.setUserPhone(null);
        assertNull(CurrentUser.getCurrentAccount());
        CurrentUser.setUserName("360U123");
        CurrentUser.setUserMail("a@mail.example");
        assertFalse(CurrentUser.hasUserName());
        assertEquals("a@mail.example", CurrentUser.getDisplayName());
    }

    @Test
    public void sessionTravelsAsJson() {
        CurrentUser.saveCookie("Q=7;T=8;");
        CurrentUser.setQid("42");
        CurrentUser.setUserName("gamer");
        CurrentUser.setNickname("昵称");
        String json = CurrentUser.toJsonString();

        CurrentUser.clear();
        CurrentUser.clearCookie();
        CurrentUser.refreshFromJson(json);

        assertEquals("42", CurrentUser.getQid());
        assertEquals("gamer", CurrentUser.getUserName());
        assertEquals("昵称", CurrentUser.getNickname());
        assertEquals("Q=7;T=8;", CurrentUser.getCookie());
    }
}
