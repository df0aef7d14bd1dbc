package com.lanbevan.download;

import com.lanbevan.utils.StorageUtils;

import java.io.File;

/**
 * The folder that downloads of the diff update (patches, full APKs, .so files) go to.
 */
public class PatchDirectory {
	private static final PatchDirectory instance = new PatchDirectory();

	public static PatchDirectory getInstance() {
		return instance;
	}

	public String getDir() {
		File dir = new File(StorageUtils.getBaseDir(), "patch");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
