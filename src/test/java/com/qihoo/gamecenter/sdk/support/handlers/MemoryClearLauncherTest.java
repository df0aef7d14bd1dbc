package com.qihoo.gamecenter.sdk.support.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.support.SupportTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Memory clear (2068): the background apps end, unless the user config turned the clear off;
 * the page closes either way.
 */
@RunWith(RobolectricTestRunner.class)
public class MemoryClearLauncherTest {

    private ActivityManager am;

    @Before
    public void setUp() throws Exception {
        SupportTestSupport.reset();
        // the page needs a signed-in user: the dispatcher's login gate
        SupportTestSupport.signIn();
        am = (ActivityManager) ContainerTestSupport.app().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.example.other", 4242,
                new String[] { "com.example.other" });
        other.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>(am.getRunningAppProcesses());
        processes.add(other);
        shadowOf(am).setProcesses(processes);
    }

    @Test
    public void backgroundAppsEndAndThePageCloses() throws Exception {
        ContainerActivity host = ContainerTestSupport.open(SupportTestSupport.intent(2068), null);
        assertEquals("com.example.other", shadowOf(am).getBackgroundPackage());
        assertTrue(host.isFinishing());
    }

    @Test
    public void switchedOffClearsNothing() throws Exception {
        PreferenceUtils.putBoolean(ContainerTestSupport.app(), "has_show_memory_clear", false);
        ContainerActivity host = ContainerTestSupport.open(SupportTestSupport.intent(2068), null);
        assertNull(shadowOf(am).getBackgroundPackage());
        assertTrue(host.isFinishing());
    }
}
