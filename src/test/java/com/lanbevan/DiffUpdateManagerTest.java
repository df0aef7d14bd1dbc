package com.lanbevan;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.getStatic;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.lanbevan.download.PatchDirectory;
import com.lanbevan.download.model.PatchTask;
import com.qihoo.download.common.AppContextHolder;
import com.qihoo.gamecenter.sdk.common.LoginStat;

import io.sigpipe.jbsdiff.Diff;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

import stubserver.LibsRoutes;
import stubserver.StubServer;

/**
 * The installed game is an APK-shaped file; the update is a bsdiff patch made from it, or the
 * full new APK served by the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DiffUpdateManagerTest {
    private static final String PACKAGE = "com.example.game";

    private final Application app = RuntimeEnvironment.getApplication();
    private byte[] oldApk;
    private byte[] newApk;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.clearRequests();
        AppContextHolder.setAppContext(app);
        LoginStat.setAppContext(app);
        forgetFileProviderRoots();
        oldApk = new byte[40000];
        new Random(3).nextBytes(oldApk);
        newApk = oldApk.clone();
        for (int i = 1000; i < 1400; i++) {
            newApk[i] = (byte) i;
        }
        File installed = new File(app.getFilesDir(), "installed/base.apk");
        installed.getParentFile().mkdirs();
        Files.write(installed.toPath(), oldApk);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.sourceDir = installed.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        LibsRoutes.FILES.put("/libs/apk/game-2.apk", newApk);
    }

    /** FileProvider keeps its roots per process; each test has its own data folder. */
    static void forgetFileProviderRoots() throws Exception {
        ((java.util.Map<?, ?>) getStatic(android.support.v4.content.FileProvider.class, "sCache")).clear();
    }

    private PatchTask task(int type, String filePath) {
        PatchTask task = new PatchTask();
        task.packageName = PACKAGE;
        task.version = 2;
        task.taskType = type;
        task.md5 = LibsRoutes.md5(newApk);
        task.url = LibsRoutes.url("/libs/apk/game-2.apk");
        task.filePath = filePath;
        return task;
    }

    private String file(String name, byte[] content) throws Exception {
        File file = new File(PatchDirectory.getInstance().getDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file.getPath();
    }

    /** The next installer started, waiting up to the timeout. */
    private Intent installer(long timeoutMs) throws Exception {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void mergesThePatchWithTheInstalledApkAndInstallsIt() throws Exception {
        java.io.ByteArrayOutputStream patch = new java.io.ByteArrayOutputStream();
        Diff.diff(oldApk, newApk, patch);
        String patchPath = file("game.patch", patch.toByteArray());
        PatchTask task = task(PatchTask.TYPE_DIFF, patchPath);

        DiffUpdateManager.getInstance().install(app, task);

        Intent intent = installer(15000);
        assertNotNull(intent);
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue(intent.getData().getPath().endsWith("/merged_game.patch.apk"));
        assertArrayEquals(newApk, Files.readAllBytes(new File(task.filePath).toPath()));
        assertFalse(new File(patchPath).exists());
    }

    @Test
    public void aPatchThatDoesNotMergeFallsBackToTheFullApk() throws Exception {
        byte[] broken = "BSDIFF40 but not a patch at all".getBytes("UTF-8");
        PatchTask task = task(PatchTask.TYPE_DIFF, file("broken.patch", broken));

        DiffUpdateManager.getInstance().install(app, task);

        Intent intent = installer(15000);
        assertNotNull(intent);
        assertNotNull(StubServer.last("/libs/apk/game-2.apk"));
        assertTrue(intent.getData().getPath().endsWith("/" + PACKAGE + "_2.apk"));
        assertArrayEquals(newApk, Files.readAllBytes(new File(task.filePath).toPath()));
    }

    @Test
    public void aFullApkIsCheckedBeforeItIsInstalled() throws Exception {
        DiffUpdateManager.getInstance().install(app, task(PatchTask.TYPE_FULL, file("full.apk", newApk)));
        Intent intent = installer(15000);
        assertNotNull(intent);
        assertTrue(intent.getData().getPath().endsWith("/full.apk"));

        // an APK whose MD5 is not the task's is not installed
        byte[] other = newApk.clone();
        other[7] ^= 1;
        DiffUpdateManager.getInstance().install(app, task(PatchTask.TYPE_FULL, file("other.apk", other)));
        assertNull(installer(1500));
    }
}
