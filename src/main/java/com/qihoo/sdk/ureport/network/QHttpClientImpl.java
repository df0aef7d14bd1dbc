package com.qihoo.sdk.ureport.network;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * QHttpClient over HttpURLConnection on one worker thread.
 */
public class QHttpClientImpl implements QHttpClient {

    private static final int TIMEOUT_MS = 15000;
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    @Override
    public void execute(final String tag, final String url, final Map<String, String> headers,
                        final RequestHandler handler) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final QResponse response = get(url, headers);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (handler == null) {
                            return;
                        }
                        if (response.getStatusCode() > 0) {
                            handler.onFinish(response, tag);
                        } else {
                            handler.onFail(response, tag);
                        }
                    }
                });
            }
        });
    }

    private static QResponse get(String url, Map<String, String> headers) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = "";
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
                body = out.toString("UTF-8");
            }
            return new QResponse(code, body, "");
        } catch (Exception e) {
            return new QResponse(-1, "", e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
