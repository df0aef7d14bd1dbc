package com.lanbevan.install;

import android.content.Context;

import com.lanbevan.download.model.PatchTask;
import com.lanbevan.utils.log.Logger;
import com.qihoo.download.common.IntentInstaller;

/**
 * Hands the checked APK of a task to the system installer.
 */
public class ApkInstaller {
	public static void install(Context context, PatchTask task) {
		Logger.log("INSTALL: " + task.filePath);
		IntentInstaller.installApk(context, task.filePath);
	}
}
