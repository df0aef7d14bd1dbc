package com.qihoo.gamecenter.sdk.suspend;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.app;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.setStatic;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.pellalix.unity.NirvanaPlayerActivity;
import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.qihoo.gamecenter.sdk.common.ConfigWatcher;
import com.qihoo.gamecenter.sdk.common.http.HttpUtils2;
import com.qihoo.gamecenter.sdk.login.LoginTestSupport;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinPrefetcher;
import com.qihoo.gamecenter.sdk.suspend.floatconfig.FloatConfig;
import com.qihoo.gamecenter.sdk.suspend.floatmenu.FloatWindowManager;
import com.qihoo.gamecenter.sdk.suspend.floatmenu.SuspendLocalService;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatIconController;
import com.qihoo.gamecenter.sdk.suspend.util.image.ImageCache;
import com.qihoo.gamecenter.sdk.suspend.util.image.ImageLoader;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import stubserver.CoreRoutes;
import stubserver.PassportRoutes;
import stubserver.StubServer;
import stubserver.SupportRoutes;
import stubserver.SuspendRoutes;

/**
 * Shared by the floating-menu tests: clears the area's process singletons between tests, starts the
 * float over the game's activity as Matrix.setActivity does, signs a user in, and finds the float's
 * views.
 */
public final class SuspendTestSupport {

    private SuspendTestSupport() {
    }

    public static void reset() throws Exception {
        StubServer.start();
        SuspendRoutes.reset();
        SupportRoutes.reset();
        BulletinPrefetcher.getInstance().reset(false, "test");
        LoginTestSupport.reset();
        setStatic(SuspendLocalService.class, "instance", null);
        setStatic(FloatWindowManager.class, "instance", null);
        setStatic(FloatWindowManager.class, "uiShown", false);
        setStatic(FloatWindowManager.class, "gameUnionEnabled", false);
        setStatic(FloatWindowManager.class, "floatItems", null);
        setStatic(FloatWindowManager.class, "confRequested", false);
        setStatic(FloatConfig.class, "instance", null);
        setStatic(FloatIconController.class, "instance", null);
        setStatic(FloatIconController.class, "position", FloatIconController.POSITION_LEFT_TOP);
        setStatic(ImageLoader.class, "instance", null);
        setStatic(ImageCache.class, "instance", null);
        setStatic(HttpUtils2.class, "instance", null);
        setStatic(HttpUtils2.class, "httpHelper", null);
        Field listeners = ConfigWatcher.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(ConfigWatcher.getInstance())).clear();
        // free space for the image cache (about 195 MB)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
    }

    /**
     * Takes a started float down as the SDK's reset does (Matrix.destroy), so that replies still on
     * their way when a test ends find the float destroyed instead of showing it in the next test.
     */
    public static void tearDown() {
        ConfigWatcher.getInstance().notifyChanged();
        ContainerTestSupport.idle();
    }

    /** For the float's tests: {@link #reset} before each test, {@link #tearDown} after it. */
    public static TestRule floatState() {
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                reset();
            }

            @Override
            protected void after() {
                tearDown();
            }
        };
    }

    /** The game's activity with the float started on it, as Matrix.setActivity does; waits for the float. */
    public static NirvanaPlayerActivity startGame() throws Exception {
        NirvanaPlayerActivity game = ContainerTestSupport.game();
        SuspendLocalService.getInstance(game).onActivityCreate(game);
        waitForFloat();
        return game;
    }

    /** Waits until the float asked to show, then for its 3 s delay. */
    public static void waitForFloat() throws Exception {
        ContainerTestSupport.waitUntil(() -> FloatWindowManager.getInstance().isUiShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        ContainerTestSupport.idle();
    }

    /** Signs an account of the stand-in in: session, token and Q/T cookies. */
    public static PassportRoutes.Account signIn() {
        PassportRoutes.Account account = PassportRoutes.addAccount("float" + System.nanoTime(), "pw123456", "浮窗玩家",
                null, "13900000001");
        LoginSession.saveQid(app(), account.qid);
        LoginSession.saveAccessToken(CoreRoutes.accessToken(account));
        LoginSession.restoreQt("Q=" + account.q + ";T=" + account.t + ";");
        LoginSession.setLoggedIn(true);
        return account;
    }

    /** The float's icon on the activity, or null. */
    public static View icon(Activity activity) {
        return byDescription(ContainerTestSupport.content(activity), FloatIconController.ICON_DESCRIPTION);
    }

    public static View byDescription(View root, String description) {
        for (View view : ContainerTestSupport.all(root)) {
            if (view.getContentDescription() != null && description.contentEquals(view.getContentDescription())) {
                return view;
            }
        }
        return null;
    }

    /** The menu cell (icon and label) whose label is the text. */
    public static View menuCell(Activity activity, String text) {
        View label = ContainerTestSupport.find(ContainerTestSupport.content(activity), android.widget.TextView.class, text);
        return label == null ? null : (View) label.getParent();
    }

    /** Whether the red dot next to the view (the icon's, or a menu cell's) shows. */
    public static boolean dotShown(View iconOrCell) {
        View holder = iconOrCell.getContentDescription() != null ? (View) iconOrCell.getParent() : iconOrCell;
        View dot = byDescription(holder, FloatIconController.DOT_DESCRIPTION);
        return dot != null && dot.getVisibility() == View.VISIBLE;
    }

    /** Taps the float's icon (opens or closes its menu). */
    public static void tapIcon(Activity activity) {
        icon(activity).performClick();
        ContainerTestSupport.idle();
    }

    /** The next activity the application or the activity started, or null. */
    public static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return intent;
    }
}
