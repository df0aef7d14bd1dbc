package com.qihoo.gamecenter.sdk.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.CallbackChecker;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LoginStat;
import com.qihoo.gamecenter.sdk.common.http.ConfigStoreFactory;
import com.qihoo.gamecenter.sdk.login.agent.LoginLogic;
import com.qihoo.gamecenter.sdk.login.db.UserTokenDbHelper;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginDispatcher;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;
import com.qihoo.gamecenter.sdk.login.realname.PluginPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared by the login tests: clears the statics that outlive one test in the same sandbox (cached
 * preferences and database, the login session, the dispatcher's duplicate guard), opens a login
 * screen as the container would, and waits for the network tasks while running the main looper.
 */
public final class LoginTestSupport {

    private LoginTestSupport() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void reset() throws Exception {
        setStatic(PluginPrefs.class, "pluginPrefs", null);
        setStatic(PluginPrefs.class, "defaultPrefs", null);
        setStatic(UserTokenDbHelper.class, "instance", null);
        setStatic(ConfigStoreFactory.class, "instance", null);
        setStatic(LoginDispatcher.class, "activityRef", new WeakReference<Activity>(null));
        setStatic(LoginDispatcher.class, "lastFunctionCode", 0);
        LoginLogic.setActiveListener(null);
        LoginSession.clear();
        LoginSession.setSupportOffline(false);
        LoginStat.setAppContext(app());
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** An intent for the container: the function code, landscape, and a callback under callback_id. */
    public static Intent hostIntent(int functionCode, IDispatcherCallback callback) {
        Intent intent = new Intent(app(), LoginHostActivity.class);
        intent.putExtra("function_code", functionCode);
        intent.putExtra("screen_orientation", true);
        if (callback != null) {
            intent.putExtra("callback_id", CallbackChecker.addCallback(callback));
        }
        return intent;
    }

    public static LoginHostActivity open(Intent intent) {
        return openController(intent).get();
    }

    public static ActivityController<LoginHostActivity> openController(Intent intent) {
        ActivityController<LoginHostActivity> controller = Robolectric.buildActivity(LoginHostActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** The text of the last toast (the SDK's toasts carry their text in a custom TextView), or null. */
    public static String lastToastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() instanceof TextView) {
            return ((TextView) toast.getView()).getText().toString();
        }
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and its clock) until the condition holds (at most 20 s). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // lets the main looper's clock move too, for the delayed posts
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        idle();
    }

    /** The views of the tree whose text or hint is the given text. */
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

    /**
     * Signs the account in through the login screen (257), as a user would; returns the callback's
     * JSON. Afterwards the account is remembered with its QT.
     */
    public static String signInThroughScreen(String account, String password) throws Exception {
        final List<String> results = new ArrayList<String>();
        LoginHostActivity activity = open(hostIntent(257, data -> results.add(data)));
        find(content(activity), android.widget.EditText.class, "用户名/手机号/邮箱").setText(account);
        find(content(activity), android.widget.EditText.class, "密码").setText(password);
        find(content(activity), android.widget.Button.class, "立即登录").performClick();
        waitUntil(() -> !results.isEmpty());
        return results.isEmpty() ? null : results.get(0);
    }

    public static View content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }
}
