/*
 * Builds unstarted HTTP tasks and runs them on an AsyncHttpClient, turning each text reply into a
 * JSONObject for a ResultCallback. The factory methods only forward their arguments to
 * HttpRequestTask's private constructors, and nothing is sent until start() is called. start()
 * creates a client, applies the retry flag and any positive timeout values, and issues a GET or
 * POST with a TextResponseHandler. It keeps the returned RequestHandle, which blocks a second
 * start and is what cancel() acts on. Results reach the callback as code 1 with parsed JSON, or as
 * another code with null data.
 */
package com.zentero.framework.http.request;

import android.content.Context;

import com.zentero.framework.Logger;
import com.zentero.framework.http.AsyncHttpClient;
import com.zentero.framework.http.BaseHttpRequest;
import com.zentero.framework.http.RequestHandle;
import com.zentero.framework.http.RequestParams;
import com.zentero.framework.http.response.TextResponseHandler;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通http请求
 */
public class HttpRequestFactory {

    public enum HttpMethod {
        POST, GET
    }

    /**
     * Without the cache flag the task keeps shouldCache true and both timeouts at 0.
     */
    public HttpRequestTask createRequest(Context context, HttpMethod method, String url, Map<String, String> params, Map<String, String> headers, ResultCallback callback) {
        return new HttpRequestTask(context, method, url, params, headers, callback);
    }

    public HttpRequestTask createRequest(Context context, HttpMethod method, String url, Map<String, String> params, Map<String, String> headers, ResultCallback callback, boolean sholdCache) {
        return new HttpRequestTask(context, method, url, params, headers, callback, sholdCache);
    }

    public HttpRequestTask createRequest(Context context, HttpMethod method, String url, Map<String, String> params, Map<String, String> headers, ResultCallback callback, boolean sholdCache, int connectTimeout, int readTimeout) {
        return new HttpRequestTask(context, method, url, params, headers, callback, sholdCache, connectTimeout, readTimeout);
    }

    public static class HttpRequestTask {
        private static final String LOG_TAG = HttpRequestFactory.class.getSimpleName() + " " + HttpRequestTask.class.getSimpleName();
        /**
         * Passed to setRetryEnabled when the task starts.
         */
        private boolean shouldCache = true;
        /**
         * A value of 0 or below leaves the client's own setting, because start() applies only
         * positive values.
         */
        private int connectTimeout = 0;
        private int readTimeout = 0;
        private HttpMethod method;
        private Context context;
        /**
         * Null until start() stores the handle; once it is set, later start() calls return at once
         * and cancel() can reach the request.
         */
        private RequestHandle request;
        private RequestParams params;
        private ResultCallback callback;
        private Map<String, String> headers;
        private String url;

        private HttpRequestTask(Context context, HttpMethod method, String url, Map<String, String> params, Map<String, String> headers, ResultCallback callback) {
            this.context = context;
            this.url = url;
            this.method = method;
            this.params = new RequestParams(params);
            this.headers = headers;
            this.callback = callback;
        }

        /**
         * Leaves request null, so a clone of a started task can be started again; the clone shares
         * the source's RequestParams and headers objects.
         */
        private HttpRequestTask(HttpRequestTask src) {
            context = src.context;
            url = src.url;
            method = src.method;
            params = src.params;
            headers = src.headers;
            callback = src.callback;
        }

        private HttpRequestTask(Context context, HttpMethod method, String url, Map<String, String> params, Map<String, String> headers, ResultCallback callback, boolean sholdCache) {
            this.context = context;
            this.url = url;
            this.method = method;
            this.params = new RequestParams(params);
            this.headers = headers;
            this.callback = callback;
            this.shouldCache = sholdCache;
        }

        private HttpRequestTask(Context context, HttpMethod method, String url, Map<String, String> params, Map<String, String> headers, ResultCallback callback, boolean sholdCache, int connectTimeout, int readTimeout) {
            this.context = context;
            this.url = url;
            this.method = method;
            this.params = new RequestParams(params);
            this.headers = headers;
            this.callback = callback;
            this.shouldCache = sholdCache;
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
        }

        public void start() {
            // Logged before the guard, so repeat calls still log.
            Logger.d(LOG_TAG, "start url = " + url);
            if (request != null) {
                return;
            }
            BaseHttpRequest<RequestHandle> httpRequest = new AsyncHttpClient(context);
            httpRequest.setRetryEnabled(shouldCache);
            if (connectTimeout > 0) {
                httpRequest.setTimeout(connectTimeout);
            }
            if (readTimeout > 0) {
                httpRequest.setPriority(readTimeout);
            }
            // Any method other than GET, which here can only be POST, takes the post branch.
            if (this.method == HttpMethod.GET) {
                request = httpRequest.get(url, headers, params, new TextResponseHandler() {

                    @Override
                    public void onSuccess(org.apache.http.Header[] headers, String content) {
                        try {
                            Logger.d(LOG_TAG, "onSuccess content = " + content);
                            // Throws JSONException for a body that is not a JSON object, such as
                            // an empty body or an array like "[1]", and that case is reported as
                            // code 5 with null data.
                            JSONObject jsonObject = new JSONObject(content);
                            callback.onResult(1, jsonObject);
                        } catch (JSONException e) {
                            callback.onResult(5, null);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        Logger.d(LOG_TAG, "onFailed errorCode = " + errorCode);
                        // Codes above 5 are clamped: a failure code of 7 is reported as 5, while
                        // codes of 5 or below, including negatives, pass through unchanged.
                        if (errorCode > 5) {
                            errorCode = 5;
                        }
                        callback.onResult(errorCode, null);
                    }
                });
            } else {
                // 发起post请求
                request = httpRequest.post(url, headers, params, new TextResponseHandler() {
                    @Override
                    public void onSuccess(org.apache.http.Header[] headers, String content) {
                        try {
                            Logger.d(LOG_TAG, "onSuccess content = " + content);
                            JSONObject jsonObject = new JSONObject(content);
                            callback.onResult(1, jsonObject);
                        } catch (JSONException e) {
                            callback.onResult(5, null);
                        }
                    }

                    // Only this POST handler overrides onCancel, reporting -1 with null data.
                    @Override
                    public void onCancel() {
                        Logger.d(LOG_TAG, "onCancel  ");
                        callback.onResult(-1, null);
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        Logger.d(LOG_TAG, "onFailed errorCode = " + errorCode);
                        if (errorCode > 5) {
                            errorCode = 5;
                        }
                        callback.onResult(errorCode, null);
                    }
                });
            }
        }

        /**
         * Does nothing before start(); afterwards defers to the stored RequestHandle.
         */
        public void cancel() {
            if (request != null) {
                request.cancel();
            }
        }

        /**
         * Returns an unstarted copy built by the copy constructor, not through Object.clone.
         */
        @Override
        public HttpRequestTask clone() {
            return new HttpRequestTask(this);
        }
    }

    /**
     * errorCode is 1 with a parsed object on success; every other path passes null data.
     */
    public interface ResultCallback {
        void onResult(int errorCode, JSONObject data);
    }
}
