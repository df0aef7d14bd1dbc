/*
 * Fetches the current account's user info from a signed passport URL through the stored
 * ConfigStore, ignoring any execute parameters and yielding null when no URL is built.
 */
package com.qihoo.gamecenter.sdk.common.request;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.account.PassportUrlBuilder;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;

import java.util.HashMap;
import java.util.Map;

public class UserInfoTask extends BaseTask {

	public UserInfoTask(Context context) {
		super(context, null);
	}

	@Override
	protected String doInBackground(String... params) {
		Map<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("method", "CommonAccount.getUserInfo");
		String url = PassportUrlBuilder.buildSignedUrl(urlParams, FileUtils.getFrom(context));
		if(url != null) {
			return config.fetch(url);
		}
		return null;
	}

	
}
