package com.qihoo.download;

import com.qihoo.download.common.ApkUtils;
import com.qihoo.download.common.FileHelper;
import com.qihoo.http.RequestTask;

/**
 * Checks a finished download before it is treated as complete.
 */
public class FileVerifier {
    static FileVerifier instance = new FileVerifier();

    public static FileVerifier getInstance() {
        return instance;
    }

    // Accepts the downloaded file if it passes either the package check or the file check
    public static boolean verify(RequestTask task) {
        if (ApkUtils.isSameSource(task.path, task.packageName)) {
            return true;
        }
        if(FileHelper.verifyFile(task.path, task.sourcePath)){
            return true;
        }
        return false;
    }

}
