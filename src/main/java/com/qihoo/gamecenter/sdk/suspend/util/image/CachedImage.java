/*
 * Carries a decoded bitmap from a loader worker thread to the UI handler, together with the URL
 * that keys the waiting views and whether the bitmap is blurred.
 */
package com.qihoo.gamecenter.sdk.suspend.util.image;

import android.graphics.Bitmap;

/**
 * 缓存图片对象。
 * 
 */
class CachedImage {

	private String url;

	private Bitmap bitmap;

	private boolean blurred;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public String getUrl() {
		return url;
	}

	public boolean isBlurred() {
		return blurred;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setBlurred(boolean blurred) {
		this.blurred = blurred;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
