/*
 * Downloads one image URL to the path the image cache assigns, commits the file in the cache, and
 * hands the resulting local path to the callback, or "" on any failure. run does both steps on
 * whatever thread executes the task.
 */
package com.qihoo.gamecenter.sdk.suspend.image;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.suspend.util.image.ImageCache;
import com.qihoo.gamecenter.sdk.suspend.constants.SuspendLog;

public class ImageDownloadTask implements Runnable {
	
	public static final int RESULT_SUCCESS = 100;
	public static final int RESULT_FAILURE = 101;
	private final int retries = 0;
	private final String TAG = "DownLoadImageTask";
	private final Context context;
	private final String imageUrl;
	private final ImageLoadCallback callback;
	
	public ImageDownloadTask(Context context, String imageUrl, ImageLoadCallback callback) {
		this.context = context;
		this.callback = callback;
		this.imageUrl = imageUrl;
	}
	
	/**
	 * Returns "" when the cache gives no target path or the download fails. If the download
	 * or the commit throws, "" is returned as well.
	 */
	protected String downloadImage() {
		// obtainPath gives the place to write the file; on success the path passed on is the one
		// commitByUrl returns, not this one.
		String path = ImageCache.getInstance().obtainPath(imageUrl);
		if (TextUtils.isEmpty(path)) {
			return "";
		}
		
		try {
			String result = HttpExecutor.downloadToFile(imageUrl, path);
			boolean isFailed = TextUtils.isEmpty(result);
			if (isFailed) {
				SuspendLog.info(TAG, "下载 图片 失败");
				return "";
			}

			path = ImageCache.getInstance().commitByUrl(imageUrl);
			SuspendLog.info(TAG, "下载 图片 成功" + path);
		} catch (Throwable e) {
			e.printStackTrace();
			path = "";
		}
		
		return path;
	}
	
	@Override
	public void run() {

		String result = downloadImage();
		deliverResult(result);
	}
	
	protected void deliverResult(String result) {
		if (callback != null) {
			// The id argument is always 0 here; an empty localPath tells the receiver that the
			// download failed.
			callback.onResult(result, imageUrl, 0);
		}
	}
}
