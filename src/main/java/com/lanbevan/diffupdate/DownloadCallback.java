/*
 * Download listener: on completion it verifies the file against the expected MD5, moves it to the
 * path PathHelper resolves from its file name, and posts a PatchResultRunnable on the manager's
 * handler to record it. A file that fails the check is left in place and nothing is posted.
 */
package com.lanbevan.diffupdate;

import com.lanbevan.utils.FileUtils;
import com.lanbevan.utils.Md5Verifier;
import com.lanbevan.utils.PathHelper;
import com.lanbevan.utils.httpdownload.DownloadListener;
import com.lanbevan.utils.httpdownload.DownloadTask;

import java.io.File;

class DownloadCallback implements DownloadListener {

	final SoPatchManager manager;
	final String expectedMd5;
	final boolean isOldSo;

	DownloadCallback(SoPatchManager manager, final String expectedMd5, boolean isOldSo) {
		this.manager = manager;
		this.expectedMd5 = expectedMd5;
		this.isOldSo = isOldSo;
	}
	
	@Override
	public boolean onStart(DownloadTask download) {
		return false;
	}

	@Override
	public int onError(DownloadTask download) {
		return 0;
	}

	@Override
	public int onComplete(DownloadTask download, boolean isCache) {
		if(Md5Verifier.verify(new File(download.filePath), expectedMd5)) {
			String newMd5 = FileUtils.getFileName(download.filePath);
			String newPath = PathHelper.resolvePath(newMd5);
			// Removes any earlier file at the target path before copying.
			FileUtils.deleteFile(new File(newPath));
			// 拷贝
			FileUtils.copyFile(new File(download.filePath), new File(newPath));
			FileUtils.deleteFile(download.filePath);
			manager.handler.post(new PatchResultRunnable(this, newMd5));
		}
		
		return 0;
	}

}
