/*
 * Requests the list of events matching this app and device from a fixed endpoint on a background
 * thread and returns the response text. The constructor reads the screen orientation and an extra
 * path fragment from the launching Intent; doInBackground builds a path of key/value segments from
 * them, the package name, the app key and a hashed IMEI, then issues the GET through HttpExecutor.
 */
package com.qihoo.gamecenter.sdk.support.planning2;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.request.BaseTask;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.StringUtils;

public class PlanningTask extends BaseTask {

	private static final String TAG = "PlanningTask";

	private static final String HD_URL = "https://api.gamesdk.example/msdk/gethd";

	public static final String EXTRA_KEY = "";

	private Context mContext;
	private String orientation;
	private String extra;

	private HttpExecutor httpClient;

	public PlanningTask(Context context, Intent intent) {
		super(context, intent);
		mContext = context;

		// A missing orientation extra counts as false and gives "portrait".
		boolean isLandscape = intent.getBooleanExtra("screen_orientation", false);
		this.orientation = (isLandscape) ? "landscape" : "portrait";
		// Appended to the URL as is with no "/" before it, so any separator has to be part of this
		// value.
		this.extra = intent.getStringExtra(EXTRA_KEY);
		httpClient = new HttpExecutor(context);
	}

	@Override
	public String doInBackground(String... params) {
		
		// 获取符合当前条件的活动
		
		StringBuilder sb = new StringBuilder(HD_URL);
		// Produces HD_URL/package_name/<pkg>/app_key/<key>/imei/<md5 of
		// IMEI><extra>/screen_orientations/<orientation>.
		sb.append("/").append("package_name").append("/").append(mContext.getPackageName())
		.append("/").append("app_key").append("/").append(FileUtils.getAppKey(mContext))
		.append("/").append("imei").append("/")
						.append(StringUtils.md5Hex(FileUtils.getImei(mContext)))
		.append(extra)
		.append("/").append("screen_orientations").append("/").append(orientation)
		;
		
		SdkLog.logDebug(TAG, "url = ", sb.toString());
		
		return httpClient.getText(sb.toString());
	}
}
