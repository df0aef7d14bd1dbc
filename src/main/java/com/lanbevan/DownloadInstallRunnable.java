/*
 * Fallback posted by mergeAndInstall when a patch cannot be applied or its result fails the check:
 * it resets the task and hands it to the shared Downloader.
 */
package com.lanbevan;

import com.lanbevan.download.Downloader;
import com.lanbevan.download.model.PatchTask;
import com.lanbevan.utils.log.Logger;

/**
 * 开始下载增量更新完整apk。
 */
class DownloadInstallRunnable implements Runnable {
	final DiffUpdateManager installer;
	final PatchTask task;

	DownloadInstallRunnable(DiffUpdateManager installer,PatchTask task) {
		this.installer = installer;
		this.task = task;
	}
	
	@Override
	public void run() {
		Logger.log("DIFFUPDATE: InstallMissionRunable() download 1");
		task.prepare();
		Downloader.getInstance().download(task);
	}
}
