/*
 * Callback that delivers an error number, a message and a typed result.
 */
package com.qihoo.gamecenter.sdk.support.callback;

public interface ResultCallback<HttpTempResult> {
    void onResult(int errno,String errMsg,HttpTempResult result);
}
