package com.qihoo.gamecenter.sdk.suspend.floatmenu;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.app;
import static com.qihoo.gamecenter.sdk.suspend.SuspendTestSupport.icon;
import static com.qihoo.gamecenter.sdk.suspend.SuspendTestSupport.startGame;
import static com.qihoo.gamecenter.sdk.suspend.SuspendTestSupport.tapIcon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.pellalix.unity.NirvanaPlayerActivity;
import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.qihoo.gamecenter.sdk.suspend.SuspendTestSupport;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatIconController;
import com.qihoo.gamecenter.sdk.suspend.prefs.FloatPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

import stubserver.StubServer;
import stubserver.SuspendRoutes;

/**
 * The float over the game's activity: started by onActivityCreate (as Matrix.setActivity calls it),
 * its menu from the server's config or the local items, its position, the forum address prefetch,
 * the manifest check and the refresh after login.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatWindowManagerTest {

    @Rule
    public final TestRule floatState = SuspendTestSupport.floatState();

    @Test
    public void theIconShowsOverTheGameAndOpensTheLocalItems() throws Exception {
        NirvanaPlayerActivity game = startGame();

        StubServer.Request request = StubServer.last("/10/popup/floatconf");
        assertNotNull(request);
        assertEquals("100000", request.param("appid"));
        View icon = icon(game);
        assertNotNull(icon);
        assertTrue(icon.isShown());
        assertFalse(ContainerTestSupport.visibleTexts(ContainerTestSupport.content(game)).contains("加速"));

        tapIcon(game);
        List<String> texts = ContainerTestSupport.visibleTexts(ContainerTestSupport.content(game));
        int speedup = texts.indexOf("加速");
        assertTrue(texts.toString(), speedup >= 0);
        assertEquals("福利", texts.get(speedup + 1));
        assertEquals("活动", texts.get(speedup + 2));

        tapIcon(game);
        assertFalse(ContainerTestSupport.visibleTexts(ContainerTestSupport.content(game)).contains("加速"));
    }

    @Test
    public void theServersGatesMakeTheMenu() throws Exception {
        SuspendRoutes.addGate("float_wallet", "钱包", "");
        SuspendRoutes.addGate("float_activity", "活动专区", "http://play.example/activity.html");
        SuspendRoutes.addGate("float_unknown", "不认识", "");
        NirvanaPlayerActivity game = startGame();

        tapIcon(game);
        List<String> texts = ContainerTestSupport.visibleTexts(ContainerTestSupport.content(game));
        assertTrue(texts.toString(), texts.contains("钱包"));
        assertTrue(texts.contains("活动专区"));
        assertFalse(texts.contains("不认识"));
        assertFalse(texts.contains("加速"));
    }

    @Test
    public void theIconStaysHiddenWhenTheServerSaysShowFloatZero() throws Exception {
        SuspendRoutes.setShowFloat(0);
        NirvanaPlayerActivity game = startGame();

        assertNotNull(StubServer.last("/10/popup/floatconf"));
        assertNull(icon(game));
    }

    @Test
    public void theBallPositionIsKeptAcrossAReload() throws Exception {
        // as Matrix.setFloatWindowPosition(4) does before the game starts the SDK
        FloatIconController.setFloatWindowPosition(4);
        NirvanaPlayerActivity game = startGame();
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, gravityOf(icon(game)));

        FloatIconController.setFloatWindowPosition(7);
        FloatWindowManager.getInstance().refreshFloat();
        ContainerTestSupport.idle();
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, gravityOf(icon(game)));

        FloatIconController.setFloatWindowPosition(2);
        assertEquals(Gravity.TOP | Gravity.RIGHT, gravityOf(icon(game)));
    }

    @Test
    public void theForumAddressIsPrefetchedAndStored() throws Exception {
        startGame();
        ContainerTestSupport.waitUntil(() -> !FloatPrefs.getBbsUrl(app()).isEmpty());

        assertEquals(SuspendRoutes.bbsUrl("100000"), FloatPrefs.getBbsUrl(app()));
        assertEquals("100000", StubServer.last("/10/popup/bbs").param("appid"));
    }

    @Test
    public void legacyFloatComponentsInTheManifestWarnThenStopTheApp() throws Exception {
        shadowOf(app().getPackageManager()).addServiceIfNotPresent(
                new ComponentName(app(), "com.qihoo.gamecenter.sdk.suspend.local.QLocalService"));
        NirvanaPlayerActivity game = ContainerTestSupport.game();
        SuspendLocalService.getInstance(game).onActivityCreate(game);

        ContainerTestSupport.waitUntil(() -> ContainerTestSupport.lastToastText() != null);
        assertTrue(ContainerTestSupport.lastToastText(), ContainerTestSupport.lastToastText()
                .startsWith("SDK配置错误：检测到com.qihoo.gamecenter.sdk.suspend.local.QLocalService！"));
        RuntimeException crash = assertThrows(RuntimeException.class,
                () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100)));
        assertTrue(crash.getMessage(), String.valueOf(crash.getMessage()).contains("需要去掉Manifest中如下组件的相关配置"));
    }

    @Test
    public void aManifestWithoutLegacyComponentsPasses() throws Exception {
        NirvanaPlayerActivity game = startGame();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertNull(ContainerTestSupport.lastToastText());
        assertNotNull(icon(game));
    }

    @Test
    public void aFinishedLoginShowsTheFloatAgain() throws Exception {
        NirvanaPlayerActivity game = startGame();
        View before = icon(game);
        SuspendTestSupport.signIn();

        app().sendBroadcast(loginFinish(app().getPackageName(), true));
        ContainerTestSupport.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));

        View after = icon(game);
        assertNotNull(after);
        assertNotSame(before, after);
        assertFalse(before.isAttachedToWindow());
    }

    @Test
    public void aFailedLoginOrAnotherAppsLoginLeavesTheFloat() throws Exception {
        NirvanaPlayerActivity game = startGame();
        View before = icon(game);
        SuspendTestSupport.signIn();

        app().sendBroadcast(loginFinish(app().getPackageName(), false));
        app().sendBroadcast(loginFinish("com.other.game", true));
        ContainerTestSupport.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));

        assertSame(before, icon(game));
    }

    @Test
    public void aLoginWithoutTokenLeavesTheFloat() throws Exception {
        NirvanaPlayerActivity game = startGame();
        View before = icon(game);

        app().sendBroadcast(loginFinish(app().getPackageName(), true));
        ContainerTestSupport.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));

        assertSame(before, icon(game));
    }

    private static Intent loginFinish(String packageName, boolean success) {
        Intent intent = new Intent("action_login_finish");
        intent.putExtra("packagename", packageName);
        intent.putExtra("login_success", success);
        return intent;
    }

    private static int gravityOf(View icon) {
        View bar = (View) icon.getParent().getParent();
        return ((FrameLayout.LayoutParams) bar.getLayoutParams()).gravity;
    }
}
