package com.qihoo.gamecenter.sdk.common.net.domain;

/**
 * Receives the result of a request started with HttpUtils2, on the main thread.
 */
public abstract class HttpTask {

	public abstract void onFinish(HttpResult result);
}
