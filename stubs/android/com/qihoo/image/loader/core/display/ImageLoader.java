package com.qihoo.image.loader.core.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.qihoo.image.loader.core.process.listener.ErrorListener;
import com.qihoo.image.loader.core.process.listener.LoadListener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the image loader (outside library, small working replacement). It loads an image
 * from an http(s) URL, a file:// URL or a file path on a worker thread, keeps decoded bitmaps in a
 * memory cache, and sets the result on the ImageView on the main thread: the loading drawable
 * while it loads, the empty-URL drawable for an empty URL, the fail drawable (or the drawable
 * resource failResId) when loading fails, and the bitmap with rounded corners when the options ask
 * for them. A view reused for another URL meanwhile keeps the newer request.
 */
public class ImageLoader {

    private static final int TIMEOUT_MS = 15000;

    private static Context appContext;
    private static ExecutorService executor;
    private static LruCache<String, Bitmap> cache;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized void init(Context context) {
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        if (executor == null) {
            executor = Executors.newFixedThreadPool(3);
        }
        if (cache == null) {
            cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
        }
    }

    public static DisplayOptions buildOptions(Bitmap.Config decodeConfig, Drawable loading, Drawable fail, int failResId) {
        return new DisplayOptions(decodeConfig, loading, fail, fail, failResId, 0);
    }

    public static DisplayOptions buildShapedOptions(Bitmap.Config decodeConfig, Drawable loading, Drawable fail,
                                                    int failResId, int cornerDp) {
        return new DisplayOptions(decodeConfig, loading, fail, fail, failResId, cornerDp);
    }

    public static DisplayOptions buildDefaultOptions(Drawable loading, Drawable emptyUrl, Drawable fail) {
        return new DisplayOptions(null, loading, emptyUrl, fail, 0, 0);
    }

    public static void displayImage(String url, ImageView view, DisplayOptions options) {
        displayImageWithListeners(url, view, options, null, null);
    }

    public static void displayImageWithListeners(final String url, final ImageView view, DisplayOptions options,
                                                 final LoadListener loadListener, final ErrorListener errorListener) {
        if (view == null) {
            return;
        }
        init(view.getContext());
        final DisplayOptions opts = options != null ? options : buildDefaultOptions(null, null, null);
        view.setTag(url);
        if (TextUtils.isEmpty(url)) {
            view.setImageDrawable(opts.emptyUrlDrawable);
            if (errorListener != null) {
                errorListener.onLoadError(url, view, "empty url");
            }
            return;
        }
        final String key = url + "#" + opts.cornerDp;
        Bitmap cached = cache.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            if (loadListener != null) {
                loadListener.onLoadComplete(url, view, cached);
            }
            return;
        }
        view.setImageDrawable(opts.loadingDrawable);
        final float density = view.getResources().getDisplayMetrics().density;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String reason = null;
                try {
                    bitmap = decode(url, opts.decodeConfig);
                    if (bitmap == null) {
                        reason = "not an image";
                    } else if (opts.cornerDp > 0) {
                        bitmap = roundCorners(bitmap, opts.cornerDp * density);
                    }
                } catch (Throwable e) {
                    reason = e.toString();
                }
                final Bitmap result = bitmap;
                final String failReason = reason;
                if (result != null) {
                    cache.put(key, result);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!url.equals(view.getTag())) {
                            return; // the view was given another URL meanwhile
                        }
                        if (result != null) {
                            view.setImageBitmap(result);
                            if (loadListener != null) {
                                loadListener.onLoadComplete(url, view, result);
                            }
                        } else {
                            view.setImageDrawable(failDrawable(opts));
                            if (errorListener != null) {
                                errorListener.onLoadError(url, view, failReason);
                            }
                        }
                    }
                });
            }
        });
    }

    private static Drawable failDrawable(DisplayOptions opts) {
        if (opts.failDrawable != null || opts.failResId == 0 || appContext == null) {
            return opts.failDrawable;
        }
        try {
            return appContext.getResources().getDrawable(opts.failResId);
        } catch (Exception e) {
            return null;
        }
    }

    private static Bitmap decode(String url, Bitmap.Config config) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (config != null) {
            options.inPreferredConfig = config;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                byte[] data = readAll(conn.getInputStream());
                return BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } finally {
                conn.disconnect();
            }
        }
        String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
        byte[] data = readAll(new FileInputStream(path));
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static Bitmap roundCorners(Bitmap source, float radius) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return output;
    }
}
