package com.qihoo.gamecenter.sdk.suspend.floatmenu;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.app;
import static com.qihoo.gamecenter.sdk.suspend.SuspendTestSupport.dotShown;
import static com.qihoo.gamecenter.sdk.suspend.SuspendTestSupport.icon;
import static com.qihoo.gamecenter.sdk.suspend.SuspendTestSupport.menuCell;
import static com.qihoo.gamecenter.sdk.suspend.SuspendTestSupport.startGame;
import static com.qihoo.gamecenter.sdk.suspend.SuspendTestSupport.tapIcon;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pellalix.unity.NirvanaPlayerActivity;
import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.qihoo.gamecenter.sdk.common.ConfigWatcher;
import com.qihoo.gamecenter.sdk.suspend.SuspendTestSupport;
import com.qihoo.gamecenter.sdk.suspend.constants.FloatStat;
import com.qihoo.gamecenter.sdk.suspend.prefs.FloatPrefs;
import com.qihoo.sdk.report.StatsTestSupport;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import stubserver.StubServer;
import stubserver.SuspendRoutes;

/**
 * The float service's receivers: the new-message broadcasts set the red dots, the float statistics
 * reach the stats agent, and the SDK's reset takes the float down.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SuspendLocalServiceTest {

    @Rule
    public final TestRule floatState = SuspendTestSupport.floatState();

    @Test
    public void aNewSystemMessageSetsTheDotsAndNoNewMessageClearsThem() throws Exception {
        NirvanaPlayerActivity game = startGame();
        String pkg = app().getPackageName();
        assertFalse(dotShown(icon(game)));

        app().sendBroadcast(message("action_receive_new_system_message", pkg));
        ContainerTestSupport.idle();
        assertTrue(FloatPrefs.isMsgShown(app(), pkg));
        assertTrue(dotShown(icon(game)));
        tapIcon(game);
        assertTrue(dotShown(menuCell(game, "福利")));
        assertFalse(dotShown(menuCell(game, "加速")));

        app().sendBroadcast(message("action_no_new_system_message", pkg));
        ContainerTestSupport.idle();
        assertFalse(FloatPrefs.isMsgShown(app(), pkg));
        assertFalse(dotShown(menuCell(game, "福利")));
        assertFalse(dotShown(icon(game)));
    }

    @Test
    public void aWalletSaleMarksTheWalletItemOnly() throws Exception {
        SuspendRoutes.addGate("float_wallet", "钱包", "");
        SuspendRoutes.addGate("float_personal", "福利", "");
        NirvanaPlayerActivity game = startGame();
        String pkg = app().getPackageName();

        app().sendBroadcast(message("action_receive_new_paysale_message", pkg));
        ContainerTestSupport.idle();
        tapIcon(game);
        assertTrue(dotShown(menuCell(game, "钱包")));
        assertFalse(dotShown(menuCell(game, "福利")));

        app().sendBroadcast(message("action_no_new_paysale_message", pkg));
        ContainerTestSupport.idle();
        assertFalse(dotShown(menuCell(game, "钱包")));
    }

    @Test
    public void aBenefitMarksTheIconUntilTheMenuIsOpened() throws Exception {
        NirvanaPlayerActivity game = startGame();
        String pkg = app().getPackageName();

        app().sendBroadcast(message("action_receive_new_benefit_message", pkg));
        ContainerTestSupport.idle();
        assertTrue(dotShown(icon(game)));

        tapIcon(game);
        assertFalse(dotShown(icon(game)));
    }

    @Test
    public void messagesForAnotherAppOrWithoutPackageAreIgnored() throws Exception {
        NirvanaPlayerActivity game = startGame();
        String pkg = app().getPackageName();

        app().sendBroadcast(message("action_receive_new_system_message", "com.other.game"));
        app().sendBroadcast(new Intent("action_receive_new_service_message"));
        ContainerTestSupport.idle();

        assertFalse(FloatPrefs.isServiceShown(app(), pkg));
        assertFalse(FloatPrefs.isMsgShown(app(), pkg));
        assertFalse(dotShown(icon(game)));
    }

    @Test
    public void theServerCanTurnTheDotsOff() throws Exception {
        SuspendRoutes.setRedTip(0);
        NirvanaPlayerActivity game = startGame();

        app().sendBroadcast(message("action_receive_new_system_message", app().getPackageName()));
        ContainerTestSupport.idle();

        assertTrue(FloatPrefs.isMsgShown(app(), app().getPackageName()));
        assertFalse(dotShown(icon(game)));
    }

    @Test
    public void floatStatisticsReachTheStatsAgent() throws Exception {
        StatsTestSupport.freshTimer();
        startGame();

        FloatStat.report("360FloatSdk_show_float_test", app().getPackageName(), app());
        FloatStat.report("360FloatSdk_show_other_app", "com.other.game", app());
        ContainerTestSupport.idle();

        JSONObject event = StatsTestSupport.uploadedEvent(app(), "360FloatSdk_show_float_test");
        assertNotNull(event);
        // both were reported together: another app's event would have come in the same upload
        assertFalse(uploaded("360FloatSdk_show_other_app"));
    }

    private static boolean uploaded(String id) throws Exception {
        for (StubServer.Request request : StubServer.requests()) {
            if (request.path.equals("/qdas/upload") && request.bodyText().contains("\"" + id + "\"")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theSdkResetTakesTheFloatDown() throws Exception {
        NirvanaPlayerActivity game = startGame();
        assertNotNull(icon(game));
        String pkg = app().getPackageName();

        // Matrix.destroy tells the config listeners
        ConfigWatcher.getInstance().notifyChanged();
        ContainerTestSupport.idle();

        assertNull(icon(game));
        assertFalse(FloatWindowManager.getInstance().isUiShown());
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        assertFalse(registered(shadowApp, StatBroadcastHelper.ACTION));
        assertFalse(registered(shadowApp, "action_receive_new_system_message"));
        assertFalse(registered(shadowApp, "action_login_finish"));

        app().sendBroadcast(message("action_receive_new_system_message", pkg));
        ContainerTestSupport.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(FloatPrefs.isMsgShown(app(), pkg));
        assertNull(icon(game));
    }

    private static boolean registered(ShadowApplication shadowApp, String action) {
        for (ShadowApplication.Wrapper wrapper : shadowApp.getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(action)) {
                return true;
            }
        }
        return false;
    }

    private static Intent message(String action, String packageName) {
        Intent intent = new Intent(action);
        intent.putExtra("packagename", packageName);
        return intent;
    }
}
