/*
 * Runs one HTTP request on the calling thread, with a timer for each attempt, an optional overall
 * timer, retries decided by a RetryManager, and pause and cancel control, reporting each stage
 * through a ResponseMessenger. execute loops over attempts: each builds a PPHttpClient with gzip
 * interceptors, checks the network, sends the request and hands a 200 or 206 entity to the
 * messenger for processing. Paused and canceled state is shared by the worker thread, the timer
 * threads and callers of cancel and setPaused, with the paused flag guarded by a lock monitor. The
 * outcome comes back as a RequestResult holding a numeric status, the headers and the processed
 * body.
 */
package com.zentero.framework.http;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.protocol.HttpContext;

import com.zentero.framework.Logger;

class HttpRequestTask implements Runnable {
    private static final String TAG = "PPHttpRequest";

    /**
     * execute schedules the overall timer only when overallTimeout is above zero, so this value or
     * 0 means no overall limit.
     */
    public static final int INFINITE = -1;

    private Context appContext;
    private HttpRequestBase request;
    private ResponseMessenger handler;
    private int timeout;
    private RetryManager retryPolicy;
    private int overallTimeout;
    
    private boolean finished;
    private boolean canceled;
    private boolean paused;
    /**
     * Monitor for paused: waitWhilePaused waits on it, and setPaused and cancel notify it.
     */
    private Object lock = new Object();
    private Thread workerThread;
    private Timer timeoutTimer, overallTimer;
    
    HttpRequestTask(Context context, HttpRequestBase request, ResponseMessenger handler,
            int timeout, int maxRetries, int retryDelay, boolean downgrade, int prefferedTimeout) {

        // Only the application context is kept, not the context passed in.
        this.appContext = context.getApplicationContext();
        this.request = request;
        this.handler = handler;
        this.timeout = timeout;
        this.retryPolicy = new RetryManager(maxRetries, retryDelay);
        this.overallTimeout = prefferedTimeout;
    }

    /**
     * Blocks the caller while paused, unless the task is canceled, and returns false when the task
     * ended up canceled, so callers can stop with status -1.
     */
    private boolean waitWhilePaused() {
        synchronized (lock) {
            while (paused && !canceled) {
                try {
                    // An interrupt, such as the one from cancel, only reruns the loop check, which
                    // then sees canceled.
                    lock.wait();
                } catch (InterruptedException ex) {
                    // pass
                }
            }
        }
        
        return !canceled;
    }

    boolean isDone() {
        return finished || canceled;
    }
    
    /**
     * statusCode is -1 when canceled; otherwise it holds the last errorCode set in execute, for
     * example 1 on success.
     */
    static class RequestResult {
        int statusCode;
        Header[] headers;
        Object body;
    }
    
    RequestResult execute() {
        RequestResult requestResult = new RequestResult();
        // Recorded so that cancel and the overall timer can interrupt a blocked attempt.
        workerThread = Thread.currentThread();
        boolean tranRequest = true;
        int errorCode = 0;
        Object result = null;
        PPHttpClient client;
        
        if (!waitWhilePaused()) {
            requestResult.statusCode = -1;
            return requestResult;
        }
        
        handler.sendStartMessage();
        Logger.log(TAG, "request is started");
        // Attempt counting starts fresh for each execute call.
        retryPolicy.reset();
        
        // The first check holds for every positive value, so in effect the timer runs only when
        // overallTimeout is above zero.
        if (overallTimeout >= INFINITE && overallTimeout > 0) {
            overallTimer = new Timer();
            overallTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!isDone()) {
                        handler.sendFailedMessage(3);
                        // Marking canceled makes later waitWhilePaused calls return false, and the
                        // interrupt breaks a blocked attempt.
                        canceled = true;
                        if (workerThread != null) {
                            workerThread.interrupt();
                        }
                    }
                }
            }, overallTimeout);
        }
        
        while (tranRequest) {
            client = null;
            timeoutTimer = new Timer();
            // The per-attempt timer only reports a failure and marks the task canceled; unlike the
            // overall timer, it does not interrupt the worker.
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!isDone()) {
                        handler.sendFailedMessage(3);
                        canceled = true;
                    }
                }
            }, timeout);
            try {
                // A new client is built for each attempt and closed in the finally block.
                client = new PPHttpClient(appContext, request.getURI().toString(), timeout);
                client.addRequestInterceptor(new AcceptEncodingInterceptor());
                client.addResponseInterceptor(new GzipResponseInterceptor());

                if (NetworkInfo2.isNetworkAvailable(appContext)) {
                    HttpResponse response = client.execute(request);
                    if (response != null) {
                        // Cancelled before the pause wait so that a paused task is not reported as
                        // timed out.
                        timeoutTimer.cancel();
                        if (!waitWhilePaused()) {
                            requestResult.statusCode = -1;
                            if (overallTimer != null) {
                                overallTimer.cancel();
                            }
                            return requestResult;
                        }
                        int status = response.getStatusLine().getStatusCode();
                        Logger.log(TAG, "uri: " + request.getURI().toString() + 
                                " -- request status code " + status);
                        if (status == HttpStatus.SC_OK || status == HttpStatus.SC_PARTIAL_CONTENT) {
                            Header[] headers = response.getAllHeaders();
                            HttpEntity entity = response.getEntity();
                            if (entity != null) {
                                requestResult.headers = headers;
                                result = handler.processResponse(headers, entity);
                            }
                            
                            // A null processed result counts as a failure (8) with no retry.
                            if (result != null) {
                                handler.sendSuccessMessage(headers, result);
                                errorCode = 1;
                            } else {
                                tranRequest = false;
                                errorCode = 8;
                            }
                            
                        } else {
                            tranRequest = false;  // got response, but not 200/206
                            errorCode = 8;
                        }
                    } else {
                        tranRequest = false;  // got nothing, ignore
                        errorCode = 7;
                    }
                } else {
                    tranRequest = false;    // network is unavailable
                    errorCode = 7;
                }
            } catch (Exception e) {
                timeoutTimer.cancel();
                Logger.log(TAG, "uri: " + request.getURI().toString());
                Logger.logException(TAG, e);

                // The retry policy maps the exception to an error code and decides whether another
                // attempt follows.
                RetryManager.RetryDecision decision = retryPolicy.decide(e);
                errorCode = decision.errorCode;
                tranRequest = decision.shouldRetry;

                if (tranRequest && waitWhilePaused()) {
                    handler.sendRetryMessage(decision.retryAttempt, e);
                }
            } catch (OutOfMemoryError oom) {
                tranRequest = false;
                errorCode = 5;
            } finally {
                timeoutTimer.cancel();
                if (client != null) {
                    client.close();
                }
            }

            // Only success leaves tranRequest true with a non-null result: for example, a 206 with
            // a processed body sets errorCode 1 and breaks here, and the task returns status 1.
            if (tranRequest && result != null) {
                break;
            }

            // Reached with tranRequest false on every non-retried failure, so the failure is
            // reported once unless the task was canceled while paused.
            if (!tranRequest && waitWhilePaused()) {
                handler.sendFailedMessage(errorCode);
            }

            if (overallTimer != null) {
                overallTimer.cancel();
            }
        }

        if (!waitWhilePaused()) {
            requestResult.statusCode = -1;
            return requestResult;
        }

        // request is finished
        finished = true;
        // Setting finished makes isDone true, so a timer that fires after this sends no failure
        // message.
        handler.sendFinishMessage();
        Logger.log(TAG, "request is finished");
        
        requestResult.statusCode = errorCode;
        requestResult.body = result;
        return requestResult;
    }

    @Override
    public void run() {
        try {
            // The RequestResult is dropped here; any exception is logged rather than passed to the
            // thread running this task.
            execute();
        } catch (Exception e) {
            Logger.logWithThrowable(TAG, "unknow exception", e);
        }
    }

    boolean isCanceled() {
        return this.canceled;
    }

    void cancel() {
        // Skips work when the task is already canceled or finished, so a normal cancel reports the
        // cancel message just once.
        if (!isCanceled() && !isDone()) {
            Logger.log(TAG, "request is canceled");
            
            canceled = true;
            handler.sendCancelMessage();
            if (workerThread != null) {
                workerThread.interrupt();
            }

            // Wakes a worker that is waiting in waitWhilePaused so it sees canceled and returns.
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    /**
     * Pausing only sets the flag, which the worker checks at its next waitWhilePaused call; only
     * unpausing wakes the waiters.
     */
    void setPaused(boolean value) {
        synchronized (lock) {
            paused = value;
            if (!paused) {
                lock.notifyAll();
            }
        }
    }

    private class AcceptEncodingInterceptor implements HttpRequestInterceptor {
        public static final String ACCEPT_ENCODING = "Accept-Encoding";
        public static final String GZIP = "gzip";

        @Override
        public void process(HttpRequest request, HttpContext context) {
            // A caller-set Accept-Encoding header is left as it is.
            if (!request.containsHeader(ACCEPT_ENCODING)) {
                request.addHeader(ACCEPT_ENCODING, GZIP);
            }
        }
    }

    private class GzipResponseInterceptor implements HttpResponseInterceptor {
        private static final String GZIP = "gzip";

        @Override
        public void process(HttpResponse response, HttpContext context) {
            HttpEntity entity = response.getEntity();
            if (entity == null) {
                return;
            }

            Header contentEncodingHeader = entity.getContentEncoding();
            if (contentEncodingHeader == null) {
                return;
            }

            HeaderElement[] encodings = contentEncodingHeader.getElements();
            // Content-Encoding may list several values; the entity is wrapped once, at the first
            // one named gzip in any letter case.
            for (HeaderElement encoding : encodings) {
                if (encoding.getName().equalsIgnoreCase(GZIP)) {
                    response.setEntity(new GzipEntity(entity));
                    break;
                }
            }
        }

        private class GzipEntity extends HttpEntityWrapper {

            public GzipEntity(HttpEntity entity) {
                super(entity);
            }

            @Override
            public InputStream getContent() throws IOException {
                // Each call wraps the raw content in a new gzip decoder, so readers get
                // decompressed bytes.
                return new GZIPInputStream(wrappedEntity.getContent());
            }

            @Override
            public long getContentLength() {
                // length of ungzipped content is not known
                return -1;
            }
        }
    }

}
