/*
 * Parses a response entity into a JSONObject through the inherited getEntityJSONObject; its
 * success and failure callbacks do nothing, so callers subclass it to receive results.
 */
package com.zentero.framework.http.response;

import com.zentero.framework.Logger;
import com.zentero.framework.http.ResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject 解析response
 */
public class JSONObjectResponseHandler extends ResponseHandler<JSONObject> {
	private static final String TAG = "JSONObjectResponseHandler";
	
	public JSONObjectResponseHandler() {
        super();
    }

    public JSONObjectResponseHandler(String charset) {
        super(charset);
    }

	@Override
	public JSONObject processResponse(Header[] headers, HttpEntity response)
			throws Exception {
		try {
            return getEntityJSONObject(response);
        } catch (JSONException e) {
        	Logger.e(TAG, e);
        }
        return null;
	}

	@Override
	public void onSuccess(Header[] headers, JSONObject content) {
		
	}

	@Override
	public void onFailed(int errorCode) {
		
	}
}
