package com.qihoo.download.common;

import android.os.StatFs;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.StringUtils;

import java.io.File;

/**
 * File checks of the downloads.
 */
public class FileHelper {
    private static final String TAG = "FileHelper";

    /**
     * Length of the file, 0 when it is missing.
     */
    public static long getFileLength(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }

    public static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.isFile() && !file.delete()) {
                SdkLog.logWarn(TAG, "delete failed ", path);
            }
        }
    }

    /**
     * Whether the folder's volume has room for size more bytes (0 when the size is not known yet).
     */
    public static boolean hasEnoughSpace(String dir, long size) {
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        try {
            StatFs stat = new StatFs(dir);
            return stat.getAvailableBytes() >= size;
        } catch (IllegalArgumentException e) {
            SdkLog.logWarn(TAG, "no volume for ", dir);
            return false;
        }
    }

    /**
     * Sets the unix permission bits, e.g. "755": the owner's digit applies to the owner, the last
     * digit to everybody else.
     */
    public static void setPermission(File file, String mode) {
        if (file == null || TextUtils.isEmpty(mode) || mode.length() != 3) {
            return;
        }
        int owner = mode.charAt(0) - '0';
        int others = mode.charAt(2) - '0';
        file.setReadable((others & 4) != 0, false);
        file.setWritable((others & 2) != 0, false);
        file.setExecutable((others & 1) != 0, false);
        file.setReadable((owner & 4) != 0, true);
        file.setWritable((owner & 2) != 0, true);
        file.setExecutable((owner & 1) != 0, true);
    }

    /**
     * Whether the download equals its source file: both exist, same length, same MD5.
     */
    public static boolean verifyFile(String path, String sourcePath) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(sourcePath)) {
            return false;
        }
        File file = new File(path);
        File source = new File(sourcePath);
        if (!file.isFile() || !source.isFile() || file.length() != source.length()) {
            return false;
        }
        String md5 = StringUtils.md5Hex(file);
        return md5 != null && md5.equals(StringUtils.md5Hex(source));
    }
}
