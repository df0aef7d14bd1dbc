/*
 * Keeps a disk cache of files named after the last path segment of a url. The cache lives under
 * external storage when it is mounted and under the app cache directory otherwise, with an
 * optional subclass subdirectory. A write goes through obtainPath, which gives a .tmp path, and
 * then commitFile, which copies the tmp to the final name, deletes the tmp, stamps the time and
 * trims the cache. getCachedPath refreshes the modification time of a file it finds, so recently
 * used files are deleted last. cacheDirPath is resolved once and reused, and sdCardMounted picks
 * the volume that getAvailableMb measures.
 */
package com.qihoo.gamecenter.sdk.suspend.cache;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils2;
import com.qihoo.gamecenter.sdk.support.utils.AppUtils;
import com.qihoo.gamecenter.sdk.suspend.constants.SuspendLog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The constructor calls init, which calls getMaxSizeMb before any subclass constructor body runs,
 * so overrides must not rely on subclass fields.
 */
public abstract class BaseFileCache {

	private static final String TAG = "LocalBaseFileCache";

	private static final String CACHE_SUBDIR = "360gamecentersdk/.cache";
	private static final String TMP_SUFFIX = ".tmp";

	public static final int BYTES_PER_MB = 1048576;// ( 1024 * 1024 );
	public static final int INITIAL_VERSION = 1;

	protected Context context;
	/**
	 * Set by getCacheDir and refreshMountState.
	 */
	protected boolean sdCardMounted = false;
	/**
	 * Null until getCacheDir first resolves it, and never recomputed after that, even if the mount
	 * state changes.
	 */
	protected String cacheDirPath = null;
	/**
	 * Replaced by getMaxSizeMb in init; 10 applies only before that.
	 */
	protected int maxCacheSizeMb = 10;

	public BaseFileCache(Context context) {
		this.context = context;
		init();
	}

	private String fileNameOf(String url) {
		String[] elems = url.split("/");
		return elems[elems.length - 1];
	}

	/**
	 * Must stay consistent with buildTmpPath, which rebuilds the same .tmp path from a bare file
	 * name.
	 */
	private String tmpNameOf(String url) {
		String[] elems = url.split("/");
		return elems[elems.length - 1] + TMP_SUFFIX;
	}

	/**
	 * Deletes the oldest files (about 40% of them) when the cache is over its size limit
	 * or free space drops below 1 MB.
	 */
	private boolean trimCache(String cacheDirPath) {
		if (TextUtils.isEmpty(cacheDirPath)) {
			return false;
		}

		File cacheDir = new File(cacheDirPath);
		File[] cacheFiles = cacheDir.listFiles();
		// An empty or unlistable directory counts as success with nothing to delete.
		if (cacheFiles == null || cacheFiles.length <= 0)
			return true;

		int filesSize = 0;
		for (int i = 0, len = cacheFiles.length; i < len; i++)
			filesSize += cacheFiles[i].length();

		// Trims when the total in bytes exceeds the limit (10 MB is 10485760 bytes) or when less
		// than 1 MB is free.
		if (filesSize > maxCacheSizeMb * BYTES_PER_MB || 1 > getAvailableMb()) {
			// Sorted oldest modification time first, so the least recently written or touched
			// files go first.
			Arrays.sort(cacheFiles, new ModifiedTimeComparator());
			// This is 40% of the file count plus one, e.g. 5 for 10 files; the loop stops once
			// deleteIndex passes it or the array ends.
			int deleteCount = (int) (cacheFiles.length * 0.4 + 1);
			int deleteIndex = 0;
			int index = 0;
			while (deleteIndex <= deleteCount && index < cacheFiles.length) {
				if (cacheFiles[index] != null) {
					SuspendLog.info(TAG, "removeCache delete=" + cacheFiles[index].getName());
					cacheFiles[index].delete();
					// A null slot marks the file as deleted, so the empty-file pass below skips
					// it.
					cacheFiles[index] = null;
					deleteIndex++;
				}
				index++;
			}

			for (int i = 0; i < cacheFiles.length; i++) {
				if (cacheFiles[i] != null && cacheFiles[i].length() <= 0) {
					cacheFiles[i].delete();
					cacheFiles[i] = null;
				}
			}
		}
		// Compares free MB with the size limit; both callers in this class ignore the result.
		return getAvailableMb() > maxCacheSizeMb;
	}

	/**
	 * Sets the time to now so trimCache sorts the file as newest; failures are printed and
	 * otherwise ignored.
	 */
	private void touchFile(String filePath) {
		if (TextUtils.isEmpty(filePath))
			return;

		try {
			long now = System.currentTimeMillis();
			new File(filePath).setLastModified(now);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes a cached file and its temporary file.
	 */
	public void deleteCache(String fileName) {
		if (TextUtils.isEmpty(fileName)) return;

		// Both paths go through getCacheDir, which may resolve and create the directory on first
		// use.
		FileUtils2.deleteFile(getCacheDir() + "/" + fileName + TMP_SUFFIX);
		FileUtils2.deleteFile(getCacheDir() + "/" + fileName);
	}

	public void deleteCacheByUrl(String cacheUrl) {
		if (TextUtils.isEmpty(cacheUrl)) return;

		deleteCache(fileNameOf(cacheUrl));
	}

	/**
	 * Deletes the temporary file of a cached file.
	 */
	public void deleteTmpFile(String fileName) {
		if (TextUtils.isEmpty(fileName)) return;

		FileUtils2.deleteFile(getCacheDir() + "/" + fileName + TMP_SUFFIX);
	}

	public void deleteTmpByUrl(String cacheUrl) {
		if (TextUtils.isEmpty(cacheUrl)) return;

		deleteTmpFile(fileNameOf(cacheUrl));
	}

	/**
	 * Returns only an existing committed file, never its .tmp, and touches it so trimming removes
	 * it last.
	 */
	public String getCachedPath(String url) {
		if (TextUtils.isEmpty(url)) return null;

		return getFileChecked(fileNameOf(url), true);
	}

	/**
	 * Builds the path without checking that the file exists.
	 */
	public String buildPath(String cachedFileName) {
		if (TextUtils.isEmpty(cachedFileName))
			return null;
		return getCacheDir() + "/" + cachedFileName;
	}

	public String buildPathByUrl(String cacheFileUrl) {
		if (TextUtils.isEmpty(cacheFileUrl)) return null;

		return buildPath(fileNameOf(cacheFileUrl));
	}

	public String buildTmpPath(String cachedFileName) {
		if (TextUtils.isEmpty(cachedFileName))
			return null;
		return getCacheDir() + "/" + cachedFileName + TMP_SUFFIX;
	}

	/**
	 * Returns the temporary file path for a url.
	 *
	 * @return null if the url is empty or there is not enough free space
	 */
	public String obtainPath(String cacheUrl) {
		if (TextUtils.isEmpty(cacheUrl))
			return null;
		// Needs more than 11 MB free, because hasSpace adds 1 MB of headroom to the 10 asked for.
		if (!hasSpace(10))
			return null;
		return getCacheDir() + "/" + tmpNameOf(cacheUrl);
	}

	/**
	 * Moves the temporary file to its final cache path and trims the cache.
	 * Returns null on error or when free space is too low.
	 */
	public String commitFile(String cachedFileName) {
		if (TextUtils.isEmpty(cachedFileName))
			return null;
		// Refuses when less than 1 MB is free, before touching any file.
		if (1 > getAvailableMb())
			return null;

		String path = getCacheDir() + "/" + cachedFileName;
		try {
			File tmpFile = new File(buildTmpPath(cachedFileName));
			File curFile = new File(path);
			if (curFile.exists())
				curFile.delete();

			// If the copy throws, the tmp file is left in place and null is returned through the
			// catch.
			FileUtils2.copyFile(tmpFile, curFile);

			tmpFile.delete();
			// Touched before trimming, so the new file sorts as newest and is removed last.
			touchFile(path);
			trimCache(getCacheDir());
			return path;
		} catch (IOException e) {
			SuspendLog.logException(TAG, e);
		}
		return null;
	}

	public String commitByUrl(String url) {
		if (TextUtils.isEmpty(url)) return null;
		return commitFile(fileNameOf(url));
	}

	/**
	 * Does nothing until getCacheDir has set cacheDirPath; it recreates the directory if it has
	 * been removed since.
	 */
	public void ensureDir() {
		if (TextUtils.isEmpty(cacheDirPath))
			return;
		File file = new File(cacheDirPath);
		if (!file.exists()) {
			file.mkdirs();
			AppUtils.prepareDir(cacheDirPath);
		}
	}

	/**
	 * Returns null without a context; otherwise the first call resolves and creates the directory,
	 * and later calls return the stored path.
	 */
	public String getCacheDir() {
		if (context == null)
			return null;
		if (!TextUtils.isEmpty(cacheDirPath))
			return cacheDirPath;

		String state = Environment.getExternalStorageState();
		sdCardMounted = state.equals(Environment.MEDIA_MOUNTED);
		if (sdCardMounted) {
			// For example, <external root>/360gamecentersdk/.cache.
			cacheDirPath = Environment.getExternalStorageDirectory().toString() + "/" + CACHE_SUBDIR;
		} else {
			File f = context.getCacheDir();
			cacheDirPath = f.toString();
		}
		// A null or empty subdirectory leaves the root path as it is.
		String subDir = getSubDir();
		if (!TextUtils.isEmpty(subDir)) {
			cacheDirPath += "/" + subDir;
		}

		new File(cacheDirPath).mkdirs();
		AppUtils.prepareDir(cacheDirPath);
		return cacheDirPath;
	}

	/**
	 * Changes which volume getAvailableMb measures, but does not move cacheDirPath.
	 */
	public boolean refreshMountState() {
		String state = Environment.getExternalStorageState();
		sdCardMounted = state.equals(Environment.MEDIA_MOUNTED);
		return sdCardMounted;
	}

	public void init() {
		maxCacheSizeMb = getMaxSizeMb();
		trimCache(getCacheDir());
	}

	private long getAvailableMb() {
		// Gives 0 until the directory is resolved; init resolves it on construction.
		if (TextUtils.isEmpty(cacheDirPath) || context == null)
			return 0;

		try {
			File sdcardDir = null;
			// Measures the whole volume, external storage or the data partition, not what the
			// cache itself uses.
			if (sdCardMounted) {
				sdcardDir = Environment.getExternalStorageDirectory();
			} else {
				sdcardDir = Environment.getDataDirectory();
			}

			StatFs sf = new StatFs(sdcardDir.getPath());
			double availCount = sf.getAvailableBlocks();
			double aSize = sf.getBlockSize();
			// Example: 25600 blocks of 4096 bytes is 104857600 bytes, or 100 MB; the product is
			// taken in double, so it cannot overflow as an int would.
			return (long) (availCount * aSize / BYTES_PER_MB);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;

	}

	public String getFileChecked(String cachedFileName, boolean needTouchFile) {
		if (TextUtils.isEmpty(cachedFileName))
			return null;

		try {
			String cachedFilePath = getCacheDir() + "/" + cachedFileName;
			File file = new File(cachedFilePath);
			if (file.exists()) {
				if (needTouchFile) {
					touchFile(cachedFilePath);
				}
				return cachedFilePath;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Requests of zero or less always pass; otherwise free space must beat the request plus 1, so
	 * 10 needs at least 12 whole MB.
	 */
	public boolean hasSpace(long aProjectSpaceMb) {
		if (aProjectSpaceMb <= 0)
			return true;

		// Called for its side effect of setting cacheDirPath and sdCardMounted, without which
		// getAvailableMb returns 0.
		getCacheDir();
		return getAvailableMb() > (1 + aProjectSpaceMb);
	}

	protected abstract String getSubDir();

	/**
	 * Read once, in init, and taken as megabytes.
	 */
	protected abstract int getMaxSizeMb();

	/**
	 * Orders files by lastModified, oldest first.
	 */
	private class ModifiedTimeComparator implements Comparator<File> {

		@Override
		public int compare(File lhs, File rhs) {
			if (lhs.lastModified() > rhs.lastModified())
				return 1;
			else if (lhs.lastModified() == rhs.lastModified())
				return 0;
			else
				return -1;
		}

	}

}
