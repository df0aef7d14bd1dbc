package com.qihoo.download.common.file;

import android.text.TextUtils;

import java.io.File;

public class DownloadUtils {
    /**
     * A downloaded file that can be used: an existing, readable file (not a folder).
     */
    public static boolean isValidFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.canRead();
    }

    /**
     * Size of the file, 0 when it is missing.
     */
    public static long getFileSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }
}
