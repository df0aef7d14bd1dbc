/*
 * Adds download-specific state to RequestTask: a map key, error details, retry data, the executor
 * Future, a temp file, and a backup source to fall back to.
 */
package com.qihoo.download.task;

import android.text.TextUtils;

import com.qihoo.http.RequestTask;

import java.util.concurrent.Future;

public class DownloadTask extends RequestTask {
    public String key;
    public int errorCode;
    public String errorMessage;
    public int retryCount;
    public boolean resumable = true;
    public Future<?> future;

    public String tempPath;
    public String tempName;
    public long tempSize;
    // Backup
    public String backupUrl;
    public String backupPath;
    public long backupSize;
    public boolean hasTempFile() {
        return !TextUtils.isEmpty(tempPath);
    }
    /**
     * Moves the backup url, size and path into the active fields, then clears path and every temp
     * and backup field, so path must be resolved again before the task is restarted.
     */
    public void restoreBackup() {
        url = backupUrl;
        totalSize = backupSize;
        sourcePath = backupPath;
        path = null;
        tempPath = null;
        tempName = null;
        tempSize = 0;
        backupUrl = null;
        backupPath = null;
        backupSize = 0;
    }
}
