package com.qihoo.gamecenter.sdk.support.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.support.SupportHostActivity;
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
        am = (ActivityManager) SupportTestSupport.app().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.example.other", 4242,
                new String[] { "com.example.other" });
        other.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>(am.getRunningAppProcesses());
        processes.add(other);
        shadowOf(am).setProcesses(processes);
    }

    @Test
    public void backgroundAppsEndAndThePageCloses() throws Exception {
        SupportHostActivity host = SupportTestSupport.open(new MemoryClearLauncher(),
                SupportTestSupport.hostIntent(2068, null)).get();
        assertEquals("com.example.other", shadowOf(am).getBackgroundPackage());
        assertTrue(host.isFinishing());
    }

    @Test
    public void switchedOffClearsNothing() throws Exception {
        PreferenceUtils.putBoolean(SupportTestSupport.app(), "has_show_memory_clear", false);
        SupportHostActivity host = SupportTestSupport.open(new MemoryClearLauncher(),
                SupportTestSupport.hostIntent(2068, null)).get();
        assertNull(shadowOf(am).getBackgroundPackage());
        assertTrue(host.isFinishing());
    }
}
