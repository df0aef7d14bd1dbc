/*
 * Base AsyncTask whose own doInBackground yields null; subclasses compute a string in the
 * background, and onPostExecute hands it with the context to the ResultCallback. A task runs
 * either on AsyncTask's default executor through start or on a shared three-thread pool through
 * startOnPool, and every subclass gets the shared ConfigStoreFactory for requests.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.request.ResultCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IntentTask extends AsyncTask<String, Void, String> {

    protected String message = null;
    protected Context context;
    protected Intent intent;
    protected ResultCallback callback;
    protected ConfigStore configStore;
    /**
     * Created by the first startOnPool call and then reused by every IntentTask.
     */
    private static ExecutorService executor;
    
    public IntentTask(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
        configStore = ConfigStoreFactory.getInstance(context);
    }
    
    @Override
    protected String doInBackground(String... param) {
        return null;
    }
    
    public void start(ResultCallback callback, final String... param) {
        this.callback = callback;
        // An AsyncTask runs once; starting the same task a second time throws
        // IllegalStateException.
        execute(param);
    }
    
    public void startOnPool(ResultCallback callback, final String... param) {
        this.callback = callback;
        if(executor == null) {
            executor = Executors.newFixedThreadPool(3);
        }
        executeOnExecutor(executor, param);
    }
    
    protected boolean isSilent() {
        return false;
    }
    
    @Override
    protected void onPostExecute(String result) {
        // With no callback the result is dropped.
        if(callback != null) {
            callback.onResult(result, context);
        }
    }
    
    /**
     * Out-of-range or null arguments give "" rather than null.
     */
    protected String getArg(String[] param, int index) {
        if (param != null && param.length > 0 && param.length > index && index >= 0) {
            return param[index];
        }
        return "";
    }

    /**
     * No callback is set here, so a result is delivered only if one was assigned earlier.
     */
    public void startOnPool(String... param) {
        if(executor == null) {
            executor = Executors.newFixedThreadPool(3);
        }
        executeOnExecutor(executor, param);
    }
}
