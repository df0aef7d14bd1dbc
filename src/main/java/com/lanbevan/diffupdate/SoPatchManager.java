/*
 * Merges a downloaded patch with the installed APK of a package, and tracks two native library
 * files whose paths and checksums come from config. applyPatch writes the merged output beside the
 * patch, points the task at it on success, then deletes the patch. isSoReady and downloadSoFiles
 * call initialize first so config is loaded before they read it.
 */
package com.lanbevan.diffupdate;

import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.util.PatchUtil;
import com.lanbevan.download.Downloader;
import com.lanbevan.download.PatchDirectory;
import com.lanbevan.download.model.PatchTask;
import com.lanbevan.utils.AppContext;
import com.lanbevan.utils.DiffLog;
import com.lanbevan.utils.FileUtils;
import com.lanbevan.utils.PackageUtils;
import com.lanbevan.utils.PathHelper;
import com.lanbevan.utils.UrlUtils;

import java.io.File;

public class SoPatchManager {

	/**
	 * Created eagerly; getInstance always returns this one instance.
	 */
	private static SoPatchManager self = new SoPatchManager();
	
	/**
	 * Makes config.load run only on the first initialize call; no synchronization is shown.
	 */
	private boolean initialized = false;
	
	SoUpdateConfig config = new SoUpdateConfig();
	
	/**
	 * Once a flag turns true nothing here resets it, so later isSoReady calls skip that library's
	 * checks.
	 */
	boolean oldSoValid = false;
	boolean newSoValid = false;
	
	String TAG = "DiffUpdate";
	
	Handler handler = new Handler(Looper.getMainLooper());
	
	public void initialize() {
		if(initialized) {
			return;
		}
		
		initialized = true;
		config.load();
	}
	
	public boolean isSoReady() {
		
		initialize();
		
		// PathHelper.isValid is consulted only after the checksum matches; a mismatch leaves the
		// flag false, so the check repeats next call.
		if(!oldSoValid && FileUtils.isFileMatch(config.oldSoFile, config.oldSoMd5)) {
			oldSoValid = PathHelper.isValid(config.oldSoFile);
		}
		
		if(!newSoValid && FileUtils.isFileMatch(config.newSoFile, config.newSoMd5)) {
			newSoValid = PathHelper.isValid(config.newSoFile);
		}
		
		return oldSoValid && newSoValid;
	}
	
	public static SoPatchManager getInstance() {
		return self;
	}
	
	public boolean applyPatch(PatchTask task) {
		
		PackageInfo packageInfo = PackageUtils.getPackageInfo(AppContext.getContext(), task.packageName);

		// A missing package gives an empty path, which leads to the else branch that deletes the
		// patch and returns false.
		String sourceApk = packageInfo != null ? packageInfo.applicationInfo.sourceDir : "";
		DiffLog.log(TAG, "mergeApk " + task.version + " " +task.taskType + " " + task.filePath);
		boolean mergeResult = false;

		if (!TextUtils.isEmpty(sourceApk)) {
			int error = 0;
			File patchFile = new File(task.filePath);
			// For /d/p.patch this gives /d/merged_p.patch before generateUniquePath is applied.
			String mergeTarget = patchFile.getParent() + "/merged_" + patchFile.getName();
			mergeTarget = FileUtils.generateUniquePath(mergeTarget, ".apk");
			// A result of 0 routes to b; any other value routes to the three-argument a, whose
			// element 0 becomes the error code.
			int type = PatchUtil.a(task.filePath);
			String patchPath = task.filePath;
			if (type == 0) {
				error = PatchUtil.b(sourceApk, mergeTarget, patchPath);
				DiffLog.log(TAG, "oldPatch error " + String.valueOf(error) + " " + task.version + " " + task.filePath);
			} else {
				long[] tips = PatchUtil.a(sourceApk, mergeTarget, patchPath);
				error = (int) tips[0];
				DiffLog.log(TAG, "newPatch error " + String.valueOf(tips[0]) +
						" " + String.valueOf(tips[1]) + " " + String.valueOf(tips[2]) +
						" " + String.valueOf(tips[3]) + " " + String.valueOf(tips[4]) +
						" " + String.valueOf(tips[5]) +
						" " + task.version + " " + task.filePath
						);
			}
			mergeResult = PatchUtil.a(type, error);
			DiffLog.log(TAG, "mergeApk mergeResult: " + mergeResult);
			// Success also requires the merged file to exist; otherwise any partial output is
			// deleted.
			if (!mergeResult || !FileUtils.exists(mergeTarget)) {
				mergeResult = false;
				FileUtils.deleteFile(mergeTarget);
			} else {
				task.filePath = mergeTarget;
			}
			// patchPath keeps the original path, so the patch is removed even after task.filePath
			// was changed.
			cleanupMergeFiles(patchPath);
		} else {
			FileUtils.deleteFile(task.filePath);
		}
		return mergeResult;
	}
	
	/**
	 * 清除合并过程中生成的临时文件。
	 * @param patchPath 补丁文件路径
	 */
	private void cleanupMergeFiles(String patchPath) {
		FileUtils.deleteFile(patchPath);
		String name = FileUtils.getFileName(patchPath);
		File dir = new File(patchPath).getParentFile();
		String prefix = dir.getAbsolutePath() + "/patch_merged_" + name;
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory() && child.getName().startsWith(prefix)) {
					FileUtils.deleteDir(child.getAbsolutePath());
				}
			}
		}
		FileUtils.deleteDir(prefix);
	}
	
	
	
	public void downloadSoFiles(String oldSoUrl, String newSoUrl) {
		initialize();
		
		downloadSoFile(oldSoUrl, config.oldSoMd5, true);
		
		downloadSoFile(newSoUrl, config.newSoMd5, false);
	}
	
	public void downloadSoFile(String url, String localMd5, boolean isOldSo) {
		
		String md5 = UrlUtils.parseMd5(url);
		
		// Skips the download when the URL carries no checksum or one equal, ignoring case, to the
		// stored value.
		if(TextUtils.isEmpty(md5) || md5.equalsIgnoreCase(localMd5)) {
			return;
		}
		
		if(TextUtils.isEmpty(url)) {
			return;
		}
		
		String path = PatchDirectory.getInstance().getDir() + "/" + UrlUtils.parseFileName(url);
		// Removes any earlier file at the target path before downloading.
		FileUtils.deleteFile(path);
		Downloader.getInstance().download(url, path, new DownloadCallback(this, md5, isOldSo));
	}
	

	
}
