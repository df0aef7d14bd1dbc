/*
 * Runs installs of downloaded update packages on a worker thread through one shared instance.
 * install() posts a VerifyAndInstallRunnable, which either verifies the file directly or calls
 * mergeAndInstall for a patch. mergeAndInstall applies the patch, checks the result, and posts to
 * the main thread either the install or, on failure, a download of the full package.
 */
package com.lanbevan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanbevan.download.ApkChecker;
import com.lanbevan.download.model.PatchTask;
import com.lanbevan.diffupdate.SoPatchManager;
import com.lanbevan.utils.thread.WorkerThread;
import com.lanbevan.utils.log.Logger;
import com.lanbevan.utils.record.TaskRecorder;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 增量升级管理类
 */
public class DiffUpdateManager {
	private static DiffUpdateManager installer= new DiffUpdateManager();
	Handler mainHandler = new Handler(Looper.getMainLooper());
	WorkerThread patchManager = null;
	/**
	 * Set by VerifyAndInstallRunnable for the length of its run; install() returns early while it
	 * is true.
	 */
	AtomicBoolean installing = new AtomicBoolean(false);

	public static DiffUpdateManager getInstance() {
		return installer;
	}
	
	/**
	 * 使用PatchUtil合并补丁和源APK文件。
	 */
	void mergeAndInstall(final Context context, final PatchTask task) {
		Logger.log("DIFFUPDATE: mergeApk run() begin " + hashCode());
		// Stays false if either the patch or the check fails, which sends the task to a full
		// download.
		boolean checked = false;
		if(SoPatchManager.getInstance().applyPatch(task)) {
			Logger.log("DIFFUPDATE: mergeApk merge ok ");
			ApkChecker.init();
			if (ApkChecker.check(task)) {
				checked = true;
				Logger.log("DIFFUPDATE: mergeApk check ok 2 ");
			} 
		}
		if (!checked){
			mainHandler.post(new DownloadInstallRunnable(this,task));
		}else{
			mainHandler.post(new InstallCompleteRunnable(new VerifyAndInstallRunnable(this,context,task)));
		}
	}
	
	/**
	 * 安装一个下载完成的信息。
	 */
	public void install(final Context context, final PatchTask task) {
		if(installing.get())
			return;
		if (patchManager == null) {
			patchManager = new WorkerThread("install_thread");
			patchManager.start();
		}
		patchManager.post(new VerifyAndInstallRunnable(this,context, task));
		if (!TextUtils.isEmpty(task.packageName)) {
			TaskRecorder.record(context, task.packageName);
		}
	}
}
