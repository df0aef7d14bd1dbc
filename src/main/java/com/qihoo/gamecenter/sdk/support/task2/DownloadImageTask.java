/*
 * Downloads one file off the UI thread: the first argument is the source URL and the second the
 * destination path. The string result, either a fixed error text or whatever
 * HttpExecutor.downloadToFile returns, is only written to the debug log.
 */
package com.qihoo.gamecenter.sdk.support.task2;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

public final class DownloadImageTask extends AsyncTask<String, Void, String> {

	
	public DownloadImageTask(Context mContext) {
		super();
	}
	
	@Override
	protected String doInBackground(String... params) {
		String url = FileUtils.getArg(0, params);
		String savePath = FileUtils.getArg(1, params);
		
		// A missing or empty argument skips the network call, and the fixed message becomes the
		// logged result.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
			return "Url or savePath is null";
		}
		
		return HttpExecutor.downloadToFile(url, savePath);
	}
	
	@Override
	protected void onPostExecute(String result) {
		SdkLog.logDebug("GCDownLoadImageTask", result);
	}

}
