/*
 * Downloads files with blocking GET requests on the calling thread, using its own static HTTP
 * client provider. getContentLength sends a request only to read the body length and reports each
 * failure stage as a distinct negative number. downloadFile streams the body into a file and
 * reports begin, percent progress, success and error events to a DownloadListener.
 */
package com.qihoo.http.download;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import qihoohttp.okhttp3.Call;
import qihoohttp.okhttp3.Request;
import qihoohttp.okhttp3.Response;
import qihoohttp.okhttp3.ResponseBody;

public class FileDownloader {
    private static final HttpClientProvider httpClient = new HttpClientProvider();

    /**
     * Sends a full GET but never reads the body. Returns the length, or -1 for an empty url or no
     * client, -2 for no call, -3 for no response, -4 for no body, -5 for a length of zero or less
     * (OkHttp gives -1 when it is unknown), and -100 for any exception.
     */
    public static long getContentLength(String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl) || httpClient.getClient() == null) {
            return -1;
        }
        Response response = null;
        ResponseBody responseBody;
        try {
            Request request = new Request.Builder()
                    .url(downloadUrl)
                    .build();
            Call call = httpClient.getClient().newCall(request);
            if (call == null) return -2;
            response = call.execute();
            if (response == null) return -3;
            responseBody = response.body();
            if (responseBody == null) {
                return -4;
            } else {
                long l = responseBody.contentLength();
                if (l <= 0) {
                    return -5;
                }
                return l;
            }
        } catch (Exception e) {
            return -100;
        } finally {
            // Closing releases the connection because the body is never consumed.
            if (response != null && response.body() != null) {
                response.close();
            }
        }
    }

    /**
     * Blocks until the whole file is written; any failure, including an exception, returns false.
     */
    public static boolean downloadFile(String downloadUrl, String saveTo, DownloadListener listener) {
        if (TextUtils.isEmpty(downloadUrl) || httpClient.getClient() == null) {
            return false;
        }
        Response response;
        try {
            Request request = new Request.Builder()
                    .url(downloadUrl)
                    .build();
            Call call = httpClient.getClient().newCall(request);
            if (call == null) return false;
            response = call.execute();
            if (response == null) return false;
            return saveResponse(response, saveTo, listener);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Listener order: onDownloadBegin, then progress 0, then progress each time the whole percent
     * changes, with onDownloadSuccess at 100, and onDownloadError once at the end if a failure was
     * flagged.
     */
    private static boolean saveResponse(Response response, String saveTo, DownloadListener listener) {
        if (response == null || TextUtils.isEmpty(saveTo)) {
            return false;
        }
        boolean error = false;
        String errorMsg = "download unknow error";
        if (listener != null) listener.onDownloadBegin();
        byte[] buf = new byte[10 * 1024]; // 10k buff
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                error = true;
                errorMsg = "get ResponseBody error";
                return false;
            }
            final long totalLength = responseBody.contentLength();
            // A known total is required because progress is computed as a share of it.
            if (totalLength <= 0) {
                error = true;
                errorMsg = "get contentLength error";
                return false;
            }
            long sum = 0;
            int len, progress = 0, tempProgress = 0;
            is = responseBody.byteStream();
            if (is == null) {
                error = true;
                errorMsg = "get byteStream error";
                return false;
            }
            if (listener != null) listener.onDownloadProgress(0);
            File file = new File(saveTo);
            // FileOutputStream creates the file or truncates an existing one.
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // Computed in float. Example: total 50000, first read 10240 bytes gives
                // 10240/50000*100 = 20.48, reported as 20.
                progress = (int) (sum * 1.0f / totalLength * 100);
                // Several reads within the same whole percent produce only one progress callback.
                if (tempProgress != progress) {
                    tempProgress = progress;
                    if (listener != null) {
                        listener.onDownloadProgress(progress);
                        if (progress >= 100) {
                            listener.onDownloadSuccess();
                        }
                    }
                }
            }
            fos.flush();
            return true;
        } catch (Exception e) {
            error = true;
            errorMsg = "saveResponse exception : " + e.toString();
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignored
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // ignored
                }
            }
            // Runs after both streams are closed. The error code passed is always -1, with the
            // message from the failing stage.
            if (error && listener != null) {
                listener.onDownloadError(-1, errorMsg);
            }
        }
    }
}
