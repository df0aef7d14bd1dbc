/*
 * CommonDownloadDelegate calls both methods from the main looper.
 */
package com.qihoo.download;

import com.qihoo.download.task.DownloadTask;

public interface DownloadListener  {
    public void onProgress(DownloadTask task);
    public void onFinish(DownloadTask task,boolean success);
}
