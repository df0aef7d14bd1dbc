/*
 * Final step, run on the main thread: it takes only the context and task held by the given
 * VerifyAndInstallRunnable and passes them to ApkInstaller, without running that runnable.
 */
package com.lanbevan;

import com.lanbevan.install.ApkInstaller;
import com.lanbevan.utils.DiffLog;
import com.lanbevan.utils.log.Logger;

/**
 * 最后完成安装。
 */
class InstallCompleteRunnable implements Runnable {
	final VerifyAndInstallRunnable verifyRunnable;

	InstallCompleteRunnable(VerifyAndInstallRunnable verifyRunnable) {
		this.verifyRunnable = verifyRunnable;
	}
	
	@Override
	public void run() {
		DiffLog.log("DiffUpdate", "InstallMissionRunable() install 3");
		Logger.log("INSTALL: InstallMissionRunable() install 3");
		ApkInstaller.install(verifyRunnable.context, verifyRunnable.task);//开始安装
	}
}
