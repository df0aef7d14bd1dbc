package com.qihoo.gamecenter.sdk.common;

/**
 * The SDK's result callback for every function code: receives the result JSON (or null).
 */
public interface IDispatcherCallback {

	void onFinished(String data);
}
