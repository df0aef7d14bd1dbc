package com.zentero.framework.http;

import com.zentero.framework.Logger;

import java.lang.ref.WeakReference;

/**
 * 请求处理handle, 用于控制已发出的请求
 */
public interface RequestHandle {

    /**
     * 设置请求的状态暂停或继续
     *
     * @param shouldPause 是否暂停请求
     */
    public void setPaused(boolean shouldPause);

    /**
     * @return the state of current requested task.
     */
    public boolean isFinished();

    /**
     * To abort an individual request.
     */
    public void cancel();

    /**
     * Holds the request task through a WeakReference, so the handle does not
     * keep the task from being garbage collected.
     */
    public class WeakRequestHandle implements RequestHandle {

        private static final String LOG_TAG = "RequestHandler";

        private WeakReference<HttpRequestTask> requestRef;

        /**
         * A null request makes a handle that always reports finished.
         */
        WeakRequestHandle(HttpRequestTask request) {
            requestRef = new WeakReference<HttpRequestTask>(request);
        }

        @Override
        public void setPaused(boolean shouldPause) {
            HttpRequestTask request = requestRef.get();
            if (request != null) {
                request.setPaused(shouldPause);
            } else {
                Logger.log(LOG_TAG,
                        "require pause but httprequest probably has finished");
            }
        }

        @Override
        public void cancel() {
            HttpRequestTask request = requestRef.get();
            if (request != null) {
                request.cancel();
            } else {
                Logger.log(LOG_TAG,
                        "require cancel but httprequest probably has finished");
            }
        }

        @Override
        public boolean isFinished() {
            HttpRequestTask request = requestRef.get();
            if (request != null) {
                return request.isDone();
            } else {
                Logger.log(LOG_TAG,
                        "require isFinish but httprequest probably has finished");
                // A collected task is treated as finished, so the registry does not try to cancel
                // it.
                return true;
            }
        }
    }
}
