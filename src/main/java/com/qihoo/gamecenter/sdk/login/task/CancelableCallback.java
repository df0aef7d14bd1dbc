/*
 * Parses each response, shows any error message, and passes error_code, error_msg and the content
 * object to the subclass's onResponse. After cancel, later results are dropped with no onResponse
 * call. The flag is checked only when a result arrives, so cancelling does not stop a request
 * already running.
 */
package com.qihoo.gamecenter.sdk.login.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CancelableCallback implements ResultListener2 {

    private static final String TAG = "CancelableCallback";

    private boolean cancelled;

    public CancelableCallback() {
        cancelled = false;
    }

    protected boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }

    public abstract void onResponse(int error_code, String error_msg, JSONObject content);

    @Override
    public void onResult(String result, Context context) {
        SdkLog.logDebug(TAG, "result=", result);
        if (isCancelled()) {
            return;
        }

        // An empty result, invalid JSON or a missing error_code all fall through to the final
        // call. That call passes code 0, the text JSON PARSE ERROR!!! and null content, so the
        // code alone does not tell these cases apart from success.
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject resultJson = new JSONObject(result);
                int error_code = resultJson.getInt("error_code");
                String error_msg = resultJson.optString("error_msg");
                showError(context, error_code, error_msg);

                JSONObject content = resultJson.optJSONObject("content");
                onResponse(error_code, error_msg, content);
                return;
            }
        } catch (JSONException e) {
            SdkLog.logError(TAG, "", e);
        }

        onResponse(0, "JSON PARSE ERROR!!!", null);
    }

    protected void showError(Context context, int error_code, String error_msg) {
        if (error_code != 0 && !TextUtils.isEmpty(error_msg)) {
            CryptoUtils.showErrorMessage(context, error_code, error_msg, false);
        }
    }
}
