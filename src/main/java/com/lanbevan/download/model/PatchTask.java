package com.lanbevan.download.model;

import com.lanbevan.download.PatchDirectory;

/**
 * One update of a package: a downloaded patch (diff) to merge with the installed APK, or a full
 * APK. md5 is the MD5 of the complete new APK, which the merged file must match too; url is where
 * the full APK is fetched when a merge fails.
 */
public class PatchTask {
	public static final int TYPE_FULL = 0;
	public static final int TYPE_DIFF = 1;

	public String packageName;
	public int version;
	public int taskType = TYPE_FULL;
	public String md5;
	public String url;
	public String filePath;

	public boolean isDiff() {
		return taskType == TYPE_DIFF;
	}

	/**
	 * Turns the task into the download of the full APK, saved in the patch directory.
	 */
	public void prepare() {
		taskType = TYPE_FULL;
		filePath = PatchDirectory.getInstance().getDir() + "/" + packageName + "_" + version + ".apk";
	}

	@Override
	public String toString() {
		return "PatchTask{" + packageName + " v" + version + " type=" + taskType + " " + filePath + "}";
	}
}
