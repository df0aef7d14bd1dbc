package com.lanbevan.utils.httpdownload;

/**
 * A file being downloaded: where from and where to.
 */
public class DownloadTask {
	public String url;
	public String filePath;
}
