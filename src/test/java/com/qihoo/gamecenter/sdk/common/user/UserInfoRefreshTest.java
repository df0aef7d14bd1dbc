package com.qihoo.gamecenter.sdk.common.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.account.PassportUrlBuilder;
import com.qihoo.gamecenter.sdk.common.utils.DesCrypto;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.PassportRoutes;
import stubserver.StubServer;

/**
 * UserInfoTask and SecurityInfoTask (through CurrentUser.doGetUserInfo / doGetUserPhone) refresh the
 * user's name, mail and phone from the passport stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoRefreshTest {

    private Context context;
    private PassportRoutes.Account account;

    /** Records the outcome of one refresh. */
    static class Outcome implements CurrentUser.UserInfoCallback, CurrentUser.CookieCallback {
        volatile String state;
        JSONObject info;
        String cookies;

        @Override
        public void onFailure() {
            state = "failure";
        }

        @Override
        public void onSuccess(JSONObject result) {
            info = result;
            state = "success";
        }

        @Override
        public void onSuccess(String cookies) {
            this.cookies = cookies;
            state = "success";
        }
    }

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.clearRequests();
        context = RuntimeEnvironment.getApplication();
        CurrentUser.clear();
        CurrentUser.clearCookie();
        CurrentUser.resetUserInfoRetry();
        CurrentUser.resetPhoneRetry();
        account = PassportRoutes.addAccount("gamer" + System.nanoTime(), "secret", "小明", "gamer@mail.example",
                "+8613800138000");
    }

    private void signIn(PassportRoutes.Account who) {
        PluginUser.saveCookies(new String[] {"Q=" + who.q + "; path=/", "T=" + who.t + "; path=/"});
        PluginUser.saveQid(who.qid);
    }

    private static void waitFor(Outcome outcome) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (outcome.state == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("no answer", outcome.state);
    }

    private static Map<String, String> passportCall(StubServer.Request request) {
        String plain = DesCrypto.decryptBase64(request.param("parad"), PassportUrlBuilder.getSignKey());
        Map<String, String> params = new LinkedHashMap<String, String>();
        StubServer.parseForm(plain, params);
        return params;
    }

    @Test
    public void userInfoAndSecurityInfoRefreshNameMailAndPhone() throws Exception {
        signIn(account);

        Outcome info = new Outcome();
        CurrentUser.doGetUserInfo(context, info);
        waitFor(info);
        assertEquals("success", info.state);
        assertEquals(account.username, CurrentUser.getUserName());
        assertEquals("gamer@mail.example", CurrentUser.getUserMail());
        assertEquals("小明", CurrentUser.getNickname());
        StubServer.Request request = StubServer.last("/api.php");
        assertEquals("CommonAccount.getUserInfo", passportCall(request).get("method"));
        assertTrue(request.header("Cookie").contains("Q=" + account.q));

        Outcome phone = new Outcome();
        CurrentUser.doGetUserPhone(context, CurrentUser.getCookie(), phone);
        waitFor(phone);
        assertEquals("success", phone.state);
        assertEquals(CurrentUser.getCookie(), phone.cookies);
        assertEquals("13800138000", CurrentUser.getUserPhone());
        assertTrue(CurrentUser.isPhoneChecked());
        Map<String, String> call = passportCall(StubServer.last("/api.php"));
        assertEquals("CommonAccount.getSecurityInfo", call.get("method"));
        assertEquals(account.qid, call.get("qid"));
    }

    @Test
    public void rejectedSessionRetriesOnceThenFailsAndKeepsTheUser() throws Exception {
        PassportRoutes.Account other = PassportRoutes.addAccount("other" + System.nanoTime(), "pw", "别人", "o@mail.example", "13900000000");
        signIn(account);
        // The server doesn't know this Q/T pair: it answers errno 5010.
        PluginUser.saveCookies(new String[] {"Q=" + account.q, "T=" + other.t});
        CurrentUser.setUserName("keep");

        Outcome info = new Outcome();
        CurrentUser.doGetUserInfo(context, info);
        waitFor(info);
        assertEquals("failure", info.state);
        assertEquals("keep", CurrentUser.getUserName());

        Outcome phone = new Outcome();
        CurrentUser.doGetUserPhone(context, CurrentUser.getCookie(), phone);
        waitFor(phone);
        assertEquals("failure", phone.state);
        assertNull(CurrentUser.getUserPhone());

        int passportCalls = 0;
        for (StubServer.Request request : StubServer.requests()) {
            if (request.path.equals("/api.php")) {
                passportCalls++;
            }
        }
        assertEquals(4, passportCalls);
    }
}
