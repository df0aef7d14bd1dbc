package com.lanbevan.download;

import com.lanbevan.DiffUpdateManager;
import com.lanbevan.download.model.PatchTask;
import com.lanbevan.utils.AppContext;
import com.lanbevan.utils.FileUtils;
import com.lanbevan.utils.httpdownload.DownloadListener;
import com.lanbevan.utils.httpdownload.DownloadTask;
import com.lanbevan.utils.log.Logger;
import com.qihoo.download.DownloadManager;
import com.qihoo.http.RequestHandler;
import com.qihoo.http.RequestTask;

import java.io.File;

/**
 * Downloads for the diff update, run by the SDK's DownloadManager: a file to a path with its own
 * listener, or the full APK of a task, which is installed when it arrives.
 */
public class Downloader {
	private static final Downloader instance = new Downloader();

	public static Downloader getInstance() {
		return instance;
	}

	/**
	 * Fetches the full APK of the task (after {@link PatchTask#prepare()}) and hands it to the
	 * install, which checks it first.
	 */
	public void download(final PatchTask task) {
		Logger.log("DOWNLOAD: full apk " + task.url + " -> " + task.filePath);
		download(task.url, task.filePath, new DownloadListener() {
			@Override
			public boolean onStart(DownloadTask download) {
				return false;
			}

			@Override
			public int onError(DownloadTask download) {
				Logger.log("DOWNLOAD: full apk failed " + download.url);
				return 0;
			}

			@Override
			public int onComplete(DownloadTask download, boolean isCache) {
				DiffUpdateManager.getInstance().install(AppContext.getContext(), task);
				return 0;
			}
		});
	}

	/**
	 * onStart may claim the file (true: nothing is fetched and onComplete follows with isCache);
	 * otherwise a part already on disk is resumed. onComplete/onError run on the download thread.
	 */
	public void download(String url, final String path, final DownloadListener listener) {
		final DownloadTask download = new DownloadTask();
		download.url = url;
		download.filePath = path;
		DownloadManager.getInstance().createTask(url, path, new RequestHandler() {
			private boolean cached;

			@Override
			public boolean canHandle(RequestTask task) {
				cached = listener.onStart(download);
				if (cached) {
					return true;
				}
				long length = new File(path).length();
				if (length > 0 && length < task.totalSize) {
					task.downloadedSize = length;
				} else {
					FileUtils.deleteFile(path);
					task.downloadedSize = 0;
				}
				return false;
			}

			@Override
			public int process(RequestTask task) {
				// the listener has no progress callback
				return 0;
			}

			@Override
			public int process(RequestTask task, boolean success) {
				return success ? listener.onComplete(download, cached) : listener.onError(download);
			}
		});
	}
}
