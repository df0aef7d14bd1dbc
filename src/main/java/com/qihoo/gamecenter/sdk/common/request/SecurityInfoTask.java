/*
 * Requests security info for the account whose qid is the first parameter, through a signed
 * passport URL fetched by the stored ConfigStore.
 */
package com.qihoo.gamecenter.sdk.common.request;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.account.PassportUrlBuilder;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;

import java.util.HashMap;
import java.util.Map;

public class SecurityInfoTask extends BaseTask {

	public SecurityInfoTask(Context context) {
		super(context, null);
	}

	@Override
	protected String doInBackground(String... params) {
		Map<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("method", "CommonAccount.getSecurityInfo");
		// At least one parameter must be passed to execute, or this index fails on the worker
		// thread.
		urlParams.put("qid", params[0]);
		String url = PassportUrlBuilder.buildSignedUrl(urlParams, FileUtils.getFrom(context));
		// When no URL can be built, null goes to the callback.
		if(url != null) {
			return config.fetch(url);
		}
		return null;
	}

	
}
