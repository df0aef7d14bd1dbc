package com.qihoo.download;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qihoo.download.common.AppContextHolder;
import com.qihoo.download.task.DownloadTask;
import com.qihoo.gamecenter.sdk.common.LoginStat;
import com.qihoo.http.RequestHandler;
import com.qihoo.http.RequestTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.LibsRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DownloadManager manager = DownloadManager.getInstance();
    private final Recorder recorder = new Recorder();
    private byte[] content;

    /** What the listeners of the DownloadManager hear. */
    static class Recorder implements DownloadListener {
        int progress;
        final List<Boolean> finished = new ArrayList<Boolean>();

        @Override
        public void onProgress(DownloadTask task) {
            progress++;
        }

        @Override
        public void onFinish(DownloadTask task, boolean success) {
            finished.add(success);
        }
    }

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.clearRequests();
        LoginStat.setAppContext(context);
        AppContextHolder.setAppContext(context);
        content = new byte[100 * 1024];
        new Random(5).nextBytes(content);
        LibsRoutes.FILES.put("/libs/files/game.bin", content);
        manager.addListener(recorder);
    }

    @After
    public void tearDown() {
        manager.removeListener(recorder);
    }

    private static DownloadTask task(String path) {
        DownloadTask task = new DownloadTask();
        task.url = LibsRoutes.url(path);
        task.key = "game";
        return task;
    }

    private static List<StubServer.Request> gets(String path) {
        List<StubServer.Request> gets = new ArrayList<StubServer.Request>();
        for (StubServer.Request request : StubServer.requests()) {
            if (request.path.equals(path) && request.method.equals("GET")) {
                gets.add(request);
            }
        }
        return gets;
    }

    @Test
    public void downloadsToTheCacheFolderAndTellsTheListeners() throws Exception {
        DownloadTask task = task("/libs/files/game.bin");
        manager.startTask(task);

        assertEquals(new File(context.getCacheDir(), "360Download/game.bin").getPath(), task.path);
        assertTrue(manager.getTask("game") == task);
        await(() -> !recorder.finished.isEmpty());
        assertEquals(Arrays.asList(true), recorder.finished);
        assertTrue(recorder.progress > 0);
        assertEquals(content.length, task.totalSize);
        assertArrayEquals(content, Files.readAllBytes(new File(task.path).toPath()));
    }

    @Test
    public void resumesFromThePartialFile() throws Exception {
        File partial = new File(context.getCacheDir(), "360Download/game.bin");
        partial.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(partial)) {
            out.write(content, 0, 30000);
        }
        DownloadTask task = task("/libs/files/game.bin");
        manager.startTask(task);
        await(() -> !recorder.finished.isEmpty());

        assertEquals(Arrays.asList(true), recorder.finished);
        assertEquals("bytes=30000-", gets("/libs/files/game.bin").get(0).header("Range"));
        assertArrayEquals(content, Files.readAllBytes(partial.toPath()));
    }

    @Test
    public void aCompleteFileIsVerifiedAgainstItsSource() throws Exception {
        File source = new File(context.getFilesDir(), "game-source.bin");
        Files.write(source.toPath(), content);
        File target = new File(context.getCacheDir(), "360Download/game.bin");
        target.getParentFile().mkdirs();

        // same bytes as the source: taken as it is, nothing fetched
        Files.write(target.toPath(), content);
        DownloadTask task = task("/libs/files/game.bin");
        task.sourcePath = source.getPath();
        manager.startTask(task);
        await(() -> recorder.finished.size() == 1);
        assertEquals(Arrays.asList(true), recorder.finished);
        assertTrue(gets("/libs/files/game.bin").isEmpty());

        // right size, wrong bytes: deleted and fetched again from the start
        byte[] wrong = content.clone();
        wrong[500] ^= 1;
        Files.write(target.toPath(), wrong);
        DownloadTask again = task("/libs/files/game.bin");
        again.sourcePath = source.getPath();
        manager.startTask(again);
        await(() -> recorder.finished.size() == 2);
        assertEquals(Arrays.asList(true, true), recorder.finished);
        assertNull(gets("/libs/files/game.bin").get(0).header("Range"));
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void pauseKeepsThePartAndAStartResumesIt() throws Exception {
        final CountDownLatch created = new CountDownLatch(1);
        StubServer.route(LibsRoutes.FILE_HOST + "/libs/held/", request -> {
            if (request.method.equals("GET")) {
                created.await(10, TimeUnit.SECONDS);
            }
            return held(request);
        });
        final String path = new File(context.getCacheDir(), "paused.bin").getPath();
        final boolean[] ended = {false, false};
        final DownloadTask[] created1 = new DownloadTask[1];
        RequestHandler pauseOnFirstBytes = new RequestHandler() {
            @Override
            public boolean canHandle(RequestTask task) {
                task.downloadedSize = 0;
                return false;
            }

            @Override
            public int process(RequestTask task) {
                manager.pauseTask((DownloadTask) task);
                return 0;
            }

            @Override
            public int process(RequestTask task, boolean success) {
                ended[0] = true;
                ended[1] = success;
                return 0;
            }
        };
        created1[0] = manager.createTask(LibsRoutes.url("/libs/held/game.bin"), path, pauseOnFirstBytes);
        created.countDown();
        await(() -> ended[0]);

        DownloadTask task = created1[0];
        assertFalse(ended[1]);
        assertEquals(2, task.taskState);
        long part = new File(path).length();
        assertTrue(part > 0 && part < content.length);

        manager.startTask(task);
        await(() -> !recorder.finished.isEmpty());
        assertEquals(Arrays.asList(true), recorder.finished);
        List<StubServer.Request> gets = gets("/libs/held/game.bin");
        assertEquals("bytes=" + part + "-", gets.get(gets.size() - 1).header("Range"));
        assertArrayEquals(content, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        StubServer.route(LibsRoutes.FILE_HOST + "/libs/held/", request -> {
            if (request.method.equals("GET")) {
                release.await(10, TimeUnit.SECONDS);
            }
            return held(request);
        });
        DownloadTask task = task("/libs/held/game.bin");
        manager.startTask(task);
        await(() -> !gets("/libs/held/game.bin").isEmpty());

        manager.cancelTask(task);
        release.countDown();
        await(() -> !recorder.finished.isEmpty());

        assertEquals(Arrays.asList(false), recorder.finished);
        assertEquals(3, task.taskState);
        assertTrue(task.future.isCancelled());
        assertTrue(new File(task.path).length() < content.length);
    }

    private StubServer.Response held(StubServer.Request request) {
        byte[] body = content;
        String range = request.header("Range");
        if ("HEAD".equals(request.method)) {
            return new StubServer.Response(200, "application/octet-stream", new byte[0])
                    .header("Content-Length", String.valueOf(content.length));
        }
        if (range != null) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            return new StubServer.Response(206, "application/octet-stream", Arrays.copyOfRange(body, from, body.length))
                    .header("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        }
        return new StubServer.Response(200, "application/octet-stream", body);
    }
}
