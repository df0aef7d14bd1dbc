package com.qihoo.sdkplugging.host;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LoginStat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.LibsRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApkPluggingManagerTest {

    private final ApkPluggingManager manager = ApkPluggingManager.getInstance();

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.clearRequests();
        LoginStat.setAppContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void withoutAPluginApkNoPluginWorks() {
        assertFalse(ApkPluggingManager.apkPluginIsWork());
        assertFalse(manager.isPluginCanWork());
        assertEquals(-1, manager.getMainPluginV());
        assertNotNull(manager.getDCommand());
        assertNull(manager.getDCommand().paramObj);
        // a command finds no plugin; the webview request hands its callback back at once
        manager.doPluggingCommand(1, 31, 19, null);
        final String[] result = {"not called"};
        manager.startPluginFullScreenWebview(new Intent(), null, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                result[0] = data;
            }
        });
        assertNull(result[0]);
    }

    @Test
    public void forcedMainPluginUpdateShowsItsDialogs() throws Exception {
        byte[] zip = "main plugin 2300".getBytes(StandardCharsets.UTF_8);
        LibsRoutes.offerPlugin(new LibsRoutes.Plugin(1, 2300, zip, true, 3, true));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        manager.init(activity);

        // the start prompt, while the plugin downloads behind it
        Dialog start = waitForDialog("检测到新插件，请立即更新！");
        final File saved = new File(activity.getFilesDir(), "qihoo_plugin_apk/360SDK_1_2300.zip");
        await(() -> saved.isFile());
        idleFor(300);
        assertEquals(0, manager.getPaySMZcode());
        assertTrue(manager.isDoRealNameWithPlugin());
        // no plugin was loaded at start, so the checks still answer no
        assertFalse(ApkPluggingManager.apkPluginIsWork());

        click(start, "确认");
        assertFalse(start.isShowing());
        waitForDialog("更新完成，点击确认关闭游戏，重新启动");

        // a later attempt that fails shows the network error with its retry
        LibsRoutes.FILES.remove("/libs/plugin/360SDK_1_2300.zip");
        saved.delete();
        PluggingDownloadReceiver.beginDownloadMainPlugin(activity);
        Dialog error = waitForDialog("网络异常");
        assertNotNull(findText(error.getWindow().getDecorView(), "重试"));
    }

    @Test
    public void progressDialogShowsWholePercent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginApkDownloadDialog dialog = new PluginApkDownloadDialog(activity);
        dialog.build(PluginApkDownloadDialog.TYPE_PROGRESS);
        dialog.setMessage("插件更新中……");
        dialog.show();

        dialog.setProgress(50);

        assertNotNull(findText(dialog.getWindow().getDecorView(), "50%"));
        assertNotNull(findText(dialog.getWindow().getDecorView(), "插件更新中……"));
    }

    // ------------------------------------------------------------------ helpers

    private static void idleFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The latest shown dialog whose text contains the given text. */
    private static Dialog waitForDialog(final String text) throws InterruptedException {
        final Dialog[] found = new Dialog[1];
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && findText(dialog.getWindow().getDecorView(), text) != null) {
                found[0] = dialog;
                return true;
            }
            return false;
        });
        return found[0];
    }

    private static void click(Dialog dialog, String text) {
        TextView button = findText(dialog.getWindow().getDecorView(), text);
        assertNotNull(button);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView findText(View view, String text) {
        List<View> all = new ArrayList<View>();
        collect(view, all);
        for (View v : all) {
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE
                    && ((TextView) v).getText().toString().contains(text)) {
                return (TextView) v;
            }
        }
        return null;
    }

    private static void collect(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
