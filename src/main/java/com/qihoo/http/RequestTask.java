package com.qihoo.http;

/**
 * One file download: where from (url), where to (path), its size and how much is on disk, the
 * server's last response code, and the task state the worker watches (1 queued, 2 paused,
 * 3 cancelled). packageName and sourcePath let the finished file be checked.
 */
public class RequestTask {
    public String url;
    public String path;
    public long totalSize;
    public long downloadedSize;
    public int responseCode;
    public String packageName;
    public String sourcePath;
    public int taskState;
}
