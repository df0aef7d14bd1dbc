package com.qihoo.image.loader.core.process.listener;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Stand-in for the image loader (outside library, small working replacement): told on the main
 * thread when an image was loaded and set on its view.
 */
public interface LoadListener {
    void onLoadComplete(String url, ImageView view, Bitmap bitmap);
}
