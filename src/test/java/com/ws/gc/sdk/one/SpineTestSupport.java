package com.ws.gc.sdk.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.pellalix.unity.NirvanaPlayerActivity;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.login.LoginTestSupport;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.qihoo.gamecenter.sdk.social.dispatch.SocialDispatcher;
import com.qihoo.gamecenter.sdk.support.SupportTestSupport;
import com.qihoo.gamecenter.sdk.suspend.SuspendTestSupport;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * Shared by the spine tests: clears the statics that outlive one test in a sandbox (the bridge's
 * holder, what the game received, the dispatchers' duplicate guards, the login session), starts
 * the game activity, opens the container the SDK started, and reads what the game received.
 */
public final class SpineTestSupport {

    public static final String INIT_JSON = "{\"biz\":\"BIZ-1100\",\"data\":{\"callback_object_name\":\"SdkListener\","
            + "\"callback_method_name\":\"OnSdkResult\",\"is_landscape\":true,\"open_log\":\"1\",\"ball_position\":\"2\"}}";

    private SpineTestSupport() {
    }

    public static void reset() throws Exception {
        // the support pages' and the float's singletons, the server's state, the login session
        SupportTestSupport.reset();
        SuspendTestSupport.reset();
        setStatic(SdkHolder.class, "instance", null);
        setStatic(SocialDispatcher.class, "topActivity", new WeakReference<Activity>(null));
        setStatic(SocialDispatcher.class, "lastFunctionCode", 0);
        setStatic(SocialDispatcher.class, "lastPageUrl", "");
        CPCallBackMgr.setMatrixCallBack(null);
        setStatic(CurrentUser.class, "loginCalled", false);
        UnityPlayer.clearReceived();
        UnityPlayer.currentActivity = null;
    }

    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The game's activity, created as Android would (it sets UnityPlayer.currentActivity). */
    public static NirvanaPlayerActivity game() {
        return Robolectric.buildActivity(NirvanaPlayerActivity.class).setup().get();
    }

    /** Inits the SDK through the bridge and waits for BIZ-1100. */
    public static OneSdkAndroidUnityManager initedBridge() throws Exception {
        OneSdkAndroidUnityManager bridge = new OneSdkAndroidUnityManager();
        bridge.anUnityInitOneSDK(INIT_JSON);
        assertEquals("success", waitFor("BIZ-1100").getString("status"));
        return bridge;
    }

    public static String action(String biz, String data) {
        return "{\"biz\":\"" + biz + "\",\"data\":" + data + "}";
    }

    /** The last message the game received for the biz code, or null. */
    public static JSONObject received(String biz) throws Exception {
        JSONObject found = null;
        for (UnityPlayer.Message message : UnityPlayer.received()) {
            JSONObject json = new JSONObject(message.message);
            if (biz.equals(json.optString("biz"))) {
                found = json;
            }
        }
        return found;
    }

    /** Waits (running the main looper) until the game received a message for the biz code. */
    public static JSONObject waitFor(final String biz) throws Exception {
        LoginTestSupport.waitUntil(() -> {
            try {
                return received(biz) != null;
            } catch (Exception e) {
                return false;
            }
        });
        JSONObject json = received(biz);
        assertNotNull("the game received " + biz, json);
        return json;
    }

    public static int count(String biz) throws Exception {
        int n = 0;
        for (UnityPlayer.Message message : UnityPlayer.received()) {
            if (biz.equals(new JSONObject(message.message).optString("biz"))) {
                n++;
            }
        }
        return n;
    }

    /** The container activity the SDK asked Android to start last, created as Android would. */
    public static ContainerActivity nextContainer() throws Exception {
        return nextContainerController().get();
    }

    public static ActivityController<ContainerActivity> nextContainerController() throws Exception {
        LoginTestSupport.waitUntil(() -> peekStarted() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class, intent).setup();
        LoginTestSupport.idle();
        return controller;
    }

    private static Intent peekStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Fills the login screen and taps 立即登录, as a user would. */
    public static void signIn(Activity screen, String account, String password) {
        LoginTestSupport.find(LoginTestSupport.content(screen), EditText.class, "用户名/手机号/邮箱").setText(account);
        LoginTestSupport.find(LoginTestSupport.content(screen), EditText.class, "密码").setText(password);
        LoginTestSupport.find(LoginTestSupport.content(screen), Button.class, "立即登录").performClick();
    }

    /** Logs in through the bridge (BIZ-13200) and the login screen; returns the token the game got. */
    public static String login(OneSdkAndroidUnityManager bridge, String account, String password) throws Exception {
        int before = count("BIZ-13200");
        bridge.anUnityOneSDKAction(action("BIZ-13200", "{}"));
        LoginTestSupport.idle();
        ContainerActivity screen = nextContainer();
        signIn(screen, account, password);
        LoginTestSupport.waitUntil(() -> {
            try {
                return count("BIZ-13200") > before;
            } catch (Exception e) {
                return false;
            }
        });
        JSONObject result = received("BIZ-13200");
        assertEquals(result.toString(), "success", result.getString("status"));
        return result.getJSONObject("data").getString("access_token");
    }
}
