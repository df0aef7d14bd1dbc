package com.qihoo.sdkplugging.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.LoginStat;
import com.qihoo.http.download.DownloadListener;
import com.qihoo.sdk.report.StatsTestSupport;
import com.qihoo.sdkplugging.biz.pluginconf.PluggingConfig;
import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingNameItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import stubserver.LibsRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PluginNetWorkTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final byte[] mainZip = "main plugin 2200".getBytes(StandardCharsets.UTF_8);

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.clearRequests();
        LoginStat.setAppContext(context);
        LibsRoutes.offerPlugin(new LibsRoutes.Plugin(1, 2200, mainZip, false, 0, true));
    }

    private static ApkPluggingNameItem item(int id, int version) {
        ApkPluggingNameItem item = new ApkPluggingNameItem();
        item.mPluginId = id;
        item.mPluginVersion = version;
        item.mApkPath = "/data/plugins/360SDK_" + id + "_" + version + ".zip";
        return item;
    }

    private static PluggingConfig.DownLoadPluginItem mainItem(PluggingConfig config) {
        for (PluggingConfig.DownLoadPluginItem item : config.mDownPluginList) {
            if (item.pluginId == 1) {
                return item;
            }
        }
        throw new AssertionError("no main plugin in the config");
    }

    @Test
    public void fetchesStoresAndReadsBackThePluginConfig() throws Exception {
        ArrayList<ApkPluggingNameItem> local = new ArrayList<ApkPluggingNameItem>(
                Arrays.asList(item(1, 2000), item(1, 2100), item(3, 5)));

        PluggingConfig config = PluginNetWork.getPluginConfigInfomation(context, local);

        // one entry per plugin id, the highest version
        StubServer.Request request = StubServer.last("/base/init");
        assertEquals("plugin-server.example", request.host);
        assertEquals("1|2100,3|5", request.param("plugin"));
        assertEquals("YOUR_APP_KEY", request.param("appkey"));
        PluggingConfig.DownLoadPluginItem main = mainItem(config);
        assertEquals(2200, main.pluginVersion);
        assertTrue(main.isUpgrade);
        assertEquals(LibsRoutes.md5(mainZip), main.md5);
        assertEquals(3, config.mNetConfStrFrom);
        assertEquals(Arrays.asList("OPPO R9", "mha-al00"), PluginLibraryPrefUtils.getPushUnusuaList(context));

        File stored = new File(context.getFilesDir(), "qihoo_plugin_other/pnd620.data");
        assertTrue(stored.isFile());
        PluggingConfig local620 = PluggingConfig.getPluginConfigFromLocal(context);
        assertEquals(2, local620.mNetConfStrFrom);
        assertEquals(2200, mainItem(local620).pluginVersion);
        // a stored config does not start the same downloads again
        assertFalse(mainItem(local620).isUpgrade);
    }

    @Test
    public void noNetworkGivesNoConfig() {
        android.net.ConnectivityManager cm =
                (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);

        assertEquals(null, PluginNetWork.getPluginConfigInfomation(context, null));
        assertEquals(null, StubServer.last("/base/init"));
    }

    @Test
    public void downloadsAndChecksAPluginZip() throws Exception {
        PluggingConfig config = PluginNetWork.getPluginConfigInfomation(context, null);
        // without a loaded plugin the host asks as for plugin 1 version 100
        assertEquals("1|100", StubServer.last("/base/init").param("plugin"));
        PluggingConfig.DownLoadPluginItem main = mainItem(config);
        final List<String> heard = new ArrayList<String>();
        DownloadListener listener = new DownloadListener() {
            @Override
            public void onDownloadBegin() {
                heard.add("begin");
            }

            @Override
            public void onDownloadProgress(int progress) {
                heard.add("progress " + progress);
            }

            @Override
            public void onDownloadSuccess() {
                heard.add("success");
            }

            @Override
            public void onDownloadError(int errNo, String errMsg) {
                heard.add("error " + errNo);
            }
        };

        assertTrue(PluginNetWork.downLoadPluginItemApk(context, main, listener));
        File saved = new File(context.getFilesDir(), "qihoo_plugin_apk/360SDK_1_2200.zip");
        assertArrayEquals(mainZip, Files.readAllBytes(saved.toPath()));
        assertEquals(2, main.upgradeStatus);
        assertEquals("begin", heard.get(0));
        assertTrue(heard.contains("progress 100"));
        assertEquals("success", heard.get(heard.size() - 1));

        // a zip whose MD5 is not the configured one is dropped
        heard.clear();
        saved.delete();
        main.md5 = "00000000000000000000000000000000";
        assertFalse(PluginNetWork.downLoadPluginItemApk(context, main, listener));
        assertEquals(4, main.upgradeStatus);
        assertEquals("error -902", heard.get(heard.size() - 1));
        assertFalse(saved.exists());
    }

    @Test
    public void pushModelListFromTheConfigOrTheStoredOne() {
        PluggingConfig config = new PluggingConfig();
        config.mPushUnusualModelList.add("PixelX");
        assertTrue(PluggingUtils.isPushUnusualModel("PixelX 2", context, config));
        assertFalse(PluggingUtils.isPushUnusualModel("Galaxy", context, config));

        // without a list in the config, the stored list decides
        PluginLibraryPrefUtils.setPushModelsList2Prefs(context, new ArrayList<String>(Arrays.asList("OPPO R9", "mha-al00")));
        assertTrue(PluggingUtils.isPushUnusualModel("OPPO R9s", context, new PluggingConfig() {{
            mPushUnusualModelList.clear();
        }}));
        assertTrue(PluggingUtils.isPushUnusualModel("mha-al00", context));
        assertFalse(PluggingUtils.isPushUnusualModel("Galaxy", context));
        assertFalse(PluggingUtils.isPushUnusualModel("", context));
    }

    @Test
    public void pluginStatReachesTheStatsServer() throws Exception {
        StatsTestSupport.freshTimer();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("from", "host");

        UsePluginWebSocket.report(UsePluginWebSocket.SDK_REPORT_LOGIN_START, params);

        JSONObject event = StatsTestSupport.uploadedEvent(context, "50034");
        assertNotNull(event);
        assertEquals("login_start", event.getJSONObject("attrs").getString("reportKey"));
        assertEquals("host", event.getJSONObject("attrs").getString("from"));
    }
}
