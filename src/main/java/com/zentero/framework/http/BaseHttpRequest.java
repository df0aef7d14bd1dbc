package com.zentero.framework.http;

import android.content.Context;
import android.text.TextUtils;

import com.zentero.framework.Logger;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * HTTP请求控制基类
 *
 * @see AsyncHttpClient
 */

public abstract class BaseHttpRequest<Result> {
    private static final String LOG_TAG = "BaseHttpRequest";

    private static final String CONTENT_TYPE_HEADER = "Content-Type";

    private static final String CHARSET_HEADER = "Charset";

    private static final String RANGE_HEADER = "Range";

    private static final int DEFAULT_RETRY_COUNT = 0;

    private static final int DEFAULT_RETRY_DELAY = 1000;

    /**
     * Milliseconds, passed to every HttpRequestTask built by this client.
     */
    private int timeout = 30 * 1000;

    private int priority = -1;

    private int retryCount = DEFAULT_RETRY_COUNT;// 不需要重试

    private int retryDelay = DEFAULT_RETRY_DELAY;

    private boolean retryEnabled = true;

    private int rangeStart = 0;

    /**
     * Values of 0 or below leave the Range header open-ended.
     */
    private int rangeEnd = -1;

    Context context;

    /**
     * Creates a new client with DEFAULT_RETRY(0) retrycount.
     *
     * @param context 用于获取Application Context的Context
     */
    public BaseHttpRequest(Context context) {
        this(context, DEFAULT_RETRY_COUNT);
    }

    /**
     * Creates a new client.
     *
     * @param context    用于获取Application Context的Context
     * @param retryCount 重试次数, 不需要重试为0
     */
    public BaseHttpRequest(Context context, int retryCount) {
        this.context = context;
        setRetryCount(retryCount);
    }

    /**
     * Perform a HTTP GET request without headers or parameters.
     *
     * @param url             请求的地址
     * @param responseHandler 处理响应消息的{@link ResponseHandler}
     * @return 请求的结果
     */
    public final Result get(String url,
                            ResponseHandler<?> responseHandler) {
        return get(url, null, null, responseHandler);
    }

    /**
     * Perform a HTTP GET request with parameters.
     *
     * @param url             请求的地址
     * @param params          请求的参数
     * @param responseHandler 处理响应消息的{@link ResponseHandler}
     * @return 请求的结果
     */
    public final Result get(String url, RequestParams params,
                            ResponseHandler<?> responseHandler) {
        return get(url, null, params, responseHandler);
    }

    /**
     * Perform a HTTP GET request with headers and without parameters.
     *
     * @param url             请求的地址
     * @param headers         请求的headers
     * @param responseHandler 处理响应消息的{@link ResponseHandler}
     * @return 请求的结果
     */
    public final Result get(String url, Map<String, String> headers,
                            ResponseHandler<?> responseHandler) {
        return get(url, headers, null, responseHandler);
    }

    /**
     * Perform a HTTP GET request with headers and parameters.
     *
     * @param url             请求的地址
     * @param headers         请求的headers
     * @param params          请求的参数
     * @param responseHandler 处理响应消息的{@link ResponseHandler}
     * @return 请求的结果
     */
    public Result get(String url,
                      Map<String, String> headers, RequestParams params,
                      ResponseHandler<?> responseHandler) {
        // An empty or null URL is logged and yields emptyResult() rather than throwing; a null
        // handler, checked next, does throw.
        if (TextUtils.isEmpty(url)) {
            Logger.log(LOG_TAG, "http get request url cannot be empty");
            return emptyResult();
        }
        if (responseHandler == null) {
            throw new UnsupportedOperationException(
                    "IResponseHandle cannot be null");
        }

        url = url.trim();

        // Subclass hooks always get non-null headers and params, so prepareHeaders and
        // prepareParams may add entries.
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        prepareHeaders(headers);

        if (params == null) {
            params = new RequestParams();
        }
        prepareParams(params);

        try {
            HttpGet httpGet = new HttpGet(buildUrl(url, params));
            // Content-Type and Charset set here cannot be overridden by caller headers;
            // createRequest skips those two keys.
            httpGet.setHeader(CONTENT_TYPE_HEADER,
                    "application/x-www-form-urlencoded");
            if (params != null) {
                httpGet.setHeader(CHARSET_HEADER, params.getCharset());
            }

            // A Range header is always sent. Defaults give "bytes=0-"; setRange(100, 199) gives
            // "bytes=100-199".
            String orginalRange = "bytes=" + rangeStart + "-";
            httpGet.setHeader(
                    RANGE_HEADER,
                    rangeEnd > 0 ? orginalRange + rangeEnd
                            : orginalRange);

            Logger.log(LOG_TAG, "request url: " + url);
            if (headers != null && headers.size() > 0) {
                Logger.log(LOG_TAG, "request headers: " + headers.toString());
            }
            if (params != null) {
                Logger.log(LOG_TAG, "request params: " + params.toString());
            }
            Logger.log(LOG_TAG, "request method: GET");
            HttpRequestTask request = createRequest(httpGet, headers, responseHandler);
            return executeRequest(request, responseHandler);
        } catch (Exception e) {
            Logger.log(LOG_TAG, e);
            return emptyResult();
        }
    }

    /**
     * Perform a HTTP POST request, without any parameters.
     *
     * @param url             请求的地址
     * @param responseHandler 处理响应消息的{@link ResponseHandler}
     * @return 请求的结果
     */
    public final Result post(String url,
                             ResponseHandler<?> responseHandler) {
        return post(url, null, null, responseHandler);
    }

    /**
     * Perform a HTTP POST request with parameters.
     *
     * @param url             请求的地址
     * @param params          请求的参数
     * @param responseHandler 处理响应消息的{@link ResponseHandler}
     * @return 请求的结果
     */
    public final Result post(String url, RequestParams params,
                             ResponseHandler<?> responseHandler) {
        return post(url, null, params, responseHandler);
    }

    /**
     * Perform a HTTP POST request with headers and without parameters.
     *
     * @param url             请求的地址
     * @param headers         请求的headers
     * @param responseHandler 处理响应消息的{@link ResponseHandler}
     * @return 请求的结果
     */
    public final Result post(String url, Map<String, String> headers,
                             ResponseHandler<?> responseHandler) {
        return post(url, headers, null, responseHandler);
    }

    /**
     * Perform a HTTP POST request with headers and parameters.
     *
     * @param url             请求的地址
     * @param headers         请求的headers
     * @param params          请求的参数
     * @param responseHandler 处理响应消息的{@link ResponseHandler}
     * @return 请求的结果
     */
    public Result post(String url, Map<String, String> headers,
                       RequestParams params, ResponseHandler<?> responseHandler) {
        if (TextUtils.isEmpty(url)) {
            Logger.log(LOG_TAG, "http post request url cannot be empty");
            return emptyResult();
        }
        if (responseHandler == null) {
            throw new UnsupportedOperationException(
                    "IResponseHandle cannot be null");
        }

        url = url.trim();

        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        prepareHeaders(headers);

        if (params == null) {
            params = new RequestParams();
        }
        prepareParams(params);

        try {
            // The URL is passed as is; unlike GET, spaces are not escaped and params go into the
            // body.
            HttpPost httpPost = new HttpPost(url);
            if (params != null) {
                HttpEntity entity = params.toEntity(responseHandler);
                // The Content-Type comes from the entity, for example a multipart boundary,
                // instead of the fixed form type used for GET.
                httpPost.setHeader(entity.getContentType());
                httpPost.setHeader(CHARSET_HEADER, params.getCharset());
                httpPost.setEntity(entity);
            }

            String orginalRange = "bytes=" + rangeStart + "-";
            httpPost.setHeader(
                    RANGE_HEADER,
                    rangeEnd > 0 ? orginalRange + rangeEnd
                            : orginalRange);

            Logger.log(LOG_TAG, "request url: " + url);
            if (headers != null && headers.size() > 0) {
                Logger.log(LOG_TAG, "request headers: " + headers.toString());
            }
            if (params != null) {
                Logger.log(LOG_TAG, "request params: " + params.toString());
            }
            Logger.log(LOG_TAG, "request method: POST");
            HttpRequestTask request = createRequest(httpPost, headers, responseHandler);
            return executeRequest(request, responseHandler);
        } catch (Exception e) {
            Logger.log(LOG_TAG, "write params an error occurred", e);
            return emptyResult();
        }
    }

    /**
     * Runs the prepared task; the subclass decides whether that is synchronous or queued.
     */
    abstract Result executeRequest(HttpRequestTask request, ResponseHandler<?> handler);

    /**
     * Returned for an empty URL or when building the request fails.
     */
    abstract Result emptyResult();

    /**
     * 设置请求的超时时间
     *
     * @param timeout 超时时间, 单位为毫秒
     */
    public final void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * 设置失败是否重试
     *
     * @param retry 是否重试
     */
    public void setRetryEnabled(boolean retry) {
        this.retryEnabled = retry;
    }

    /**
     * 设置失败的重试次数
     *
     * @param retryCount 失败重试次数
     */
    public final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * 设置Http请求Range头的起始和终止值
     *
     * @param start 起始值, 小于0时按0处理
     * @param end   终止值, 不大于0时不设置终止值
     */
    public final void setRange(int start, int end) {
        // A negative start is clamped to 0; the end is not checked against the start.
        this.rangeStart = Math.max(start, 0);
        this.rangeEnd = end;
    }

    /**
     * 设置Http请求Range头的起始值
     *
     * @param start 起始值, 小于0时按0处理
     */
    public final void setRangeStart(int start) {
        // -1 clears any end set earlier, giving an open-ended range.
        setRange(start, -1);
    }

    /**
     * 设置请求的优先级
     *
     * @param priority 优先级
     */
    public final void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Hook for subclasses to add common params before the URL or body is built.
     */
    protected void prepareParams(RequestParams params) {
    }

    /**
     * Hook for subclasses to add common headers; they are applied in createRequest.
     */
    protected void prepareHeaders(Map<String, String> headers) {
    }

    /**
     * Constructs new instance of this client's HttpRequest with the given
     * headers, timeout and retry settings. Also assigns its reference to
     * response handler to allow callback messaging.
     *
     * @param request         构造的HttpRequest对象
     * @param headers         请求的Header对象
     * @param responseMessage ResponseHandler处理器
     * @return HttpRequestTask instance implements java Runnable interface
     */
    private HttpRequestTask createRequest(HttpRequestBase request,
                                          Map<String, String> headers, ResponseMessenger responseMessage) {
        if (headers != null) {
            if (!headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    // Content-Type and Charset are skipped so caller values cannot replace the
                    // ones derived from the params.
                    if ((!TextUtils.equals(entry.getKey(), CONTENT_TYPE_HEADER))
                            && (!TextUtils.equals(entry.getKey(), CHARSET_HEADER))) {
                        request.setHeader(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
        // The application Context is passed, so the task does not hold a possibly short-lived
        // Context.
        return new HttpRequestTask(context.getApplicationContext(), request,
                responseMessage, timeout, retryCount, retryDelay,
                retryEnabled, priority);
    }

    /**
     * Builds full URL with given URL and params. Used for HTTP GET
     *
     * @param url    location to query
     * @param params list of parameters to append
     * @return URL appended with query string parameters, if any
     */
    private String buildUrl(String url, RequestParams params) {
        // Only spaces are escaped. For example "a b?x=1" plus "y=2" gives "a%20b?x=1&y=2".
        url = url.replace(" ", "%20");
        if (params != null) {
            String queryString = params.toEncodedString();
            queryString = queryString.trim();
            if (!TextUtils.isEmpty(queryString)) {
                // Adds "?" or "&" only when the URL does not already end with one, so no separator
                // is doubled.
                if (!url.endsWith("?") && !url.endsWith("&")) {
                    url += url.contains("?") ? "&" : "?";
                }
                url += queryString;
            }
        }
        return url;
    }

    /**
     * Menu define of "http get method" and "http post method"
     */
    public static enum HttpMethod {
        /**
         * http post method
         */
        POST,
        /**
         * http get method
         */
        GET
    }

    abstract static class RequestBuilder<ChildBuilder> {
        Context context;

        public RequestBuilder(Context context) {
            this.context = context;
        }
    }
}
