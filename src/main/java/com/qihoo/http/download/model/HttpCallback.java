package com.qihoo.http.download.model;

/**
 * Receives a BaseHttpRequest's result: on the UI thread when the request was made from an
 * activity, else on the request's thread.
 */
public interface HttpCallback {
    void onResult(HttpResult result);
}
