/*
 * Fetches a URL's response in the background through the shared ConfigStoreFactory, then passes
 * the raw string and the context to the callback on the UI thread.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.http.ConfigStoreFactory;
import com.qihoo.gamecenter.sdk.common.request.CancelableCallback;

public class OrderFetchTask extends AsyncTask<String, Void, String> {

	private Context context;

	private CancelableCallback callback;

	public OrderFetchTask(Context context, CancelableCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(String... params) {
		// 将传递进来的参数给我。。。
		ConfigStoreFactory storeFactory = ConfigStoreFactory.getInstance(context);
		// Only the first argument is fetched, and this runs on the background thread.
		String res = storeFactory.fetch(params[0]);
		return res;
	}

	@Override
	protected void onPostExecute(String result) {
		// onPostExecute runs on the UI thread, so the callback may update views.
		this.callback.onResult(result, context);
	}
}
