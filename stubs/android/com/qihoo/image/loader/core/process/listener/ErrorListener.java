package com.qihoo.image.loader.core.process.listener;

import android.widget.ImageView;

/**
 * Stand-in for the image loader (outside library, small working replacement): told on the main
 * thread when an image could not be loaded.
 */
public interface ErrorListener {
    void onLoadError(String url, ImageView view, String reason);
}
