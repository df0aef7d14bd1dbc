package com.qihoo.image.loader.core.display;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the image loader (outside library, small working replacement): how one image is
 * shown. Built by the ImageLoader.build*Options factories.
 */
public class DisplayOptions {

    final Bitmap.Config decodeConfig;
    final Drawable loadingDrawable;
    final Drawable emptyUrlDrawable;
    final Drawable failDrawable;
    final int failResId;
    final int cornerDp;

    DisplayOptions(Bitmap.Config decodeConfig, Drawable loadingDrawable, Drawable emptyUrlDrawable,
                   Drawable failDrawable, int failResId, int cornerDp) {
        this.decodeConfig = decodeConfig;
        this.loadingDrawable = loadingDrawable;
        this.emptyUrlDrawable = emptyUrlDrawable;
        this.failDrawable = failDrawable;
        this.failResId = failResId;
        this.cornerDp = cornerDp;
    }
}
