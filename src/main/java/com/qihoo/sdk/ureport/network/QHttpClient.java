package com.qihoo.sdk.ureport.network;

import java.util.Map;

/**
 * Asynchronous HTTP GET of the role reporter. The handler hears, on the main thread, onFinish for
 * any HTTP answer and onFail when no answer came; the tag tells the requests apart.
 */
public interface QHttpClient {

    interface RequestHandler {
        void onFinish(QResponse response, String tag);

        void onFail(QResponse response, String tag);
    }

    void execute(String tag, String url, Map<String, String> headers, RequestHandler handler);
}
