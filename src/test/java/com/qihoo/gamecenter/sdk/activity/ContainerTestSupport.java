package com.qihoo.gamecenter.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pellalix.unity.NirvanaPlayerActivity;
import com.qihoo.gamecenter.sdk.common.ActionHandler;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginDispatcher;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.social.dispatch.SocialDispatcher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Shared by the tests of every area: enters the SDK as the game does (Matrix.invokeActivity or
 * Matrix.execute, with the game's activity as the caller), brings up the ContainerActivity that
 * Android would start, runs the main looper while the server stand-in answers, and finds what the
 * screen shows by its text.
 */
public final class ContainerTestSupport {

    /**
     * A function code the dispatcher has no handler for: the container passes the login gate, logs
     * the code and stays open and empty. Used only to host a part that no function code reaches.
     */
    public static final int NO_HANDLER_CODE = 2048;

    private static NirvanaPlayerActivity game;

    private ContainerTestSupport() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }

    public static Object getStatic(Class<?> cls, String name) throws Exception {
        return field(cls, name).get(null);
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Clears what the dispatchers keep between entries and what outlives a test in its sandbox: the
     * duplicate-page guards and the game's login call that the login gate asks for.
     */
    public static void reset() throws Exception {
        setStatic(SocialDispatcher.class, "topActivity", new WeakReference<Activity>(null));
        setStatic(SocialDispatcher.class, "lastFunctionCode", 0);
        setStatic(SocialDispatcher.class, "lastPageUrl", "");
        setStatic(LoginDispatcher.class, "activityRef", new WeakReference<Activity>(null));
        setStatic(LoginDispatcher.class, "lastFunctionCode", 0);
        setStatic(CurrentUser.class, "loginCalled", false);
    }

    /** The game's activity of this test (it sets UnityPlayer.currentActivity), created as Android would. */
    public static NirvanaPlayerActivity game() {
        if (game == null || game.getApplication() != RuntimeEnvironment.getApplication() || game.isDestroyed()) {
            game = Robolectric.buildActivity(NirvanaPlayerActivity.class).setup().get();
        }
        return game;
    }

    /** The intent of a game's call: the function code, landscape. */
    public static Intent intent(int functionCode) {
        Intent intent = new Intent();
        intent.putExtra("function_code", functionCode);
        intent.putExtra("screen_orientation", true);
        return intent;
    }

    /**
     * The game calls Matrix.invokeActivity with the intent; the container it starts is created as
     * Android would (the dispatcher runs the code's handler in it).
     */
    public static ActivityController<ContainerActivity> invoke(Intent intent, IDispatcherCallback callback) {
        Matrix.invokeActivity(game(), intent, callback);
        return nextContainerController();
    }

    public static ContainerActivity open(Intent intent, IDispatcherCallback callback) {
        return invoke(intent, callback).get();
    }

    /** The container the SDK asked Android to start last, created as Android would. */
    public static ContainerActivity nextContainer() {
        return nextContainerController().get();
    }

    public static ActivityController<ContainerActivity> nextContainerController() {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        // Android's record of the start (also kept as a start "for result") is used up too
        ShadowActivity.IntentForResult start = shadowOf(game()).peekNextStartedActivityForResult();
        if (start != null && start.intent == intent) {
            shadowOf(game()).getNextStartedActivityForResult();
        }
        return create(intent);
    }

    /** The container for an intent the SDK started, created as Android would. */
    public static ActivityController<ContainerActivity> create(Intent started) {
        assertEquals(ContainerActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class, started).setup();
        idle();
        return controller;
    }

    /**
     * For a part that no function code reaches (so the dispatcher never runs it): the container is
     * opened through Matrix for {@link #NO_HANDLER_CODE}, with the intent's other extras, and stays
     * empty for the test to host the part in it.
     */
    public static ActivityController<ContainerActivity> invokeEmpty(Intent intent, IDispatcherCallback callback) {
        intent.putExtra("function_code", NO_HANDLER_CODE);
        return invoke(intent, callback);
    }

    /**
     * Runs a handler that no function code reaches, in the empty container, as the container runs
     * the dispatcher's handlers: the handler runs with the container's intent, then the control it
     * installed is created.
     */
    public static ActivityController<ContainerActivity> runInContainer(ActionHandler.ActivityHandler handler, Intent intent,
            IDispatcherCallback callback) throws Exception {
        ActivityController<ContainerActivity> controller = invokeEmpty(intent, callback);
        ContainerActivity container = controller.get();
        handler.run(container, container.getIntent());
        BaseActivityControl control = (BaseActivityControl) field(ContainerActivity.class, "activityControl").get(container);
        if (control != null && !container.isFinishing()) {
            control.onCreateControl(null);
        }
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and its clock) until the condition holds (at most 20 s). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // lets the main looper's clock move too, for the delayed posts
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** As {@link #waitUntil}, and fails when the condition never held (it is asked once a turn). */
    public static void await(BooleanSupplier condition) {
        final boolean[] held = new boolean[1];
        waitUntil(() -> held[0] = condition.getAsBoolean());
        assertTrue("timed out", held[0]);
    }

    public static View content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /** The activity's whole window (its decor view). */
    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The view and all below it, in tree order. */
    public static List<View> all(View root) {
        List<View> views = new ArrayList<View>();
        views.add(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                views.addAll(all(group.getChildAt(i)));
            }
        }
        return views;
    }

    /** The first view of the type whose text or hint is the given text (shown or not), or null. */
    public static <T extends TextView> T find(View root, Class<T> type, String text) {
        for (View view : all(root)) {
            if (type.isInstance(view)) {
                TextView tv = (TextView) view;
                if (text.equals(String.valueOf(tv.getText())) || (tv.getHint() != null && text.equals(tv.getHint().toString()))) {
                    return type.cast(view);
                }
            }
        }
        return null;
    }

    /** The first view of the type (shown or not), or null. */
    public static <T extends View> T first(View root, Class<T> type) {
        return first(root, type, false);
    }

    /** The first shown view of the type, or null. */
    public static <T extends View> T shown(View root, Class<T> type) {
        return first(root, type, true);
    }

    private static <T extends View> T first(View root, Class<T> type, boolean shownOnly) {
        for (View view : all(root)) {
            if (type.isInstance(view) && (!shownOnly || view.isShown())) {
                return type.cast(view);
            }
        }
        return null;
    }

    /** Every visible text on the screen, in tree order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<String>();
        for (View view : all(root)) {
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** The shown view whose text is the given text, or null. */
    public static TextView text(View root, String text) {
        return shownText(root, view -> text.equals(String.valueOf(view.getText())));
    }

    /** The shown view whose text starts with the prefix, or null. */
    public static TextView textStarting(View root, String prefix) {
        return shownText(root, view -> String.valueOf(view.getText()).startsWith(prefix));
    }

    /** The shown view whose hint is the given text, or null. */
    public static TextView hint(View root, String hint) {
        return shownText(root, view -> hint.equals(String.valueOf(view.getHint())));
    }

    private static TextView shownText(View root, Predicate<TextView> matches) {
        for (View view : all(root)) {
            if (view instanceof TextView && view.isShown() && matches.test((TextView) view)) {
                return (TextView) view;
            }
        }
        return null;
    }

    /** The shown input field with the hint (it must be there). */
    public static EditText input(View root, String hint) {
        TextView view = hint(root, hint);
        if (!(view instanceof EditText)) {
            throw new AssertionError("no input " + hint);
        }
        return (EditText) view;
    }

    /** Taps the shown view with the label (it must be there). */
    public static void click(View root, String label) {
        TextView view = text(root, label);
        assertNotNull("no " + label, view);
        view.performClick();
        idle();
    }

    /** The text of the last toast, also when the toast shows its own view; null without a toast. */
    public static String lastToastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() instanceof TextView) {
            return ((TextView) toast.getView()).getText().toString();
        }
        String text = ShadowToast.getTextOfLatestToast();
        if (text == null && toast.getView() != null) {
            for (View view : all(toast.getView())) {
                if (view instanceof TextView) {
                    return ((TextView) view).getText().toString();
                }
            }
        }
        return text;
    }
}
