/*
 * Reads the response entity as a string, logs the whole body and returns it unchanged;
 * HttpRequestTask overrides the empty callbacks in anonymous subclasses.
 */
package com.zentero.framework.http.response;

import com.zentero.framework.Logger;
import com.zentero.framework.http.ResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Text response.
 */
public class TextResponseHandler extends ResponseHandler<String>{

	private static final String TAG = "TextResponseHandler";

	@Override
	public String processResponse(Header[] headers, HttpEntity response)
			throws Exception {
		String content = getEntityString(response);
		Logger.d(TAG, content);
		return content;
	}

	@Override
	public void onSuccess(Header[] headers, String content) {
		
	}

	@Override
	public void onFailed(int errorCode) {
		
	}
}
