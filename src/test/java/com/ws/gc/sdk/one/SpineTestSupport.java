package com.ws.gc.sdk.one;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.qihoo.gamecenter.sdk.login.LoginTestSupport;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.qihoo.gamecenter.sdk.support.SupportTestSupport;
import com.qihoo.gamecenter.sdk.suspend.SuspendTestSupport;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * Shared by the spine tests: clears the statics that outlive one test in a sandbox (the bridge's
 * holder, what the game received, and through the areas' resets the dispatchers' guards and the
 * login session), and reads what the game received.
 */
public final class SpineTestSupport {

    public static final String INIT_JSON = "{\"biz\":\"BIZ-1100\",\"data\":{\"callback_object_name\":\"SdkListener\","
            + "\"callback_method_name\":\"OnSdkResult\",\"is_landscape\":true,\"open_log\":\"1\",\"ball_position\":\"2\"}}";

    private SpineTestSupport() {
    }

    public static void reset() throws Exception {
        // the support pages' and the float's singletons, the server's state, the login session and
        // the dispatchers' guards
        SupportTestSupport.reset();
        SuspendTestSupport.reset();
        setStatic(SdkHolder.class, "instance", null);
        CPCallBackMgr.setMatrixCallBack(null);
        UnityPlayer.clearReceived();
        UnityPlayer.currentActivity = null;
    }

    /** The SDK's long-lived parts (float, polling) end as when the game quits. */
    public static void tearDown() {
        Matrix.destroy(ContainerTestSupport.game());
        ContainerTestSupport.idle();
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
        waitForCount(biz, 1);
        JSONObject json = received(biz);
        assertNotNull("the game received " + biz, json);
        return json;
    }

    /** Waits (running the main looper) until the game received n messages for the biz code. */
    public static void waitForCount(final String biz, final int n) {
        ContainerTestSupport.waitUntil(() -> {
            try {
                return count(biz) >= n;
            } catch (Exception e) {
                return false;
            }
        });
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

    /** Logs in through the bridge (BIZ-13200) and the login screen; returns the token the game got. */
    public static String login(OneSdkAndroidUnityManager bridge, String account, String password) throws Exception {
        int before = count("BIZ-13200");
        bridge.anUnityOneSDKAction(action("BIZ-13200", "{}"));
        ContainerTestSupport.idle();
        LoginTestSupport.signIn(ContainerTestSupport.nextContainer(), account, password);
        waitForCount("BIZ-13200", before + 1);
        JSONObject result = received("BIZ-13200");
        assertEquals(result.toString(), "success", result.getString("status"));
        return result.getJSONObject("data").getString("access_token");
    }
}
