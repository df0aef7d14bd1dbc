package com.qihoo.gamecenter.sdk.common.request;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.ConfigStoreFactory;

import java.util.HashMap;

/**
 * A BaseTask whose request body is encrypted with a per-request key (secretKey); the reply is
 * decrypted with the same key.
 */
public class RequestTask extends BaseTask {

	protected String secretKey;

	public RequestTask(Context context, Intent intent) {
		super(context, intent);
	}

	/**
	 * Posts the form and returns the reply envelope, its content decrypted with key. The shared
	 * ConfigStore was made by the task's constructor, so no context is needed here.
	 */
	public static String doPost(HashMap<String, String> params, String url, String key) {
		return ConfigStoreFactory.getInstance(null).post(params, url, key);
	}
}
