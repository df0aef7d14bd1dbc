package com.qihoo.download.common;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.getStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class IntentInstallerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @org.junit.Before
    public void setUp() throws Exception {
        forgetFileProviderRoots();
    }

    /** FileProvider keeps its roots per process; each test has its own data folder. */
    static void forgetFileProviderRoots() throws Exception {
        ((java.util.Map<?, ?>) getStatic(android.support.v4.content.FileProvider.class, "sCache")).clear();
    }

    @Test
    public void startsTheSystemInstallerThroughTheFileProvider() throws Exception {
        File apk = new File(app.getCacheDir(), "360Download/game.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4});

        IntentInstaller.installApk(app, apk.getPath());

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        Uri uri = intent.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.qihoo.gamecenter.sdk.in.QGameFileProvider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/360Download/game.apk"));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aMissingFileShowsTheToastAndStartsNothing() {
        IntentInstaller.installApk(app, new File(app.getCacheDir(), "gone.apk").getPath());

        assertEquals("安装失败，找不到apk文件", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
