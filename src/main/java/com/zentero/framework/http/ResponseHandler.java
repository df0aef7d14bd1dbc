package com.zentero.framework.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zentero.framework.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler触发的事件包括<br>
 * <li>{@link #onStart()}</li>
 * <li>{@link #onFailed(int)}</li>
 * <li>{@link #onSuccess(Header[], Object)}</li>
 * <li>{@link #onFinish()}</li>
 * <li>{@link #onCancel()}</li>
 * <li>{@link #onRetry(int,Exception)}</li>
 * <li>{@link #onDownloadProgress(int, int)}</li>
 * <li>{@link #onUploadProgress(int, int)}</li>
 * <li>{@link #onMessageRecieve(Message)}</li>
 */
public abstract class ResponseHandler<T> implements ResponseMessenger {

    private static final String TAG = "BaseResponseHandler";

    /**
     * Milliseconds between upload progress callbacks.
     */
    private static final int NOTIFY_INTERVAL = 1000;

    private static final int MSG_CODE_START = 100;

    private static final int MSG_CODE_SUCCESS = 101;

    private static final int MSG_CODE_FAILED = 102;

    private static final int MSG_CODE_FINISH = 103;

    private static final int MSG_CODE_RETRY = 104;

    private static final int MSG_CODE_CANCEL = 105;

    private static final int MSG_CODE_UP_P = 106;

    private static final int MSG_CODE_DOWN_P = 107;

    private static final int MSG_CODE_CUSTOM = 108;

    private String mCharset;

    private boolean mIsAsyncRequest;

    private UiHandler mUISyncHandler;

    private long mLastNotifyTime;

    public ResponseHandler() {
        this("UTF-8");
    }

    /**
     * Constructs ResponseHandler instance with the charset used to read
     * response entities.
     *
     * @param charSet of this Handler, UTF-8 when empty.
     */
    public ResponseHandler(String charSet) {
        if (TextUtils.isEmpty(charSet)) {
            this.mCharset = "UTF-8";
        } else {
            this.mCharset = charSet;
        }
    }

    private void handleMessage(Message message) {
        Object[] response;
        // Every message built by obtainMessage carries an Object[] in obj, so this cast holds; the
        // casts below depend on the argument order used by each send method.
        response = (Object[]) message.obj;
        switch (message.what) {
            case MSG_CODE_START:
                onStart();
                break;
            case MSG_CODE_SUCCESS:
                // Unchecked cast: the object passed to sendSuccessMessage must really be a T, or
                // onSuccess fails with a ClassCastException.
                onSuccess((Header[]) response[0], (T) response[1]);
                break;
            case MSG_CODE_FAILED:
                onFailed((Integer) response[0]);
                break;
            case MSG_CODE_FINISH:
                onFinish();
                break;
            case MSG_CODE_RETRY:
                onRetry((Integer) response[0], (Exception) response[1]);
                break;
            case MSG_CODE_CANCEL:
                onCancel();
                break;
            case MSG_CODE_UP_P:
                onUploadProgress((Integer) response[0], (Integer) response[1]);
                break;
            case MSG_CODE_DOWN_P:
                onDownloadProgress((Integer) response[0],
                        (Integer) response[1]);
                break;
            case MSG_CODE_CUSTOM:
                onMessageRecieve((Message) response[0]);
                break;
        }
    }

    /**
     * 获得缓存的Message
     *
     * @param what      what
     * @param responses responses
     * @return cached message
     */
    private Message obtainMessage(int what, Object... responses) {
        Message msg;
        if (mIsAsyncRequest) {
            // Async messages are bound to the UI handler and taken from the shared pool; sync ones
            // are never sent, so a plain Message is enough.
            msg = Message.obtain(mUISyncHandler);
        } else {
            msg = new Message();
        }
        msg.what = what;
        msg.obj = responses;
        return msg;
    }

    /**
     * 消息合法有效的情况下， 分发消息、处理消息
     *
     * @param msg 待处理的消息
     */
    private void postMessage(Message msg) {
        if (!mIsAsyncRequest) {
            // A synchronous request runs its callbacks on the calling thread, right away.
            handleMessage(msg);
        } else {
            // Messages from an interrupted worker thread are dropped, so callbacks from a
            // cancelled task stop quietly.
            if (!Thread.currentThread().isInterrupted()
                    && Thread.currentThread().isAlive()) {
                mUISyncHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Returns entity's content as a JSONObject, if the
     * content is not well formatted JSON object, this method returns null
     *
     * @param entity The entity to read from
     * @return JSONObject obtain from entity's content
     * @throws ParseException if the entity content cannot be parsed
     *                        {@link org.apache.http.ParseException}
     * @throws JSONException  {@link JSONException}
     * @throws IOException    if an error occurs reading the input stream
     *                        {@link IOException}
     */
    protected final JSONObject getEntityJSONObject(HttpEntity entity)
            throws ParseException, JSONException, IOException {
        String result = getEntityString(entity);

        try {
            return new JSONObject(result);
        } catch (JSONException e) {
            // Malformed JSON gives null rather than an exception; callers must check for it.
            Logger.log(TAG, "wrong json format : " + result);
            return null;
        }
    }

    /**
     * Returns entity's content as a String
     *
     * @param entity The entity to read from
     * @return String obtain from entity's content
     * @throws java.io.IOException   if an error occurs reading the input stream
     * @throws org.apache.http.ParseException if the entity content cannot be parsed
     */
    protected final String getEntityString(HttpEntity entity)
            throws ParseException, IOException {
        String result = null;
        // Reads with the handler's charset, which defaults to UTF-8 when none or an empty one was
        // given.
        result = EntityUtils.toString(entity, mCharset);

        return result;
    }

    @Override
    public final void sendCancelMessage() {
        postMessage(obtainMessage(MSG_CODE_CANCEL));
    }

    @Override
    public void sendFailedMessage(int arg) {
        postMessage(obtainMessage(MSG_CODE_FAILED, arg));
    }

    @Override
    public final void sendFinishMessage() {
        postMessage(obtainMessage(MSG_CODE_FINISH));
    }

    @Override
    public final void sendRetryMessage(int count, Exception exception) {
        postMessage(obtainMessage(MSG_CODE_RETRY, count, exception));
    }

    @Override
    public final void sendStartMessage() {
        postMessage(obtainMessage(MSG_CODE_START));
    }

    @Override
    public void sendSuccessMessage(Header[] header, Object obj) {
        postMessage(obtainMessage(MSG_CODE_SUCCESS, header, obj));
    }

    @Override
    public final void sendRequestProgressMessage(int progress, int total) {
        // 限制通知频率, 两次进度通知至少间隔NOTIFY_INTERVAL毫秒
        if ((total > 0) && (progress >= 0)
                && (System.currentTimeMillis() - mLastNotifyTime >= NOTIFY_INTERVAL)) {
            mLastNotifyTime = System.currentTimeMillis();
            postMessage(obtainMessage(MSG_CODE_UP_P, progress, total));
        }
    }

    /**
     * Called when the request was canceled.
     *
     * @see RequestHandle
     */
    public void onCancel() {
    }

    /**
     * Called when the request starts.
     */
    public void onStart() {
    }

    /**
     * Called when an error occurs and request failed.
     *
     * @param statusCode The errorCode
     */
    public abstract void onFailed(int statusCode);

    /**
     * Called when the request is done, either be canceled or failed or success.
     */
    public void onFinish() {

    }

    /**
     * Called when the request was ready to retry
     *
     * @param time      The time of retry
     * @param exception The exception that caused the retry
     */
    public void onRetry(int time, Exception exception) {
    }

    /**
     * 自定义消息处理
     *
     * @param msg 待处理的消息
     */
    public void onMessageRecieve(Message msg) {
    }

    /**
     * Called when the request was successful.
     *
     * @param headers The response header information,
     *                but you can get alone the associate with a header information
     * @param t       The parsed response
     */
    public abstract void onSuccess(Header[] headers, T t);

    /**
     * @param len     download length
     * @param total   The content length by this request
     */
    public void onDownloadProgress(int len, int total) {
    }

    /**
     * @param len     Data length sent
     * @param total   the content length by this request,
     *                equal all request's content length
     */
    public void onUploadProgress(int len, int total) {
    }

    /**
     * Parses the response into the object passed to
     * {@link #onSuccess(Header[], Object)}.
     *
     * @param headers http 响应的Header
     * @param entity  http 响应的内容对象
     * @return T 需要解析到的对象
     * @throws Exception 解析或读取响应时的异常
     */
    @Override
    public abstract T processResponse(Header[] headers, HttpEntity entity)
            throws Exception;

    /**
     * Called when the request is asynchronous or synchronize
     * <p>
     * An asynchronous request must be created from the main thread, otherwise
     * an exception is thrown.
     *
     * @param isAsync Is asynchronize request
     */
    void setIsAsyncRequest(boolean isAsync) {
        // A thread with no Looper, or one other than the main Looper, counts as a background
        // thread.
        boolean isBackgroundThread = (Looper.myLooper() == null || Looper
                .getMainLooper() != Looper.myLooper());

        if (isBackgroundThread && isAsync) {
            Logger.log(TAG,
                    "can not handle the asyncrequest which is not create from mainthread !");
            throw new UnsupportedOperationException(
                    "can not handle the asyncrequest which is not create from mainthread !");
        }

        // The Handler is created on the calling thread, which for async requests is the main
        // thread, so callbacks run there.
        if (isAsync) {
            mUISyncHandler = new UiHandler(this);
        }
        mIsAsyncRequest = isAsync;
    }

    /**
     * Delivers messages of an asynchronous request to its ResponseHandler on
     * the thread that created this handler.
     */
    private static class UiHandler extends Handler {

        /**
         * Weak, so pending messages do not keep the ResponseHandler alive; messages that arrive
         * after it is collected are dropped.
         */
        private WeakReference<ResponseHandler<?>> responseHandler;

        /**
         * Constructs a UiHandler class which characteristic asynchronous
         * response message is responsible for handling the ResponseHandler
         * instance
         *
         * @param responseHanlder is used to analyze and process the response
         *                        message
         */
        UiHandler(ResponseHandler<?> responseHanlder) {
            responseHandler = new WeakReference<ResponseHandler<?>>(
                    responseHanlder);
        }

        @Override
        public void handleMessage(Message msg) {
            ResponseHandler<?> h = responseHandler.get();
            if (h != null) {
                h.handleMessage(msg);
            }
        }
    }
}
