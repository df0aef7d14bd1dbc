package com.qihoo.gamecenter.sdk.common.drawable;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * LruCache measured in bytes: a Bitmap value counts its byte size, any other value counts 1.
 */
public class BitmapLruCache<K, V> extends LruCache<K, V> {

    public BitmapLruCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(K key, V value) {
        if (value instanceof Bitmap) {
            return ((Bitmap) value).getByteCount();
        }
        return 1;
    }
}
