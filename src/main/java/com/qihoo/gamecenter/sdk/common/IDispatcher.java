package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

/**
 * Routes a function code to its handler: UI codes run inside the SDK container activity
 * (startOutSDK), the others run with a context and answer through the callback (execute).
 */
public interface IDispatcher {

	void startOutSDK(ActivityHost host, int functionCode, Intent param);

	void execute(Context context, int functionCode, Intent param, IDispatcherCallback callback);
}
