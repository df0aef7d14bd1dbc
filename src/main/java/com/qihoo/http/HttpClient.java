package com.qihoo.http;

import com.qihoo.http.download.DefaultHttpRequest;
import com.qihoo.http.download.model.HttpCallback;

import java.util.HashMap;

/**
 * Static entry to the OkHttp request stack: a request with the SDK's common parameters, made with
 * the application context; the result goes to the callback on the request's thread.
 */
public class HttpClient {

    /**
     * The URL must end with "?" (or "&"): the parameters are appended to it. A non-empty body is
     * posted as a form, else the request is a GET.
     */
    public static boolean get(String url, HashMap<String, String> params, HashMap<String, String> body,
            HttpCallback callback) {
        return new DefaultHttpRequest().requestWithApp(url, params, body, callback);
    }
}
