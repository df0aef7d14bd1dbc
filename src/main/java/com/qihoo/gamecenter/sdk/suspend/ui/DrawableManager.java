/*
 * Loads images through AssetDrawableLoader and turns them into view backgrounds, either as plain
 * drawables or as nine-patch drawables whose padding comes from the bitmap's chunk. getInstance
 * keeps one shared object that holds the Context every loader needs, and with a null Context the
 * loaders return null. Both apply methods load a normal, a pressed and a disabled image, put them
 * into a StateListDrawable and pass it to setViewBackground.
 */
package com.qihoo.gamecenter.sdk.suspend.ui;

import android.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import com.qihoo.gamecenter.sdk.common.drawable.AssetDrawableLoader;
import com.qihoo.gamecenter.sdk.suspend.constants.SuspendLog;

public class DrawableManager {
    private static final String TAG = "DrawableManager";

    private static DrawableManager instance;
    private Context context;

    private DrawableManager(Context context) {
        if (context != null) {
            this.context = context;
        }
    }

    // 第三个参数未使用，圆角与描边宽度固定
    public static GradientDrawable createBorderedDrawable(String strokeColorStr, String fillColorStr, int ignored) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
        // color fails before any drawable is built.
        int strokeColor = Color.parseColor(strokeColorStr);
        int fillColor = Color.parseColor(fillColorStr);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(fillColor);
        gradientDrawable.setCornerRadius(20.0F);
        // Example: ("#FF0000", "#FFFFFF", 0) gives a white fill with a 5-pixel red border and
        // 20-pixel rounded corners.
        gradientDrawable.setStroke(5, strokeColor);
        return gradientDrawable;
    }

    public Bitmap loadBitmap(int assetId) {
        if (context == null) {
            return null;
        }
        byte[] data = AssetDrawableLoader.loadRawResBytes(context, ViewTextKeys.emptyKeyM, assetId);
        // Null or empty data gives null without decoding, and decodeByteArray also returns null
        // for bytes it cannot decode, so callers must check for null.
        return (data != null && data.length > 0) ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
    }

    public Drawable loadDrawable(int assetId) {
        if (context == null) {
            return null;
        }
        return AssetDrawableLoader.loadDrawableFromAssets(context, ViewTextKeys.emptyKeyM, assetId);
    }

    public static DrawableManager getInstance(Context context) {
        // Only the first call builds the object, so later calls ignore their Context argument.
        if (instance == null) {
            instance = new DrawableManager(context);
        }
        return instance;
    }

    public void applyNinePatchBackground(View view, int normalAssetId, int pressedAssetId, int disabledAssetId) {
        if (context == null) {
            return;
        }
        try {
            NinePatchDrawable normalDrawable = loadNinePatchDrawable(normalAssetId);
            NinePatchDrawable pressedDrawable = loadNinePatchDrawable(pressedAssetId);
            NinePatchDrawable disabledDrawable = loadNinePatchDrawable(disabledAssetId);
            StateListDrawable stateDrawable = new StateListDrawable();
            // StateListDrawable uses the first entry whose states the view has, so order matters:
            // a view that is pressed and enabled, or enabled and focused, gets the pressed image;
            // any other enabled view gets the normal one; a disabled but focused view gets the
            // pressed one.
            stateDrawable.addState(new int[]{R.attr.state_pressed, R.attr.state_enabled}, pressedDrawable);
            stateDrawable.addState(new int[]{R.attr.state_enabled, R.attr.state_focused}, pressedDrawable);
            stateDrawable.addState(new int[]{R.attr.state_enabled}, normalDrawable);
            stateDrawable.addState(new int[]{R.attr.state_focused}, pressedDrawable);
            if (disabledDrawable != null) {
                // An empty state set matches any state, so as the last entry it serves disabled,
                // unfocused views; placed earlier it would hide every entry after it.
                stateDrawable.addState(new int[0], disabledDrawable);
            }
            setViewBackground(view, stateDrawable);
        } catch (Exception e) {
            SuspendLog.logException(TAG, e);
        }
    }

    // 按小端序从 chunk 中读取 int
    private static int readChunkInt(byte[] data, int offset) {
        // Example: bytes 08 00 00 00 starting at offset give 8; the array must hold at least
        // offset + 4 bytes.
        return data[offset + 0] | (data[offset + 1] << 8) | (data[offset + 2] << 16) | (data[offset + 3] << 24);
    }

    // 从 9-patch chunk 中读取内边距
    public static void readNinePatchPadding(byte[] chunkData, Rect padding) {
        // Fields are read in the order left, right, top, bottom at offsets 12, 16, 20 and 24, so
        // the chunk must hold at least 28 bytes.
        padding.left = readChunkInt(chunkData, 12);
        padding.right = readChunkInt(chunkData, 16);
        padding.top = readChunkInt(chunkData, 20);
        padding.bottom = readChunkInt(chunkData, 24);
    }

    public NinePatchDrawable loadNinePatchDrawable(int assetId) {
        Bitmap bitmap = loadBitmap(assetId);
        if (bitmap != null) {
            byte[] chunkData = bitmap.getNinePatchChunk();
            Rect padding = new Rect();
            readNinePatchPadding(chunkData, padding);
            return new NinePatchDrawable(context != null ? context.getResources() : null, bitmap, chunkData, padding, null);
        }
        return null;
    }

    public void applyStateBackground(View view, int normalAssetId, int pressedAssetId, int disabledAssetId) {
        try {
            // This method has no Context check of its own; with a null Context each loadDrawable
            // returns null. Its state entries and their order match applyNinePatchBackground.
            Drawable normalDrawable = loadDrawable(normalAssetId);
            Drawable pressedDrawable = loadDrawable(pressedAssetId);
            Drawable disabledDrawable = loadDrawable(disabledAssetId);
            StateListDrawable stateDrawable = new StateListDrawable();
            stateDrawable.addState(new int[]{R.attr.state_pressed, R.attr.state_enabled}, pressedDrawable);
            stateDrawable.addState(new int[]{R.attr.state_enabled, R.attr.state_focused}, pressedDrawable);
            stateDrawable.addState(new int[]{R.attr.state_enabled}, normalDrawable);
            stateDrawable.addState(new int[]{R.attr.state_focused}, pressedDrawable);
            if (disabledDrawable != null) {
                stateDrawable.addState(new int[0], disabledDrawable);
            }
            setViewBackground(view, stateDrawable);
        } catch (Exception e) {
            SuspendLog.logException(TAG, e);
        }
    }

    public void setViewBackground(View view, Drawable drawable) {
        view.setBackgroundDrawable(drawable);
    }
}
