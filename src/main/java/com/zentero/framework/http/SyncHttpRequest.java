/*
 * Runs an HTTP request on the calling thread and wraps the outcome in a SyncResult holding a
 * status code, headers and a body typed as T. executeRequest calls task.execute() directly and
 * converts the RequestResult it returns. A null result becomes status 5, and an empty request
 * yields that same result from emptyResult.
 */
package com.zentero.framework.http;

import android.content.Context;

import org.apache.http.Header;

import com.zentero.framework.Logger;

/**
 * 对HttpClient封装，执行同步HTTP请求
 * 
 *
 */
public class SyncHttpRequest<T> extends BaseHttpRequest<SyncHttpRequest.SyncResult<T>> {

    private static final String TAG = "SyncHttpRequst";

    /**
     * 同步请求的结果包装类
     *
     * @param <T> 返回对象的类型
     */
    public static class SyncResult<T> {
        private int statusCode;
        private Header[] headers;
        private T body;

        /**
         * With no result, headers and body stay null and the status code becomes 5.
         */
        SyncResult(HttpRequestTask.RequestResult result) {
            if (result == null) {
                statusCode = 5;
                return;
            }
            
            try {
                statusCode = result.statusCode;
                headers = result.headers;
                body = (T) result.body;
            } catch (ClassCastException e) {
                Logger.logWithThrowable(TAG, "SyncHttpRequest classcastfailed", e);
                // Status 9 with a null body marks a ClassCastException raised while copying.
                statusCode = 9;
                body = null;
            }
        }

        /**
         * 返回HTTP请求的结果代码
         * 
         * @return 代码
         */
        public int getStatusCode() {
            return statusCode;
        }

        /**
         * 返回HTTP请求的运行结果
         * 
         * @return - 通过自定义的ResponseHandler解析返回体
         */
        public T getBody() {
            return body;
        }
    }
    
    /**
     * 构造请求的构造器
     * 
     * @hide
     */
    public static final class SyncRequestBuilder<T>
                    extends RequestBuilder<SyncRequestBuilder<T>> {

        public SyncRequestBuilder(Context context) {
            this(context, new SyncHttpRequest<T>(context));
        }

        public SyncRequestBuilder(Context context, SyncHttpRequest<T> request) {
            super(context);
        }

    }

    public SyncHttpRequest(Context context) {
        super(context);
    }

    @Override
    SyncResult<T> emptyResult() {
        // Passing null gives status code 5 with no headers or body.
        return new SyncResult<T>(null);
    }

    @SuppressWarnings("unchecked")
    @Override
    SyncResult<T> executeRequest(HttpRequestTask task, ResponseHandler<?> handler) {
        Logger.log(TAG, "making sync request");
        // Blocks until the task finishes; no thread is started here.
        HttpRequestTask.RequestResult rr = task.execute();
        return new SyncResult<T>(rr);
    }

}
