package com.lanbevan.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * File helpers of the diff update; failures are logged and reported by the return value.
 */
public class FileUtils {
	private static final String TAG = "DiffUpdate";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String getFileName(String path) {
		if (TextUtils.isEmpty(path)) {
			return "";
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static boolean exists(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	public static boolean deleteFile(String path) {
		return !TextUtils.isEmpty(path) && deleteFile(new File(path));
	}

	public static boolean deleteFile(File file) {
		return file != null && file.isFile() && file.delete();
	}

	/** Deletes a folder with everything in it. */
	public static boolean deleteDir(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		return deleteTree(new File(path));
	}

	private static boolean deleteTree(File file) {
		if (!file.exists()) {
			return false;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		return file.delete();
	}

	public static boolean copyFile(File src, File dest) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File parent = dest.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			Log.w(TAG, "copy " + src + " -> " + dest, e);
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/** Whether the file exists and has the given MD5. */
	public static boolean isFileMatch(String path, String md5) {
		if (TextUtils.isEmpty(path) || TextUtils.isEmpty(md5)) {
			return false;
		}
		return Md5Verifier.verify(new File(path), md5);
	}

	/** path + suffix, or path_1 + suffix, path_2 + suffix ... for the first name not taken. */
	public static String generateUniquePath(String path, String suffix) {
		String candidate = path + suffix;
		for (int i = 1; new File(candidate).exists(); i++) {
			candidate = path + "_" + i + suffix;
		}
		return candidate;
	}

	public static boolean writeFile(File file, String text) {
		OutputStream out = null;
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			out.write(text.getBytes(UTF8));
			return true;
		} catch (IOException e) {
			Log.w(TAG, "write " + file, e);
			return false;
		} finally {
			close(out);
		}
	}

	/** The file's text, or null when it cannot be read. */
	public static String readFile(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] bytes = new byte[(int) file.length()];
			int read = 0;
			int n;
			while (read < bytes.length && (n = in.read(bytes, read, bytes.length - read)) > 0) {
				read += n;
			}
			return new String(bytes, 0, read, UTF8);
		} catch (IOException e) {
			Log.w(TAG, "read " + file, e);
			return null;
		} finally {
			close(in);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}
