package com.lanbevan.utils;

import android.text.TextUtils;

import java.io.File;

/**
 * Where the checked .so files of the diff update are kept.
 */
public class PathHelper {
	private static final String SO_DIR = "so";

	public static String resolvePath(String name) {
		File dir = new File(StorageUtils.getBaseDir(), SO_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, name).getAbsolutePath();
	}

	/** A kept file that can be used: in the .so folder, readable and not empty. */
	public static boolean isValid(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		File dir = new File(StorageUtils.getBaseDir(), SO_DIR);
		return file.isFile() && file.canRead() && file.length() > 0
				&& dir.getAbsolutePath().equals(file.getParentFile().getAbsolutePath());
	}
}
