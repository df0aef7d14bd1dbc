package com.qihoo.gamecenter.sdk.social.dispatch;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.content;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.find;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.idle;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.nextContainer;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.visibleTexts;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.waitUntil;
import static com.qihoo.gamecenter.sdk.login.LoginTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.qihoo.gamecenter.sdk.common.LoginStat;
import com.qihoo.gamecenter.sdk.common.utils.RealNamePrefs;
import com.qihoo.gamecenter.sdk.login.LoginTestSupport;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.pay.PayTestSupport;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.ws.gc.sdk.one.SpineTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import stubserver.CoreRoutes;
import stubserver.LoginRoutes;
import stubserver.PassportRoutes;
import stubserver.StubServer;

/**
 * The dispatcher's and the container's rules, entered through Matrix as the game calls it: the
 * login gate, the duplicate-page guard, the float menu's items, and the work after a login.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialDispatcherTest {

    private final List<String> results = new ArrayList<String>();
    private Activity game;

    @Before
    public void setUp() throws Exception {
        SpineTestSupport.reset();
        game = ContainerTestSupport.game();
    }

    @After
    public void tearDown() {
        SpineTestSupport.tearDown();
    }

    private Intent fc(int functionCode) {
        Intent intent = new Intent(game, ContainerActivity.class);
        intent.putExtra("function_code", functionCode);
        intent.putExtra("screen_orientation", true);
        return intent;
    }

    /** Signs in through Matrix.execute(257) and the login screen, as the game does. */
    private String signInAs(String account, String password) throws Exception {
        List<String> login = new ArrayList<String>();
        Matrix.execute(game, fc(257), data -> login.add(data));
        signIn(nextContainer(), account, password);
        waitUntil(() -> !login.isEmpty());
        return login.get(0);
    }

    /** The container as the float menu starts it: the item's JSON in the extra "params". */
    private ContainerActivity openMenuItem(String itemParam) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("params", "{\"screen_orientation\":true,\"params\":" + itemParam + "}");
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().windowFocusChanged(true).get();
        idle();
        return activity;
    }

    @Test
    public void afterLoginTheActivationGateRunsTheBroadcastGoesAndThePrefetchStarts() throws Exception {
        PassportRoutes.addAccount("spine_act", "pw", null, null, "13500000001");
        LoginRoutes.addInviteCode("SPINE-CODE");
        final List<Intent> broadcasts = new ArrayList<Intent>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("action_login_finish"));

        Intent login = fc(257);
        login.putExtra("need_activation_code", true);
        Matrix.execute(game, login, data -> results.add(data));
        signIn(nextContainer(), "spine_act", "pw");

        ContainerActivity gate = nextContainer();
        assertEquals(270, gate.getIntent().getIntExtra("function_code", 0));
        waitUntil(() -> find(content(gate), EditText.class, "激活码") != null);
        assertTrue(results.isEmpty());
        find(content(gate), EditText.class, "激活码").setText("SPINE-CODE");
        find(content(gate), Button.class, "激活").performClick();
        waitUntil(() -> !results.isEmpty());

        assertEquals(0, new JSONObject(results.get(0)).getInt("errno"));
        waitUntil(() -> !broadcasts.isEmpty());
        assertTrue(broadcasts.get(0).getBooleanExtra("login_success", false));
        assertEquals(game.getPackageName(), broadcasts.get(0).getStringExtra("packagename"));
        // support's prefetch pulls the user config, and pay's keeps it
        waitUntil(() -> StubServer.last("/mobile/user_config_v3") != null && PayConfig.getCreditVerifyAmount() == 30000);
        assertNotNull("the post-login user config pull reached the server", StubServer.last("/mobile/user_config_v3"));
        assertEquals(30000, PayConfig.getCreditVerifyAmount());
    }

    @Test
    public void codesThatNeedALoginAnswerTheLoginErrorWithoutOne() throws Exception {
        Intent page = fc(2049);
        page.putExtra("page_url", "https://bbs.example/t/1");
        Matrix.invokeActivity(game, page, data -> results.add(data));
        ContainerActivity container = nextContainer();
        assertTrue(container.isFinishing());
        JSONObject error = new JSONObject(results.get(0));
        assertEquals(-100, error.getInt("error_code"));
        assertTrue(error.getString("error_msg").contains("尚未调用登录接口"));

        Matrix.execute(game, fc(2052), data -> results.add(data));
        assertEquals(-100, new JSONObject(results.get(1)).getInt("error_code"));
    }

    @Test
    public void theSamePageIsNotOpenedTwice() throws Exception {
        PassportRoutes.addAccount("spine_dup", "pw", null, null, "13500000002");
        signInAs("spine_dup", "pw");

        Intent first = fc(2049);
        first.putExtra("page_url", "https://bbs.example/t/1");
        Matrix.invokeActivity(game, first, null);
        ContainerActivity page = nextContainer();
        assertFalse(page.isFinishing());

        Intent same = fc(2049);
        same.putExtra("page_url", "HTTPS://BBS.EXAMPLE/T/1");
        Matrix.invokeActivity(game, same, null);
        assertTrue("the same page again closes", nextContainer().isFinishing());

        Intent other = fc(2049);
        other.putExtra("page_url", "https://bbs.example/t/2");
        Matrix.invokeActivity(game, other, null);
        assertFalse("another page opens", nextContainer().isFinishing());
    }

    @Test
    public void floatMenuItemsReachTheirHandlersThroughTheContainer() throws Exception {
        PassportRoutes.addAccount("spine_menu", "pw", "小菜单", null, "13500000003");
        signInAs("spine_menu", "pw");

        // 加速 (2068): the memory clean runs and the page closes
        ContainerActivity speedup = openMenuItem("{\"sms\":\"\",\"app_name\":\"\",\"url\":\"\",\"function_code\":2068}");
        assertTrue(speedup.isFinishing());

        // a forum/activity link (2049): its url is the page's
        ContainerActivity forum = openMenuItem("{\"function_code\":2049,\"url\":\"https://bbs.example/board\"}");
        assertFalse(forum.isFinishing());
        WebView web = findWeb(forum);
        assertNotNull(web);
        assertEquals("https://bbs.example/board", shadowOf(web).getLastLoadedUrl());

        // 福利 (2081): the personal centre shows the user
        ContainerActivity personal = openMenuItem("{\"function_code\":2081}");
        waitUntil(() -> visibleTexts(content(personal)).contains("小菜单"));
        assertTrue(visibleTexts(content(personal)).contains("小菜单"));

        // the wallet (1030): the account settings show the balance
        ContainerActivity wallet = openMenuItem("{\"function_code\":1030,\"url\":\"\",\"app_name\":\"\",\"sms\":\"\"}");
        waitUntil(() -> ContainerTestSupport.textStarting(ContainerTestSupport.root(wallet), "360币余额") != null);
        assertNotNull(ContainerTestSupport.textStarting(ContainerTestSupport.root(wallet), "360币余额"));
    }

    @Test
    public void payAsksForTheRealNameFirstWhenTheConfigSaysSo() throws Exception {
        PassportRoutes.Account account = PassportRoutes.addAccount("spine_smz", "pw", "实名", null, "13500000004");
        // the game's activity, as Matrix.setActivity keeps it at init
        LoginStat.setActivity(game);
        signInAs("spine_smz", "pw");
        LoginTestSupport.askRealNameOnceBeforePay();
        // the end of the login stores the server's status (0 at the stand-in)
        ContainerTestSupport.await(() -> RealNamePrefs.isFcmPending(game, account.qid));

        Matrix.invokeActivity(game, PayTestSupport.payIntent(1025, "1000"), data -> results.add(data));
        ContainerActivity payHost = nextContainer();
        ContainerActivity realName = nextContainer();
        assertEquals(260, realName.getIntent().getIntExtra("function_code", 0));
        assertEquals("pay_before", realName.getIntent().getStringExtra("real_name_from"));
        find(content(realName), EditText.class, "请输入真实姓名").setText("赵");
        find(content(realName), EditText.class, "请输入身份证号").setText("110101199001011234");
        find(content(realName), Button.class, "完成认证").performClick();
        assertTrue(visibleTexts(content(realName)).contains("请输入正确的姓名"));
        assertFalse(realName.isFinishing());
        find(content(realName), EditText.class, "请输入真实姓名").setText("赵六");
        find(content(realName), Button.class, "完成认证").performClick();

        ContainerActivity desk = nextContainer();
        assertTrue(desk.getIntent().getBooleanExtra("smzback", false));
        ContainerTestSupport.await(() -> ContainerTestSupport.text(ContainerTestSupport.root(desk), "收银台") != null);
        assertFalse(payHost.isFinishing());
        assertTrue(results.isEmpty());
        leave(desk);

        // asked once: the next pay goes straight to the desk
        Matrix.invokeActivity(game, PayTestSupport.payIntent(1025, "1000"), data -> results.add(data));
        assertDeskOpensAtOnce();

        // a user whose status at the server is 1 goes straight to the desk
        PassportRoutes.Account named = PassportRoutes.addAccount("spine_smz1", "pw", "已实名", null, "13500000005");
        CoreRoutes.setRealNameStatus(named.qid, "1");
        signInAs("spine_smz1", "pw");
        ContainerTestSupport.await(() -> !RealNamePrefs.isFcmPending(game, named.qid));
        Matrix.invokeActivity(game, PayTestSupport.payIntent(1025, "1000"), data -> results.add(data));
        assertDeskOpensAtOnce();
    }

    private static void assertDeskOpensAtOnce() {
        ContainerActivity desk = nextContainer();
        assertEquals(1025, desk.getIntent().getIntExtra("function_code", 0));
        ContainerTestSupport.await(() -> ContainerTestSupport.text(ContainerTestSupport.root(desk), "收银台") != null);
        leave(desk);
    }

    /** The user leaves the cash desk: Back, then 退出. */
    private static void leave(Activity desk) {
        desk.onBackPressed();
        idle();
        ContainerTestSupport.click(PayTestSupport.dialogRoot(), "退出");
        idle();
    }

    private static WebView findWeb(Activity activity) {
        return ContainerTestSupport.first(content(activity), WebView.class);
    }
}
