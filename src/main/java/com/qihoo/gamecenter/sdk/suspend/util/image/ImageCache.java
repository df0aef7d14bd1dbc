/*
 * Keeps downloaded images as files in the "image" subdirectory of the base file cache, limited to
 * 100 MB, behind one process-wide instance. init creates that instance once. loadBitmap maps a URL
 * to its cached file path and decodes the file into a bitmap.
 */
package com.qihoo.gamecenter.sdk.suspend.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.StreamUtils;
import com.qihoo.gamecenter.sdk.suspend.cache.BaseFileCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ImageCache extends BaseFileCache {

	/**
	 * Stays null until init is called with a non-null context. Until then getInstance returns
	 * null, and later init calls do nothing.
	 */
	private static ImageCache instance;

	@Override
	protected String getSubDir() {
		return "image";
	}

	public ImageCache(Context context) {
		super(context);
	}

	public static void init(Context context) {
		if (instance == null && context != null) {
			instance = new ImageCache(context);
		}
	}

	public static ImageCache getInstance() {
		return instance;
	}

	@Override
	protected int getMaxSizeMb() {
		return 100;
	}

	/**
	 * Returns null when the URL has no cached path, the file is missing, or decoding fails.
	 */
	public Bitmap loadBitmap(String url) {
		String path = getCachedPath(url);
		if (TextUtils.isEmpty(path)) {
			return null;
		}

		File f = new File(path);

		Bitmap bm = null;
		if (f.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(f);
				bm = BitmapFactory.decodeStream(fis);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				StreamUtils.closeQuietly(fis);
			}

			// A file that exists but does not decode is deleted, so the next load for that URL
			// finds no file at all.
			if (bm == null) {
				// 删除异常文件
				f.delete();
			}
		}

		return bm;
	}

}
