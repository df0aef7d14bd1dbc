/*
 * Decides, after a failed HTTP attempt, whether to try again, and maps the exception to a numeric
 * error code. Class sets are matched with isInstance, so subclasses count too. A per-instance
 * counter caps retries at maxRetries. On a retry, decide sleeps the calling thread for retryDelay
 * milliseconds before returning. reset() must be called before a new request reuses the instance.
 */
package com.zentero.framework.http;

import android.os.SystemClock;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.HashSet;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import org.apache.http.NoHttpResponseException;

import com.zentero.framework.Logger;

public class RetryManager {
    private static final String TAG = "RequestExceptionManager";

    /**
     * retryAttempt stays 0 when no retry is granted; errorCode is filled in every case.
     */
    static class RetryDecision {
        boolean shouldRetry;
        int retryAttempt;
        int errorCode;
    }
    
    private static HashSet<Class<? extends Exception>> retryableExceptions;
    private static HashSet<Class<? extends Exception>> fatalExceptions;
    /**
     * Looked up by exact class while walking up the superclass chain, not with isInstance.
     */
    private static HashMap<Class<? extends Exception>, Integer> errorCodes;

    static {
        retryableExceptions = new HashSet<Class<? extends Exception>>();
        retryableExceptions.add(org.apache.http.NoHttpResponseException.class);
        retryableExceptions.add(java.net.UnknownHostException.class);
        retryableExceptions.add(java.net.SocketTimeoutException.class);
        retryableExceptions.add(java.net.SocketException.class);
        
        fatalExceptions = new HashSet<Class<? extends Exception>>();
        fatalExceptions.add(java.lang.InterruptedException.class);
        fatalExceptions.add(javax.net.ssl.SSLHandshakeException.class);
        fatalExceptions.add(javax.net.ssl.SSLKeyException.class);
        fatalExceptions.add(javax.net.ssl.SSLPeerUnverifiedException.class);
        fatalExceptions.add(javax.net.ssl.SSLProtocolException.class);
        fatalExceptions.add(javax.net.ssl.SSLException.class);
        fatalExceptions.add(java.lang.NullPointerException.class);

        errorCodes = new HashMap<Class<? extends Exception>, Integer>();
        errorCodes.put(SSLException.class, 6);
        errorCodes.put(SocketTimeoutException.class, 3);
        errorCodes.put(SocketException.class, 2);
        errorCodes.put(NoHttpResponseException.class, 8);
        errorCodes.put(SSLHandshakeException.class, 6);
        errorCodes.put(SSLKeyException.class, 6);
        errorCodes.put(SSLPeerUnverifiedException.class, 6);
        errorCodes.put(SSLProtocolException.class, 6);
        errorCodes.put(SSLException.class, 6);
        errorCodes.put(InterruptedException.class, -1);
        errorCodes.put(IOException.class, 2);
        errorCodes.put(NullPointerException.class, 4);
        errorCodes.put(Exception.class, 5);
    }

    private int retryCount;
    private int maxRetries;
    private int retryDelay;
    
    /**
     * retryDelay is in milliseconds; maxRetries 0 means no exception is ever retried.
     */
    RetryManager(int maxRetries, int retryDelay) {
        this.maxRetries = maxRetries;
        this.retryDelay = retryDelay;
    }

    RetryDecision decide(Exception e) {
        RetryDecision retryDecision = new RetryDecision();
        
        // The cap is checked first, e.g. with maxRetries 2 the first two retryable failures retry
        // (attempts 1 and 2) and the third stops.
        if (retryCount >= maxRetries) {
            retryDecision.shouldRetry = false;
        } else if (matchesAny(retryableExceptions, e)) {
            retryDecision.shouldRetry = true;
        } else if (matchesAny(fatalExceptions, e)) {
            retryDecision.shouldRetry = false;
        } else {
            retryDecision.shouldRetry = false;
        }

        if (retryDecision.shouldRetry) {
            Logger.logException(TAG, e);
            // Sleeping here blocks the caller, so the next attempt starts only after decide
            // returns.
            SystemClock.sleep(retryDelay);
            retryDecision.retryAttempt = ++retryCount;
        } else {
            Logger.logWithThrowable(TAG, "httprequest exception " +
                    "stop retry " + e.getClass().getSimpleName(), e);
        }
        
        // The nearest mapped class counts, so e.g. a ConnectException is reported as a socket error.
        Integer errorCode = null;
        // The loop ends at the first mapped ancestor, e.g. IllegalStateException walks
        // RuntimeException to Exception and gets 5.
        for (Class<?> cls = e.getClass(); errorCode == null && cls != null; cls = cls.getSuperclass()) {
            errorCode = errorCodes.get(cls);
        }
        // Every Exception reaches Exception.class in the map, so the fallback matches that entry.
        retryDecision.errorCode = errorCode == null
                ? 5 : errorCode;

        return retryDecision;
    }

    /**
     * Without this, retries from an earlier request count against the next one.
     */
    void reset() {
        retryCount = 0;
    }

    /**
     * Linear scan; the set's iteration order does not affect the boolean result.
     */
    private boolean matchesAny(HashSet<Class<? extends Exception>> set, Throwable e) {
        for (Class<? extends Exception> cls : set) {
            if (cls.isInstance(e)) {
                return true;
            }
        }
        return false;
    }

}
