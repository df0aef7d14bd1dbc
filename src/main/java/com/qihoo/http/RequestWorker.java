package com.qihoo.http;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.http.download.HttpClientProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import qihoohttp.okhttp3.OkHttpClient;
import qihoohttp.okhttp3.Request;
import qihoohttp.okhttp3.Response;
import qihoohttp.okhttp3.ResponseBody;

/**
 * Downloads one task into task.path on an executor thread, resuming from the bytes already on
 * disk. The handler decides whether a file on disk is already complete (canHandle) and hears the
 * progress (process(task)) and the end (process(task, success)). The worker stops when the task
 * is paused (state 2) or cancelled (state 3), or its thread is interrupted.
 */
public class RequestWorker implements Runnable {

    private static final String TAG = "RequestWorker";
    private static final int STATE_PAUSED = 2;
    private static final int STATE_CANCELLED = 3;
    private static final HttpClientProvider clientProvider = new HttpClientProvider();

    private final Context context;
    private final RequestTask task;
    private final RequestHandler handler;

    public RequestWorker(Context context, RequestTask task, RequestHandler handler) {
        this.context = context;
        this.task = task;
        this.handler = handler;
    }

    @Override
    public void run() {
        boolean success = false;
        try {
            success = download();
        } catch (Exception e) {
            SdkLog.logError(TAG, "download ", task.url, " ", e);
        }
        if (handler != null) {
            handler.process(task, success);
        }
    }

    private boolean download() throws IOException {
        if (TextUtils.isEmpty(task.url) || TextUtils.isEmpty(task.path)) {
            return false;
        }
        OkHttpClient client = clientProvider.getClient();
        if (task.totalSize <= 0) {
            Response head = client.newCall(new Request.Builder().url(task.url).head().build()).execute();
            task.responseCode = head.code();
            String length = head.header("Content-Length");
            head.close();
            if (!TextUtils.isEmpty(length)) {
                task.totalSize = Long.parseLong(length.trim());
            }
        }
        File file = new File(task.path);
        if (handler != null) {
            if (handler.canHandle(task)) {
                return true;
            }
        } else {
            task.downloadedSize = file.isFile() && file.length() < task.totalSize ? file.length() : 0;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        Request.Builder builder = new Request.Builder().url(task.url);
        if (task.downloadedSize > 0) {
            builder.header("Range", "bytes=" + task.downloadedSize + "-");
        }
        Response response = client.newCall(builder.build()).execute();
        try {
            task.responseCode = response.code();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return false;
            }
            boolean append = response.code() == 206 && task.downloadedSize > 0;
            if (!append) {
                task.downloadedSize = 0;
            }
            if (task.totalSize <= 0 && body.contentLength() > 0) {
                task.totalSize = task.downloadedSize + body.contentLength();
            }
            InputStream in = body.byteStream();
            FileOutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (isStopped()) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                    task.downloadedSize += n;
                    if (handler != null) {
                        handler.process(task);
                    }
                }
                out.flush();
            } finally {
                out.close();
                in.close();
            }
        } finally {
            response.close();
        }
        return task.totalSize <= 0 || task.downloadedSize == task.totalSize;
    }

    private boolean isStopped() {
        return task.taskState == STATE_PAUSED || task.taskState == STATE_CANCELLED
                || Thread.currentThread().isInterrupted();
    }
}
