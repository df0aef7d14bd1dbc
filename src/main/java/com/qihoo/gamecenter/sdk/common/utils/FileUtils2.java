package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers (text files in UTF-8) and the screen-size test used by the login pages.
 */
public class FileUtils2 {
    private static final String TAG = "FileUtils2";
    private static final String UTF8 = "UTF-8";
    /**
     * Screens whose shorter side is below this many dp count as small.
     */
    private static final int SMALL_SCREEN_DP = 360;

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static String readFileToString(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return StreamUtils.readString(in, UTF8);
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }

    /**
     * Replaces the file's content; missing parent folders are created.
     */
    public static void writeStringToFile(File file, String data) throws IOException {
        OutputStream out = FileUtils.openOutputStream(file);
        try {
            StreamUtils.write(data, out, UTF8);
        } finally {
            StreamUtils.closeQuietly(out);
        }
    }

    /**
     * Deletes a file; a folder is deleted with everything in it. Returns false when nothing was
     * there or it could not be deleted.
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteFile(new File(path));
    }

    private static boolean deleteFile(File file) {
        if (!file.exists()) {
            return false;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        boolean deleted = file.delete();
        SdkLog.logDebug(TAG, "delete ", file.getPath(), " ", deleted);
        return deleted;
    }

    public static void copyFile(File src, File dest) throws IOException {
        StreamUtils.copyToFile(new FileInputStream(src), dest);
    }

    public static boolean isSmallScreen(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float shortSide = Math.min(dm.widthPixels, dm.heightPixels) / dm.density;
        return shortSide < SMALL_SCREEN_DP;
    }
}
