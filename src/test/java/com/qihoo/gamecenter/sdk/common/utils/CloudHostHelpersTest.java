package com.qihoo.gamecenter.sdk.common.utils;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.getStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import com.cloudplay.messagesdk.MessageSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CloudHostHelpersTest {

    private Activity activity;

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.clearRequests();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void withoutACloudHostTheHelpersAnswerNoHost() {
        assertFalse(EmulatorUtils.isHostRuntimeFile("", true));
        assertFalse(EmulatorUtils.isAvatarEmulator());
        assertFalse(EmulatorUtils.isCloudEnvironment(activity));

        assertEquals(-1, HmyUtils.checkHmyPayState(activity, true, ""));
        assertEquals("", HmyUtils.getHmyBid(activity));
        assertTrue(TextUtils.isEmpty(HmyUtils.getHmyLoginToken(activity)));
        assertTrue(TextUtils.isEmpty(HmyUtils.getHmyBaseUrl(activity)));
        assertEquals(-1, AvatarUtils.getAvatarStatus(activity, true, ""));
        assertTrue(TextUtils.isEmpty(AvatarUtils.getAvatarLoginToken(activity)));
        assertEquals(-1, CloudConfigUtils.getHyPayActionState(activity, false, "{\"qid\":\"1\"}"));
        assertEquals("", CloudConfigUtils.getChannelId(activity));
    }

    @Test
    public void withoutACloudHostNothingIsSentOrStarted() throws Exception {
        MessageSdkInitializer.initMessageSdk(activity);
        assertNull(getStatic(MessageSDK.class, "instance"));

        HeartbeatTimer.start(activity);
        HeartbeatTimer.uploadPayHeartbeat(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        Thread.sleep(300);
        HeartbeatTimer.stop();
        for (StubServer.Request request : StubServer.requests()) {
            assertFalse(request.toString(), request.path.contains("messageService"));
        }
    }
}
