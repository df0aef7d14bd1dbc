package com.qihoo.gamecenter.sdk.common.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.net.domain.HttpResult;

import java.util.HashMap;
import java.util.Map;

/**
 * A blocking JSON request (run it off the main thread): posts the parameters through the
 * ConfigStore and reads the envelope into an HttpResult. With showProgress on an activity a
 * progress dialog is shown while it runs.
 */
public class HttpSession {

	private static final String PROGRESS_TEXT = "正在加载...";

	private final Context context;
	private final String cookie;
	private boolean showProgress = true;

	/**
	 * @param cookie the cookie string to send; null for the user's own cookies
	 */
	public HttpSession(Context context, String cookie) {
		this.context = context;
		this.cookie = cookie;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	/**
	 * @param key the DES key the reply is encrypted with, or null
	 */
	public HttpResult request(String url, Map<String, String> params, String key) {
		final ProgressDialog[] dialog = new ProgressDialog[1];
		final Activity activity = showProgress && context instanceof Activity ? (Activity) context : null;
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog[0] = ProgressDialog.show(activity, null, PROGRESS_TEXT);
				}
			});
		}
		try {
			HashMap<String, String> form = params == null ? new HashMap<String, String>()
					: new HashMap<String, String>(params);
			String text = ConfigStoreFactory.getInstance(context).post(form, url, key,
					TextUtils.isEmpty(cookie) ? null : cookie);
			HttpResult result = new HttpResult(text);
			result.url = url;
			return result;
		} finally {
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (dialog[0] != null && dialog[0].isShowing()) {
							dialog[0].dismiss();
						}
					}
				});
			}
		}
	}
}
