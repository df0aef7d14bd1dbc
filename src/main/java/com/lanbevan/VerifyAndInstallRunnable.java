/*
 * Worker-thread step posted by install(): a patch task goes to mergeAndInstall, and any other task
 * is checked by ApkChecker and, when it passes, has its install posted to the main thread.
 */
package com.lanbevan;

import android.content.Context;

import com.lanbevan.download.ApkChecker;
import com.lanbevan.download.model.PatchTask;
import com.lanbevan.utils.DiffLog;
import com.lanbevan.utils.log.Logger;

/**
 * 先验证文件的签名。
 */
class VerifyAndInstallRunnable implements Runnable {
	final DiffUpdateManager installer;
	Context context;
	PatchTask task;
	
	public VerifyAndInstallRunnable(DiffUpdateManager installer ,Context context, PatchTask task) {
		this.installer = installer;
		this.context = context;
		this.task = task;
		DiffLog.log("DiffUpdate", "InstallMissionRunable() " + hashCode());
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null || task == null) {
			return false;
		}
		PatchTask other = (PatchTask)o;
		if (other == null || !task.md5.equals(other.md5)) {
			return false;
		}
		return true;
	}

	
	@Override
	public void run() {
		// Claims the shared installing flag; if another run holds it, this one returns without
		// doing any work.
		if(!installer.installing.compareAndSet(false, true))
			return;
		// Only diff tasks whose file ends in .patch or .patch2 are merged; for example, a diff
		// task whose file is base.apk is checked as a full package.
		if (task.isDiff() && (task.filePath.endsWith(".patch") || task.filePath.endsWith(".patch2"))) {
			installer.mergeAndInstall(context, task);
		} else {
			ApkChecker.init();
			if (ApkChecker.check(task)) {
				installer.mainHandler.post(new InstallCompleteRunnable(this));//下载完成
				Logger.log("DOWNLOAD: success, md5 is verified");
			} else {
				Logger.log("DOWNLOAD: finish, md5 is error");
				Logger.log("INSTALL: apk file md5 or sign is't correct");
				Logger.log(10013);
			}
		}
		installer.installing.set(false);
	}
}
