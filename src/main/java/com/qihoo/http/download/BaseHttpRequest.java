/*
 * Sends one HTTP request per call through a shared OkHttp client and delivers an HttpResult to an
 * HttpCallback. doRequest builds the URL from query parameters, picks GET or POST (form or
 * multipart) from the body map, adds headers and a default User-Agent, then runs the call
 * asynchronously or on the calling thread. Both outcomes go through notifySuccess or
 * notifyFailure, which post to the UI thread when the context is an Activity that is not
 * finishing. Subclasses can change parameters through prepareParams and fill the result through
 * onParseResponse.
 */
package com.qihoo.http.download;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.LoginStat;
import com.qihoo.gamecenter.sdk.common.analytics.EventNames;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.http.download.model.HttpCallback;
import com.qihoo.http.download.model.HttpResult;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import qihoohttp.okhttp3.Call;
import qihoohttp.okhttp3.Callback;
import qihoohttp.okhttp3.FormBody;
import qihoohttp.okhttp3.Headers;
import qihoohttp.okhttp3.MultipartBody;
import qihoohttp.okhttp3.Request;
import qihoohttp.okhttp3.Response;

/**
 * @see HttpClientProvider
 */
@SuppressWarnings("WeakerAccess")
public class BaseHttpRequest {
    /**
     * Static, so every instance and subclass shares one provider; its client can be null, which
     * makes doRequest return false.
     */
    protected static final HttpClientProvider clientProvider = new HttpClientProvider();

    /**
     * Created lazily by putHeader or by addUserAgent; it lives on the instance, so headers set
     * once are sent on every later request.
     */
    protected HashMap<String, String> headers = null;

    /**
     * Once setSynchronous clears this, the instance stays synchronous for all later calls.
     */
    protected boolean async = true;
    /**
     * Replaced by a new object at the start of each doRequest, so getResult returns only the
     * latest request's result.
     */
    private HttpResult result = null;

    protected boolean sendPackageName = true;

    /**
     * 是否以{@code multipart/form-data}形式提交表单数据
     *
     * @see #enableMultipart()
     * @see #buildMultipartBody(HashMap, HttpResult)
     * @see #doRequest(Context, String, HashMap, HashMap, HttpCallback)
     */
    private boolean multipart = false;

    /**
     * 同步请求
     */
    public boolean requestSync(String url, HashMap<String, String> params,
                               HashMap<String, String> body, HttpCallback callback) {
        setSynchronous();
        // The application context is never an Activity, so the callback runs directly on the
        // calling thread.
        return doRequest(LoginStat.getAppContext(), url, params, body, callback);
    }

    /**
     * 设置为同步请求,建议在子线程中使用
     */
    public void setSynchronous() {
        async = false;
    }

    /**
     * 是否以{@code multipart/form-data}形式提交表单数据
     */
    public void enableMultipart() {
        multipart = true;
    }

    public boolean requestFromActivity(Activity activity, String url, HashMap<String, String> params,
                                       HashMap<String, String> body, HttpCallback callback) {
        // A null or finishing activity sends nothing and returns false without calling the
        // callback.
        if (activity != null && !activity.isFinishing()) {
            return doRequest(activity, url, params, body, callback);
        }
        return false;
    }

    /**
     * Returns null for an empty map or a null result; result is not used otherwise. Entries whose
     * name or value is empty are left out.
     */
    protected MultipartBody buildMultipartBody(HashMap<String, String> params, HttpResult result) {
        if (params == null || params.size() <= 0 || result == null) {
            return null;
        }
        MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
        Map.Entry<String, String> entry;
        String name;
        String value;
        for (Map.Entry<String, String> stringStringEntry : params.entrySet()) {
            entry = stringStringEntry;
            if (entry == null) {
                continue;
            }
            name = entry.getKey();
            value = entry.getValue();
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                b.addFormDataPart(name, value);
            }
        }
        return b.build();
    }

    /**
     * 默认实现，支持设置HTTP请求头
     * {@link #putHeader(String, String)}
     */
    public boolean requestWithApp(String url, HashMap<String, String> params,
                                  HashMap<String, String> body, HttpCallback callback) {
        return doRequest(LoginStat.getAppContext(), url, params, body, callback);
    }

    public void putHeader(String key, String value) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(key, value);
    }

    /**
     * Fills in the default User-Agent only when none was set through putHeader. It always returns
     * a non-null map, so the request always carries at least that header.
     */
    private HashMap<String, String> addUserAgent(HashMap<String, String> headers) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        String userAgent = FileUtils.getUserAgent(LoginStat.getAppContext());
        if (!headers.containsKey("User-Agent")) {
            headers.put("User-Agent", userAgent);
        }
        return headers;
    }

    public HttpResult getResult() {
        return result;
    }

    public void setSendPackageName(boolean sendPackageName) {
        this.sendPackageName = sendPackageName;
    }

    protected boolean doRequest(final Context context, String url, HashMap<String, String> params,
                                HashMap<String, String> body, final HttpCallback callback) {
        // These early returns give false and never call the callback.
        if (context == null || TextUtils.isEmpty(url) || clientProvider.getClient() == null) {
            return false;
        }
        result = new HttpResult();
        // Parameters pass through the prepareParams hook before they are written into the URL.
        HashMap<String, String> endParams = prepareParams(context, params);
        result.url = buildUrl(context, url, endParams, result);
        SdkLog.logDebug("httpUrl", "httpUrl = " + result.url);
        if (TextUtils.isEmpty(result.url)) {
            return false;
        }

        Request.Builder builder =
                new Request.Builder().url(result.url);
        // A non-empty body map makes the request a POST; a null or empty one makes it a GET with
        // no body.
        if (body != null && body.size() > 0) {
            if (multipart) {
                builder.method("POST", buildMultipartBody(body, result));
            } else {
                builder.method("POST", buildFormBody(body, result));
            }
        } else {
            builder.method("GET", null);
        }
        // Written back to the field, so the added User-Agent stays for later requests on this
        // instance.
        headers = addUserAgent(headers);
        if (headers != null && headers.size() > 0) {
            builder.headers(Headers.of(headers));
        }
        Call call = clientProvider.getClient().newCall(builder.build());
        // Async callbacks run on the HTTP client's worker thread; the notify methods move delivery
        // to the UI thread only for an Activity context.
        if (async) {
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException ioe) {
                    notifyFailure(context, result, callback, ioe);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    notifySuccess(context, result, callback, response);
                }
            });
        } else {
            // Set once execute returns, so an IOException thrown later from notifySuccess is
            // swallowed and is not also reported as a failure.
            boolean responsed = false;
            try {
                Response response = call.execute();
                responsed = true;
                if (response == null) {
                    notifyFailure(context, result, callback, null);
                } else {
                    notifySuccess(context, result, callback, response);
                }
            } catch (IOException e) {
                if (!responsed) {
                    notifyFailure(context, result, callback, e);
                }
            }
        }
        // True only means the request was sent; success or failure arrives through the callback.
        return true;
    }

    /**
     * With a null callback the response is not parsed at all. onParseResponse fills the result
     * before delivery, and a finishing Activity drops the result silently.
     */
    private void notifySuccess(final Context context, final HttpResult result, final HttpCallback callback, Response response) throws IOException {
        if (callback == null) {
            return;
        }
        onParseResponse(context, response, result);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
        } else {
            callback.onResult(result);
        }
        return;
    }


    /**
     * The exception is stored in result.error, which is null when the synchronous call returned no
     * response. An event is reported only when the message is non-empty and reporting is enabled,
     * and errors from reporting are ignored so the callback still runs.
     */
    private void notifyFailure(final Context context, final HttpResult result, final HttpCallback callback, final IOException ex) {
        if (result == null || context == null) {
            return;
        }

        result.error = ex;
        if (ex != null//有异常
                && !TextUtils.isEmpty(ex.getMessage())//异常信息不为空
                && FileUtils.isReportEnabled(context)
                ) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("errurl", result.url);
                params.put("errmsg", ex.getMessage());
                LoginStat.onEvent(context, EventNames.H658_ALL_OK_HTTP_ERR, params);
                SdkLog.logDebug("654okhttp", "OKhttp 错误上报【"+result.url + "】ERROR【" +ex.getMessage()+ "】");
            } catch (Exception e) {
            }
        }


        if (callback != null) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            } else {
                callback.onResult(result);
            }
        }
        return;
    }

    protected String buildUrl(Context context, String url, HashMap<String, String> params, HttpResult result) {
        if (context == null || TextUtils.isEmpty(url) || params == null || params.size() <= 0) {
            return url;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(url);

        Iterator<Map.Entry<String, String>> it = params.entrySet()
                .iterator();
        // Counts every entry, including skipped ones, so the "&" check compares map position
        // rather than the number of pairs written.
        int i = 0;
        String name;
        String value;
        while (it.hasNext()) {
            i += 1;
            Map.Entry<String, String> entry = it.next();
            if (entry == null) {
                continue;
            }
            name = entry.getKey();
            value = entry.getValue();
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                sb.append(URLEncoder.encode(name) + "=" + URLEncoder.encode(value));
                if (i < params.size()) {
                    sb.append("&");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Same filtering as buildMultipartBody: it returns null for empty input and leaves out pairs
     * with an empty name or value.
     */
    protected FormBody buildFormBody(HashMap<String, String> params, HttpResult result) {
        if (params == null || params.size() <= 0 || result == null) {
            return null;
        }
        FormBody.Builder b = new FormBody.Builder();
        Map.Entry<String, String> entry;
        String name;
        String value;
        for (Map.Entry<String, String> stringStringEntry : params.entrySet()) {
            entry = stringStringEntry;
            if (entry == null) {
                continue;
            }
            name = entry.getKey();
            value = entry.getValue();
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                b.add(name, value);
            }
        }
        return b.build();
    }

    /**
     * Hook for subclasses; here the map is returned unchanged, and null is allowed.
     */
    protected HashMap<String, String> prepareParams(Context context, HashMap<String, String> params) {
        return params;
    }

    /**
     * Empty hook, called on the callback thread before callback.onResult.
     */
    protected void onParseResponse(Context context, Response response, HttpResult result) {
    }
}
