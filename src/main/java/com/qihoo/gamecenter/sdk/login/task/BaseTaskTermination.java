/*
 * Receives a network response as text and keeps both the raw text and its parsed JSONObject. When
 * the response has a nonzero error_code, it shows an error message. onResult runs onStart, the
 * parse and the error check in that order, while setResult only stores and parses. getContent and
 * getContentString read the content object from the parsed JSON; getContent first reparses the
 * saved text if nothing was parsed yet.
 */
package com.qihoo.gamecenter.sdk.login.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseTaskTermination implements ResultListener2 {

    private static final String TAG = "BaseTaskTermination";

    private String resultText;
    private JSONObject resultJson = null;

    public void onStart() {
    }

    @Override
    public void onResult(String result, Context context) {
        // onStart is an empty hook that runs before any field changes, so an override still sees
        // the previous response's text and JSON.
        onStart();

        this.resultText = result;
        this.parseResult(result);
        this.checkErrorCode(this.resultJson, context);
        SdkLog.logDebug(TAG, "networkResult = ", this.resultText);
        SdkLog.logDebug(TAG, "json = ", this.resultJson);
    }

    public JSONObject getContent() {
        JSONObject content = null;
        if (this.resultJson != null) {
            content = this.extractContent(this.resultJson);
        } else if (!TextUtils.isEmpty(this.resultText)) {
            // This path reparses the saved text only when an earlier parse left no JSON. If the
            // text still does not parse, resultJson stays null and null is returned.
            this.parseResult(this.resultText);
            if (this.resultJson != null) {
                content = this.extractContent(this.resultJson);
            }
        }
        return content;
    }

    /**
     * On empty input or a parse failure, resultJson keeps its earlier value, so a previous
     * response's JSON can remain after a bad one.
     */
    private void parseResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                this.resultJson = new JSONObject(result);
            } catch (Exception e) {
                SdkLog.logError(TAG, "", e);
            }
        }
    }

    public void setResult(String result) {
        this.resultText = result;
        this.parseResult(result);
    }

    /**
     * Unlike getContent, this never reparses resultText, so it returns null whenever no JSON has
     * been parsed.
     */
    public String getContentString() {
        String contentString = null;
        if (this.resultJson != null) {
            JSONObject content = this.extractContent(this.resultJson);
            if (content != null) {
                SdkLog.logDebug(TAG, "network content = ", content);
                contentString = content.toString();
            }
        }
        return contentString;
    }

    private JSONObject extractContent(JSONObject json) {
        JSONObject content = null;
        try {
            content = this.resultJson.getJSONObject("content");
        } catch (JSONException e) {
            SdkLog.logError(TAG, "", e);
        }
        return content;
    }

    /**
     * Example: error_code 0 shows nothing, and error_code 5 with error_msg x shows x through
     * showError with refresh false. A missing error_code, or a nonzero one without error_msg,
     * throws JSONException, which is only logged, so no message appears.
     */
    public void checkErrorCode(JSONObject json, Context context) {
        if (json != null) {
            try {
                int errorCode = json.getInt("error_code");
                if (errorCode != 0) {
                    String errorMsg = json.getString("error_msg");
                    this.showError(context, errorCode, errorMsg, false);
                }
            } catch (JSONException e) {
                SdkLog.logError(TAG, "", e);
            }
        }
    }

    public void showError(Context context, int code, String msg, boolean refresh) {
        CryptoUtils.showErrorMessage(context, code, msg, refresh);
    }

}
