package com.lanbevan.utils;

import java.io.File;

/**
 * Base folder of the diff update in the app's files.
 */
public class StorageUtils {
	public static String getBaseDir() {
		File dir = new File(AppContext.getContext().getFilesDir(), "diffupdate");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
