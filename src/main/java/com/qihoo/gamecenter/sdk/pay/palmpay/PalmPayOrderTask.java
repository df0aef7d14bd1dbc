/*
 * Wraps one fetch in an AsyncTask. The constructor gets a ConfigStore for the context,
 * doInBackground fetches the URL through it, and onPostExecute hands the response string and the
 * context to the callback on the main thread.
 */
package com.qihoo.gamecenter.sdk.pay.palmpay;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.http.ConfigStore;
import com.qihoo.gamecenter.sdk.common.http.ConfigStoreFactory;
import com.qihoo.gamecenter.sdk.common.request.CancelableCallback;

/**
 * Fetches a PalmPay order off the main thread; the order URL passed to execute is the only request
 * argument.
 */
public class PalmPayOrderTask extends
        AsyncTask<String, Void, String> {
    private Context context;
    private CancelableCallback callback;
    private ConfigStore client;

    public PalmPayOrderTask(Context context,
            CancelableCallback callback) {
        this.context = context;
        this.callback = callback;
        this.client = ConfigStoreFactory.getInstance(context);
    }

    @Override
    protected String doInBackground(String... params) {
        // Only params[0] is read, and any further arguments are ignored.
        return client.fetch(params[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        this.callback.onResult(result, context);
    }
}
