package com.qihoo.gamecenter.sdk.suspend.floatconfig;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.app;
import static com.qihoo.gamecenter.sdk.suspend.SuspendTestSupport.menuCell;
import static com.qihoo.gamecenter.sdk.suspend.SuspendTestSupport.nextStarted;
import static com.qihoo.gamecenter.sdk.suspend.SuspendTestSupport.startGame;
import static com.qihoo.gamecenter.sdk.suspend.SuspendTestSupport.tapIcon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.pellalix.unity.NirvanaPlayerActivity;
import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.qihoo.gamecenter.sdk.common.CallbackChecker;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinPrefetcher;
import com.qihoo.gamecenter.sdk.suspend.SuspendTestSupport;
import com.qihoo.gamecenter.sdk.suspend.floatmenu.StatBroadcastHelper;
import com.qihoo.gamecenter.sdk.suspend.prefs.FloatPrefs;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import stubserver.SupportRoutes;
import stubserver.SuspendRoutes;

/**
 * A tap on a menu item: the item's function code starts through the SDK's container, the wallet asks
 * for a login first, offline nothing opens, and the show and click statistics are broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatingMenuCallbackTest {

    private static final String CONTAINER = "com.qihoo.gamecenter.sdk.activity.ContainerActivity";

    @Rule
    public final TestRule floatState = SuspendTestSupport.floatState();

    @Test
    public void speedupStarts2068ThroughTheContainerAndTheStatsAreBroadcast() throws Exception {
        NirvanaPlayerActivity game = startGame();
        assertTrue(statEvents().contains("360FloatSdk_show_float_speedup"));

        tapIcon(game);
        assertTrue(statEvents().contains("360FloatSdk_show_after_click_float_speedup"));
        assertTrue(statEvents().contains("360FloatSdk_show_after_click_float_board"));
        menuCell(game, "加速").performClick();
        ContainerTestSupport.idle();

        Intent started = nextStarted(game);
        assertNotNull(started);
        assertEquals(CONTAINER, started.getComponent().getClassName());
        assertEquals(app().getPackageName(), started.getComponent().getPackageName());
        assertEquals(2068, functionCodeOf(started));
        assertEquals(app().getPackageName(), started.getStringExtra("pkg_name"));
        assertEquals("100000", started.getStringExtra("pkg_qt"));
        assertTrue(statEvents().contains("360FloatSdk_click_float_speedup"));
        // the menu closes after the tap
        assertFalse(menuCell(game, "加速").isShown());
    }

    @Test
    public void welfareStarts2081AndClearsThePersonalMark() throws Exception {
        FloatPrefs.setPersonalShown(app(), app().getPackageName(), true);
        NirvanaPlayerActivity game = startGame();

        tapIcon(game);
        menuCell(game, "福利").performClick();
        ContainerTestSupport.idle();

        assertEquals(2081, functionCodeOf(nextStarted(game)));
        assertFalse(FloatPrefs.isPersonalShown(app(), app().getPackageName()));
    }

    @Test
    public void theWalletAsksForLoginFirstThenStarts1030() throws Exception {
        SuspendRoutes.addGate("float_wallet", "钱包", "");
        NirvanaPlayerActivity game = startGame();

        tapIcon(game);
        menuCell(game, "钱包").performClick();
        ContainerTestSupport.idle();

        Intent login = nextStarted(game);
        assertEquals(CONTAINER, login.getComponent().getClassName());
        assertEquals(257, login.getIntExtra("function_code", 0));
        assertTrue(login.getBooleanExtra("is_in_sdk_call", false));
        assertNull(nextStarted(game));

        // the login screen signs the user in and answers
        SuspendTestSupport.signIn();
        IDispatcherCallback callback = CallbackChecker.removeCallback(login.getLongExtra("callback_id", 0L));
        callback.onFinished("{\"errno\":0}");

        Intent wallet = nextStarted(game);
        assertEquals(CONTAINER, wallet.getComponent().getClassName());
        assertEquals(1030, functionCodeOf(wallet));
    }

    @Test
    public void aSignedInUserGoesStraightToTheWallet() throws Exception {
        SuspendRoutes.addGate("float_wallet", "钱包", "");
        SuspendTestSupport.signIn();
        NirvanaPlayerActivity game = startGame();

        tapIcon(game);
        menuCell(game, "钱包").performClick();
        ContainerTestSupport.idle();

        assertEquals(1030, functionCodeOf(nextStarted(game)));
    }

    @Test
    public void theBoardOpensTheBulletinThroughTheContainer() throws Exception {
        SupportRoutes.setBulletin(SupportRoutes.bulletinPage("float"), null);
        SuspendTestSupport.signIn();
        // as the login's prefetch does
        BulletinPrefetcher.getInstance().reset(true, "login");
        NirvanaPlayerActivity game = startGame();

        tapIcon(game);
        menuCell(game, "活动").performClick();
        final Intent[] started = new Intent[1];
        ContainerTestSupport.waitUntil(() -> (started[0] = nextStarted(game)) != null);

        assertEquals(CONTAINER, started[0].getComponent().getClassName());
        assertEquals(2073, started[0].getIntExtra("function_code", 0));
        assertEquals(SupportRoutes.bulletinPage("float"), started[0].getStringExtra("page_url"));
        assertTrue(statEvents().contains("360FloatSdk_click_float_board"));
    }

    @Test
    public void offlineTheToastShowsAndNothingOpens() throws Exception {
        NirvanaPlayerActivity game = startGame();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        tapIcon(game);
        menuCell(game, "加速").performClick();
        ContainerTestSupport.idle();

        assertEquals("网络环境不通，请检查后重试", ContainerTestSupport.lastToastText());
        assertNull(nextStarted(game));
        assertFalse(statEvents().contains("360FloatSdk_click_float_speedup"));
    }

    /** The "params" extra's function code, as the container reads it. */
    private static int functionCodeOf(Intent intent) throws Exception {
        JSONObject params = new JSONObject(intent.getStringExtra("params"));
        return params.getJSONObject("params").getInt("function_code");
    }

    private static List<String> statEvents() {
        List<String> events = new ArrayList<String>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (StatBroadcastHelper.ACTION.equals(intent.getAction())) {
                events.add(intent.getStringExtra(StatBroadcastHelper.EXTRA_EVENT));
            }
        }
        return events;
    }
}
