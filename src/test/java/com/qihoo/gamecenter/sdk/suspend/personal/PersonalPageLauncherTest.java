package com.qihoo.gamecenter.sdk.suspend.personal;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.app;
import static com.qihoo.gamecenter.sdk.suspend.SuspendTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.qihoo.gamecenter.sdk.common.analytics.EventNames;
import com.qihoo.gamecenter.sdk.login.LoginTestSupport;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;
import com.qihoo.gamecenter.sdk.suspend.SuspendTestSupport;
import com.qihoo.sdk.report.StatsTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import stubserver.PassportRoutes;
import stubserver.StubServer;
import stubserver.SuspendRoutes;

/**
 * The personal centre (function code 2081, opened through Matrix) in the SDK's container: the user,
 * the service modules and the benefits from /user/profileex; a module, benefit or 切换账号 opens its
 * page through the container.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalPageLauncherTest {

    private static final String CONTAINER = "com.qihoo.gamecenter.sdk.activity.ContainerActivity";

    @Before
    public void setUp() throws Exception {
        SuspendTestSupport.reset();
        StubServer.clearRequests();
    }

    @Test
    public void aSignedInUserSeesTheProfileModulesAndBenefits() throws Exception {
        SuspendRoutes.addBenefit("b1", "新手礼包", "登录即领元宝", "http://play.example/gift.html");
        LoginTestSupport.signInNewAccount("float", "pw123456", "浮窗玩家");
        ContainerActivity page = open();

        ContainerTestSupport.waitUntil(() -> texts(page).contains("浮窗玩家"));
        List<String> texts = texts(page);
        assertTrue(texts.toString(), texts.contains("钱包"));
        assertTrue(texts.contains("贴心客服"));
        assertTrue(texts.contains("游戏论坛"));
        assertTrue(texts.contains("新手礼包"));
        assertTrue(texts.contains("登录即领元宝"));
        StubServer.Request request = StubServer.last("/10/user/profileex");
        assertEquals("210", request.param("vf"));
        assertEquals(app().getPackageName(), request.param("pname"));
        assertEquals("100000", request.param("appid"));

        row(page, "游戏论坛").performClick();
        Intent forum = nextStarted(page);
        assertEquals(CONTAINER, forum.getComponent().getClassName());
        assertEquals(2049, forum.getIntExtra("function_code", 0));
        assertEquals(SuspendRoutes.bbsUrl("100000"), forum.getStringExtra("page_url"));

        row(page, "钱包").performClick();
        assertEquals(1030, nextStarted(page).getIntExtra("function_code", 0));

        row(page, "新手礼包").performClick();
        Intent benefit = nextStarted(page);
        assertEquals(2049, benefit.getIntExtra("function_code", 0));
        assertEquals("http://play.example/gift.html", benefit.getStringExtra("page_url"));

        // the cloud config's personal_switch_account is on by default: 切换账号 starts 258
        row(page, "切换账号").performClick();
        Intent switchAccount = nextStarted(page);
        assertEquals(CONTAINER, switchAccount.getComponent().getClassName());
        assertEquals(258, switchAccount.getIntExtra("function_code", 0));
        assertNotNull(StatsTestSupport.uploadedEvent(page, EventNames.LOGIN_SWITCH_ACCOUNT_PERSONAL_SHOW));
        assertNotNull(StatsTestSupport.uploadedEvent(page, EventNames.LOGIN_SWITCH_ACCOUNT_PERSONAL_CLICK));
    }

    @Test
    public void withoutLoginThePageAsksForLoginThenLoads() throws Exception {
        ContainerActivity page = open();

        assertTrue(texts(page).contains("登录后享受更多私人定制的服务"));
        assertNull(StubServer.last("/10/user/profileex"));

        ContainerTestSupport.find(ContainerTestSupport.content(page), Button.class, "登录").performClick();
        Intent login = nextStarted(page);
        assertEquals(CONTAINER, login.getComponent().getClassName());
        assertEquals(257, login.getIntExtra("function_code", 0));

        // the user signs in on the login screen that the container shows
        String name = "float_login" + System.nanoTime();
        PassportRoutes.addAccount(name, "pw123456", "浮窗玩家", null, "13900000001");
        LoginTestSupport.signIn(ContainerTestSupport.create(login).get(), name, "pw123456");
        ContainerTestSupport.waitUntil(() -> texts(page).contains("浮窗玩家"));
        assertNotNull(StubServer.last("/10/user/profileex"));
        assertTrue(texts(page).contains("游戏论坛"));
    }

    @Test
    public void theServersRefusalIsShown() throws Exception {
        // a token without the account's cookies: the server does not know the user
        LoginSession.saveQid(app(), "2099999999");
        LoginSession.saveAccessToken("no-such-token");
        ContainerActivity page = open();

        ContainerTestSupport.waitUntil(() -> texts(page).contains("请重新登录"));
        assertTrue(texts(page).contains("尚未获取用户信息"));
        assertNull(ContainerTestSupport.find(ContainerTestSupport.content(page), TextView.class, "钱包"));
    }

    private static ContainerActivity open() {
        Intent intent = new Intent();
        intent.putExtra("function_code", 2081);
        intent.putExtra("pkg_name", app().getPackageName());
        return ContainerTestSupport.open(intent, null);
    }

    private static List<String> texts(ContainerActivity page) {
        return ContainerTestSupport.visibleTexts(ContainerTestSupport.content(page));
    }

    private static View row(ContainerActivity page, String text) {
        View label = ContainerTestSupport.find(ContainerTestSupport.content(page), TextView.class, text);
        View row = label;
        while (row != null && !row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        return row;
    }
}
