package com.lanbevan.download;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.lanbevan.download.model.PatchTask;
import com.lanbevan.utils.AppContext;
import com.lanbevan.utils.DiffLog;
import com.lanbevan.utils.Md5Verifier;

import java.io.File;

/**
 * Checks an APK before it is installed: its MD5 must be the task's, and an archive that names a
 * package must name the task's package.
 */
public class ApkChecker {
	private static final String TAG = "DiffUpdate";
	private static Context context;

	public static void init() {
		if (context == null) {
			context = AppContext.getContext();
		}
	}

	public static boolean check(PatchTask task) {
		if (task == null || TextUtils.isEmpty(task.filePath)) {
			return false;
		}
		File apk = new File(task.filePath);
		if (!Md5Verifier.verify(apk, task.md5)) {
			DiffLog.log(TAG, "check md5 failed " + task.filePath);
			return false;
		}
		if (context != null && !TextUtils.isEmpty(task.packageName)) {
			PackageInfo info = context.getPackageManager().getPackageArchiveInfo(task.filePath, 0);
			if (info != null && !task.packageName.equals(info.packageName)) {
				DiffLog.log(TAG, "check package failed " + info.packageName);
				return false;
			}
		}
		return true;
	}
}
