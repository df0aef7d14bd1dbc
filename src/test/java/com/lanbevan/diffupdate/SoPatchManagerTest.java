package com.lanbevan.diffupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lanbevan.utils.FileUtils;
import com.lanbevan.utils.PathHelper;
import com.qihoo.download.common.AppContextHolder;
import com.qihoo.gamecenter.sdk.common.LoginStat;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;

import stubserver.LibsRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SoPatchManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.clearRequests();
        AppContextHolder.setAppContext(app);
        LoginStat.setAppContext(app);
    }

    @Test
    public void downloadsChecksAndRecordsThePatchLibraries() throws Exception {
        byte[] oldSo = "old patch library".getBytes(StandardCharsets.UTF_8);
        byte[] newSo = "new patch library".getBytes(StandardCharsets.UTF_8);
        LibsRoutes.FILES.put("/libs/so/libpatch_old.so", oldSo);
        LibsRoutes.FILES.put("/libs/so/libpatch_new.so", newSo);
        String oldMd5 = LibsRoutes.md5(oldSo);
        String newMd5 = LibsRoutes.md5(newSo);
        String oldUrl = LibsRoutes.url("/libs/so/libpatch_old.so?md5=" + oldMd5);
        String newUrl = LibsRoutes.url("/libs/so/libpatch_new.so?md5=" + newMd5);
        SoPatchManager manager = SoPatchManager.getInstance();

        manager.downloadSoFiles(oldUrl, newUrl);

        File record = new File(manager.config.configPath);
        JSONObject json = null;
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            String text = FileUtils.readFile(record);
            json = text == null ? null : new JSONObject(text);
            if (json != null && newMd5.equals(json.optString("newSoMd5")) && oldMd5.equals(json.optString("oldSoMd5"))) {
                break;
            }
            Thread.sleep(20);
        }
        assertEquals("update.qh", record.getName());
        assertEquals(oldMd5, json.getString("oldSoMd5"));
        assertEquals(newMd5, json.getString("newSoMd5"));
        assertEquals(PathHelper.resolvePath("libpatch_old.so"), json.getString("oldSoFile"));
        assertEquals(PathHelper.resolvePath("libpatch_new.so"), json.getString("newSoFile"));
        assertTrue(manager.isSoReady());

        // the files it already has (same MD5) are not fetched again
        StubServer.clearRequests();
        manager.downloadSoFiles(oldUrl, newUrl);
        Thread.sleep(300);
        assertTrue(StubServer.requests().isEmpty());
    }
}
