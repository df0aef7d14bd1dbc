package com.qihoo.gamecenter.sdk.suspend.util.image;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.qihoo.gamecenter.sdk.suspend.SuspendTestSupport;
import com.qihoo.gamecenter.sdk.suspend.image.ImageDownloadTask;
import com.qihoo.gamecenter.sdk.suspend.image.ImageLoadCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import stubserver.SuspendRoutes;

/**
 * The float's images: ImageLoader downloads into ImageCache and sets the bitmap (blurred on request),
 * a failed download keeps what the cache holds, and the cache trims itself past its limit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    @Before
    public void setUp() throws Exception {
        SuspendTestSupport.reset();
        ImageCache.init(app());
    }

    @Test
    public void displayDownloadsIntoTheCacheAndSetsTheBitmap() throws Exception {
        String url = SuspendRoutes.iconUrl("loader_plain");
        ImageView view = new ImageView(app());

        ImageLoader.getInstance(app()).display(url, view, false);
        // a second view asks for the same image while it is still loading
        ImageView twin = new ImageView(app());
        ImageLoader.getInstance(app()).display(url, twin, false);
        ContainerTestSupport.waitUntil(() -> bitmapOf(view) != null && bitmapOf(twin) != null);

        Bitmap shown = bitmapOf(view);
        assertTrue(bitmapOf(twin) == shown);
        assertEquals(32, shown.getWidth());
        assertEquals(SuspendRoutes.iconColor("loader_plain"), shown.getPixel(5, 5));
        String cached = ImageCache.getInstance().getCachedPath(url);
        assertNotNull(cached);
        assertTrue(new File(cached).length() > 0);

        // a second view of the same image is served from memory at once
        ImageView again = new ImageView(app());
        ImageLoader.getInstance(app()).display(url, again, false);
        assertTrue(bitmapOf(again) == shown);
    }

    @Test
    public void aBlurredDisplayShowsTheBlurredCopy() throws Exception {
        String url = SuspendRoutes.iconUrl("loader_blur");
        ImageView view = new ImageView(app());

        ImageLoader.getInstance(app()).display(url, view, true);
        ContainerTestSupport.waitUntil(() -> bitmapOf(view) != null);

        Bitmap shown = bitmapOf(view);
        // BitmapUtils.blur works at a quarter of the size; a one-colour image keeps its colour
        assertEquals(8, shown.getWidth());
        assertEquals(SuspendRoutes.iconColor("loader_blur"), shown.getPixel(4, 4));
    }

    @Test
    public void aFailedDownloadKeepsTheCachedImage() throws Exception {
        String url = "http://api.box.example/10/popup/icon/gone.gif";
        String path = ImageCache.getInstance().buildPathByUrl(url);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[] { 1, 2, 3 });
        }
        final String[] result = new String[1];

        new ImageDownloadTask(app(), url, new ImageLoadCallback() {
            @Override
            public boolean onResult(String localPath, String remoteUrl, int id) {
                result[0] = localPath;
                return false;
            }
        }).run();

        assertEquals("", result[0]);
        assertTrue(new File(path).exists());
        assertEquals(3, new File(path).length());
    }

    @Test
    public void theCacheTrimsItsOldestFilesPastItsLimit() throws Exception {
        File dir = new File(ImageCache.getInstance().getCacheDir());
        long now = System.currentTimeMillis();
        File[] files = new File[10];
        for (int i = 0; i < files.length; i++) {
            files[i] = new File(dir, "big" + i + ".png");
            // 12 MB each (sparse), 120 MB together: past the cache's 100 MB
            try (RandomAccessFile raf = new RandomAccessFile(files[i], "rw")) {
                raf.setLength(12L * 1024 * 1024);
            }
            files[i].setLastModified(now - (files.length - i) * 60000L);
        }

        ContainerTestSupport.setStatic(ImageCache.class, "instance", null);
        ImageCache.init(app());

        assertFalse(files[0].exists());
        assertFalse(files[4].exists());
        assertTrue(files[9].exists());
        long total = 0;
        for (File f : dir.listFiles()) {
            total += f.length();
        }
        assertTrue(String.valueOf(total), total <= 100L * 1024 * 1024);
    }

    private static Bitmap bitmapOf(ImageView view) {
        Drawable drawable = view.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }
}
