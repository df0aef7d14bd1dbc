/*
 * A monitor-based gate: a thread calls markWaiting, then blocks in await or awaitTimeout. It stays
 * blocked until another thread calls signal or clearWaiting, which clear the flag and wake every
 * waiter.
 */
package com.qihoo.gamecenter.sdk.common.utils;

public class ThreadGate {
    private static final String logTag = "ThreadSync";
    private boolean signaled;
    private boolean waiting = false;

    public ThreadGate() {
    }

    /**
     * Returns at once when not waiting. Otherwise it waits for one notify and returns, while an
     * interrupt is logged and the wait starts again.
     */
    public synchronized void await() {
        while(true) {
            if(this.waiting) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                    SdkLog.logError("ThreadSync", "", e);
                    continue;
                }
            }

            return;
        }
    }

    /**
     * 最多等待一次超时，之后清除等待状态
     */
    public synchronized void awaitTimeout(long timeoutMS) {
        // The finally clears waiting after the first wait, so the loop runs at most once. With no
        // signal, awaitTimeout(5000) returns after about 5 s with waiting false.
        while(this.waiting) {
            try {
                this.wait(timeoutMS);
            } catch (InterruptedException e) {
                SdkLog.logError("ThreadSync", "", e);
            } finally {
                this.waiting = false;
            }
        }

    }

    public synchronized void clearWaiting() {
        this.waiting = false;
        this.notifyAll();
    }

    public synchronized boolean isSignaled() {
        return this.signaled;
    }

    public synchronized boolean isWaiting() {
        return this.waiting;
    }

    public synchronized void markWaiting() {
        this.waiting = true;
    }

    public synchronized void signal() {
        this.waiting = false;
        this.signaled = true;
        this.notifyAll();
    }
}
