package com.lanbevan.utils.httpdownload;

/**
 * Hears how a download ends. onStart returns true when the file is already there (nothing is
 * fetched; onComplete follows with isCache true).
 */
public interface DownloadListener {
	boolean onStart(DownloadTask download);

	int onError(DownloadTask download);

	int onComplete(DownloadTask download, boolean isCache);
}
