/*
 * Callback contract that reports a download's start, integer progress, success or error.
 */
package com.qihoo.http.download;

public interface DownloadListener {

    void onDownloadBegin();
    void onDownloadProgress(int progress);
    void onDownloadSuccess();
    void onDownloadError(int errarno, String errmsg);
}
