package com.zentero.framework.http;

import android.content.Context;

import com.zentero.framework.Logger;

import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 异步HTTP请求控制类
 */
public class AsyncHttpClient extends BaseHttpRequest<RequestHandle> {

    private static final String TAG = "AsyncHttpClient";

    /**
     * Keyed weakly by Context, so a cached pool stays reachable only while its Context is; clients
     * built on the same Context share one pool.
     */
    private static final WeakHashMap<Context, ExecutorService> executorCache = new WeakHashMap<Context, ExecutorService>();

    private ExecutorService executor;

    /**
     * Creates a new AsyncHttpClient with default constructor arguments values
     *
     * @param context 执行网络请求的Context
     */
    public AsyncHttpClient(Context context) {
        super(context);
        // Passing null means a new pool is created only when this Context has none cached yet.
        setExecutor(null);
    }

    /**
     * 该Context已缓存线程池时复用缓存的线程池, 否则采用传入的线程池(为空则新建)并缓存起来
     *
     * @param executor 可以人为设置的线程池
     */
    private void setExecutor(ExecutorService executor) {
        // An existing cached pool always wins, even over a non-null executor passed in.
        if (executorCache.get(context) != null) {
            this.executor = executorCache.get(context);
        } else {
            if (executor == null) {
                // Five core threads per Context; idle threads time out so a pool whose Context
                // is gone does not keep threads alive.
                ThreadPoolExecutor pool = new ThreadPoolExecutor(5, 5, 60L, TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>());
                pool.allowCoreThreadTimeOut(true);
                executor = pool;
            }
            executorCache.put(context, executor);
            this.executor = executor;
        }
    }

    /**
     * Enqueues HTTP request to be made via supplied context and as described by
     * given parameter.
     *
     * @param request 请求对象
     * @param handle  Response处理器
     * @return RequestHandle 可控制的{@link RequestHandle}实例
     */
    @Override
    RequestHandle executeRequest(HttpRequestTask request, ResponseHandler<?> handle) {
        Logger.log(TAG, "making async request");
        RequestHandle.WeakRequestHandle requestHandle =
                new RequestHandle.WeakRequestHandle(request);
        // Must run before the task is queued, since it builds the handler's UI Handler and throws
        // when called off the main thread.
        handle.setIsAsyncRequest(true);
        executor.execute(request);
        // Registered after execute(), so cancelAll() for this Context can reach the request even
        // if it has already started.
        RequestRegistry.register(context, requestHandle);
        return requestHandle;
    }

    /**
     * Result returned when the request cannot be made
     */
    @Override
    RequestHandle emptyResult() {
        return new EmptyRequestHandle();
    }

    /**
     * Handle without a request behind it, reported as finished and not
     * cancellable.
     */
    private static class EmptyRequestHandle extends RequestHandle.WeakRequestHandle {

        EmptyRequestHandle() {
            // With a null referent, isFinished() returns true and cancel() and setPaused() only
            // log.
            super(null);
        }
    }

    /**
     * Factory, such as to simplify the work of building the object AsyncRequestBuilder 异步请求创建工厂类
     */
    public static final class AsyncRequestBuilder extends RequestBuilder<AsyncRequestBuilder> {
        private AsyncHttpClient client;

        public AsyncRequestBuilder(Context context) {
            this(context, new AsyncHttpClient(context));
        }

        public AsyncRequestBuilder(Context context, AsyncHttpClient client) {
            super(context);
            this.client = client;
        }
    }
}
