package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

import java.io.File;

/**
 * Where the SDK keeps its own files: a folder in the app's private files, made on first use.
 */
public class SdkPaths {

	private static final String BASE_FOLDER = "360sdk";

	/**
	 * The base folder's path, ending in a separator, e.g. .../files/360sdk/.
	 */
	public static String getBaseFolder(Context context) {
		File dir = new File(context.getFilesDir(), BASE_FOLDER);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + File.separator;
	}
}
