/*
 * Chooses where a download is written: in a 360Download folder under the app cache directory,
 * named by the task key followed by the url's extension, or .apk when the url has none. The folder
 * is created if missing each time the default directory is requested.
 */
package com.qihoo.download;

import android.text.TextUtils;

import com.qihoo.download.common.AppContextHolder;
import com.qihoo.download.common.FileHelper;
import com.qihoo.download.common.UrlUtils;
import com.qihoo.download.task.DownloadTask;

import java.io.File;

public class DownloadPathResolver {
    private static final String TAG = "DownloadPath";
    static DownloadPathResolver instance = new DownloadPathResolver();

    public static DownloadPathResolver getInstance() {
        return instance;
    }

    private String getCacheRoot(DownloadTask task) {
        return AppContextHolder.getAppContext().getCacheDir().getAbsolutePath();
    }


    /**
     * Example: key abc and a url without an extension give <cache>/360Download/abc.apk. If
     * FileHelper reports too little space for totalSize, the method tries abc_0.apk through
     * abc_9.apk and returns the first one that is writable or does not yet exist. It returns null
     * if none of the ten qualify.
     */
    public String resolvePath(DownloadTask task, boolean forceInternal, boolean forceCacheDir) {
        String cbase = getDefaultDir();
        String name = getFileName(task);
        String ext = getExtension(task);
        String suggestedPath = cbase + "/" + name + ext;
        String dirPath = new File(suggestedPath).getParent();
        if(FileHelper.hasEnoughSpace(dirPath, task.totalSize)) {
            return suggestedPath;
        }
        for (int i = 0; i < 10; i++) {
            String newPath = cbase + "/" + name + "_" + i + ext;
            File f = new File(newPath);
            if (f.canWrite()||!f.exists()) {
                return newPath;
            }
        }
        return null;
    }

    private String getExtension(DownloadTask task) {
        String ext = UrlUtils.getExtensionFromUrl(task.url);
        if (TextUtils.isEmpty(ext)) {
            ext = ".apk";
        }
        return ext;
    }

    private String getFileName(DownloadTask task) {
        return task.key;
    }

    public String getDefaultDir() {
        String base = getCacheRoot(null);
        String sub = getDefaultSubdir(null);
        ensureDir(base, sub);
        return base + "/" + sub;
    }

    /**
     * The directory is created and set to 755 only when it is missing; if either part is null,
     * nothing happens.
     */
    public static void ensureDir(String base, String sub) {
        if (base != null && sub != null) {
            String path = base + "/" + sub;
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
                FileHelper.setPermission(dir, "755");
            }
        }
    }
    private String getDefaultSubdir(DownloadTask task) {
        return "360Download";
    }
}
