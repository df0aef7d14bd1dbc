/*
 * Base asynchronous request task in which subclasses override doInBackground to produce a response
 * string on a worker thread. onPostExecute then passes that string, with the stored Context, to an
 * optional ResultCallback on the main thread. Tasks run either through AsyncTask's default execute
 * or on a three-thread pool shared by all instances and created on first pooled use. The callback
 * has to be set before execution starts, and the executeWithCallback methods do that in that
 * order.
 */
package com.qihoo.gamecenter.sdk.common.request;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.http.ConfigStore;
import com.qihoo.gamecenter.sdk.common.http.ConfigStoreFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseTask extends AsyncTask<String, Void, String> {

	/**
	 * Shared by every BaseTask subclass; it stays null until the first pooled execution.
	 */
	private static ExecutorService threadPool;
	protected String resultText = null;
	protected Context context;
	protected Intent intent;
	protected ResultCallback callback;
	protected ConfigStore config;

	public BaseTask(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
		this.config = ConfigStoreFactory.getInstance(context);
	}
	
	/**
	 *  execute with a result callback in main thread
	 * @param cb
	 * @param params
	 */
	public void executeWithCallback(ResultCallback cb, String... params) {
		this.callback = cb;
		this.execute(params);
	}

	/**
	 * 在线程池中执行回调
	 * @param cb
	 * @param params
	 */
	public void executeWithCallbackOnPool(ResultCallback cb, String... params) {
		this.callback = cb;
		if(threadPool == null) {
			threadPool = Executors.newFixedThreadPool(3);
		}
		this.executeOnExecutor(threadPool, params);
	}
	
	// after result is received, call callback
	@Override
	protected void onPostExecute(String result) {
		if(callback != null) {
			callback.onResult(result, context);
		}
	}
	
	protected String getArg(String[] args, int index) {
		// Null or out-of-range input returns an empty string instead of throwing, e.g. args of
		// length 2 with index 2.
		if(args == null || args.length <= 0 || args.length <= index || index < 0) {
			return "";
		}
		return args[index];
	}
	
	public void executeOnPool(String... params) {
		if(threadPool == null) {
			threadPool = Executors.newFixedThreadPool(3);
		}
		executeOnExecutor(threadPool, params);
	}

	@Override
	protected String doInBackground(String... params) {
		// The default returns null, so a plain BaseTask delivers null to its callback.
		return null;
	}
	
	protected boolean shouldCancel() {
		return false;
	}
}
