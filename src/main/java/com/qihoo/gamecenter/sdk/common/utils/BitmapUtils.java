package com.qihoo.gamecenter.sdk.common.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * Bitmap decoding and the frosted background of the floating menu.
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";
    /**
     * The image is shrunk by this factor before blurring, which also widens the blur.
     */
    private static final int BLUR_DOWNSCALE = 4;
    private static final int BLUR_RADIUS = 6;

    /**
     * Decodes an image file. With doNotScale the image keeps its full size; otherwise it is decoded
     * at the largest power-of-two reduction that still covers the screen. Returns null when the
     * file can't be decoded.
     */
    public static Bitmap decodeFile(String path, boolean doNotScale) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        if (!doNotScale) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                SdkLog.logDebug(TAG, "not an image: ", path);
                return null;
            }
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            int maxSide = Math.max(dm.widthPixels, dm.heightPixels);
            int imageSide = Math.max(options.outWidth, options.outHeight);
            int sample = 1;
            while (maxSide > 0 && imageSide / (sample * 2) >= maxSide) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            options.inJustDecodeBounds = false;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Returns a blurred copy (box blur, two passes each way) at a quarter of the size; the source
     * is left as it is. Null for a null or recycled source.
     */
    public static Bitmap blur(Bitmap source) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        int w = Math.max(1, source.getWidth() / BLUR_DOWNSCALE);
        int h = Math.max(1, source.getHeight() / BLUR_DOWNSCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, tmp, w, h, BLUR_RADIUS, true);
            boxBlur(tmp, pixels, w, h, BLUR_RADIUS, false);
        }
        Bitmap out = small.copy(Bitmap.Config.ARGB_8888, true);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * One box-blur pass along rows (horizontal) or columns, from src into dst.
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0;
            int count = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = src[index(line, clamp(i, length), w, horizontal)];
                a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                count++;
            }
            for (int i = 0; i < length; i++) {
                dst[index(line, i, w, horizontal)] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
                int out = src[index(line, clamp(i - radius, length), w, horizontal)];
                int in = src[index(line, clamp(i + radius + 1, length), w, horizontal)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}
