/*
 * Callback that parses a JSON response holding error_code, error_msg and content, shows any error,
 * and forwards the three parts to onJsonResult unless cancel was called first. Cancelling only
 * suppresses delivery and does nothing to the running request.
 */
package com.qihoo.gamecenter.sdk.common.request;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CancelableCallback extends ResultCallback {

    private static final String TAG = "CancelableCallback";

    private boolean canceled = false;

    public void cancel() {
        canceled = true;
    }

    protected boolean isCanceled() {
        return canceled;
    }

    @Override
    public void onResult(String msg, Context ctx) {
        SdkLog.logDebug(TAG, "result=", msg);
        // A cancelled callback drops the result silently, so neither showError nor onJsonResult
        // runs.
        if(!isCanceled()) {
            int errorCode = 0;
            String errorMsg = "";
            JSONObject content = null;
            try {
                if(!TextUtils.isEmpty(msg)) {
                    JSONObject jo = new JSONObject(msg);
                    // Missing fields default to 0 and an empty string, so a response without
                    // error_code counts as success.
                    errorCode = jo.optInt("error_code");
                    errorMsg = jo.optString("error_msg");
                    showError(ctx, errorCode, errorMsg);
                    content = jo.optJSONObject("content");
                    onJsonResult(errorCode, errorMsg, content);
                    // Returning here skips the failure call below; if the JSONObject constructor
                    // throws, control falls through to it instead.
                    return;
                }
            } catch (JSONException e) {
                SdkLog.logError(TAG, e.toString());
            }
            // Empty or malformed responses are reported with code -1 and a marker message, so
            // callers take their failure path.
            onJsonResult(-1, "JSON PARSE ERROR!!!", null);
        }
    }

    protected void showError(Context ctx, int errorCode, String errorMsg) {
        // Only a nonzero code with a message is shown, so code 5 with an empty message stays
        // silent.
        if(errorCode != 0 && !TextUtils.isEmpty(errorMsg)) {
            FileUtils.showError(ctx, errorCode, errorMsg, false);
        }
    }

    public abstract void onJsonResult(int errorCode, String errorMsg, JSONObject content);
}
