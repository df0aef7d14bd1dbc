/*
 * Base AsyncTask for network calls. Subclasses make the request in doInBackground, and
 * onPostExecute hands the result and the context to the listener on the main thread.
 */
package com.qihoo.gamecenter.sdk.login.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkTask extends AsyncTask<String, Void, String> {

    /**
     * This pool is shared by every NetworkTask, so at most three tasks started with
     * executeOnThreadPool run at once. execute2 uses AsyncTask's default executor instead.
     */
    private static final ExecutorService THREAD_POOL = Executors.newFixedThreadPool(3);

    protected ResultListener2 listener = null;

    protected Context context = null;
    protected Intent intent = null;

    public NetworkTask(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    protected String doInBackground(String... strings) {
        return null;
    }

    public void execute2(final ResultListener2 l, String... parameters) {
        // A null listener keeps any earlier one. As with any AsyncTask, a task runs only once, and
        // a second execute throws IllegalStateException.
        if (l != null) {
            this.listener = l;
        }

        this.execute(parameters);
    }

    public void executeOnThreadPool(final ResultListener2 l, String... parameters) {
        if (l != null) {
            this.listener = l;
        }

        this.executeOnExecutor(THREAD_POOL, parameters);
    }

    @Override
    protected void onPostExecute(String result) {

        super.onPostExecute(result);
        if (this.listener != null) {
            this.listener.onResult(result, this.context);
        }
    }

}
