/*
 * Sends a new pin amount for the current user to the server and reports whether the server
 * accepted it. getParams hands off to buildParams. buildParams needs all three string arguments,
 * adds the app key, signs the sorted map, and replaces it with an encrypted key and payload.
 * parseContent reads only the error code and message. isPinAmountError lets a caller tell apart
 * one specific server code.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.RsaUtils;
import com.qihoo.gamecenter.sdk.common.http.BaseTask;
import com.qihoo.gamecenter.sdk.common.utils.DesCrypto;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 设置限额
 */
public class SetRiskLimitTask extends BaseTask<SetRiskLimitTask.SetRiskLimitResult> {

    private static final String TAG = "MMSetRiskLimitTask";
    private static final String SET_LIMIT_URL = "https://mgame.360.cn/bankpay/set_limit.json";

    public SetRiskLimitTask(Context context, ResponseCallback<SetRiskLimitResult> responseCallback) {
        super(context, responseCallback, true);
    }

    public static class SetRiskLimitResult {
        /**
         * This is the server error_code that isPinAmountError matches, so callers can tell this
         * failure apart from any other non-zero code.
         */
        public static final int ERROR_PIN_AMOUNT_LIMIT = 4010201;

        /**
         * Defaults to -1, so a result is successful only when the reply's error_code is 0.
         */
        private int errorCode = -1;
        private String errorMsg;

        public String getErrorMsg() {
            return errorMsg;
        }

        public boolean isSuccess() {
            return errorCode == 0;
        }

        public boolean isPinAmountError() {
            return errorCode == ERROR_PIN_AMOUNT_LIMIT;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    @Override
    protected String getPostUrl() {
        return SET_LIMIT_URL;
    }

    @Override
    protected String getPostBody(Context context, String... args) {
        return null;
    }

    @Override
    protected boolean isEncrypted() {
        return true;
    }

    /**
     * @param args {qihooId, token, pinAmount}
     */
    @Override
    protected Map<String, String> getParams(Context context, String... args) {
        return buildParams(context, args);
    }

    @Override
    protected SetRiskLimitResult parseContent(JSONObject json) {
        // Only the error fields are read. error takes priority, and error_msg is used only when
        // error is empty; a missing code becomes -1.
        if (json != null) {
            SetRiskLimitResult result = new SetRiskLimitResult();
            result.errorCode = json.optInt("error_code", -1);
            result.errorMsg = json.optString("error");
            if (TextUtils.isEmpty(result.errorMsg)) {
                result.errorMsg = json.optString("error_msg");
            }
            return result;
        }
        return null;
    }

    /**
     * All three arguments are required; the first empty one, checked in the order user id, access
     * token, pin amount, makes this return null.
     */
    private Map<String, String> buildParams(Context context, String... args) {
        // qihooId
        String qihooId = getArg(0, args);
        if (TextUtils.isEmpty(qihooId)) {
            SdkLog.logWarn(TAG, "SetRiskLimitTask: qihooId is null!");
            return null;
        }
        // access token
        String accessToken = getArg(1, args);
        if (TextUtils.isEmpty(accessToken)) {
            SdkLog.logWarn(TAG, "SetRiskLimitTask: access token is null!");
            return null;
        }
        // pinAmount
        String pinAmount = getArg(2, args);
        if (TextUtils.isEmpty(pinAmount)) {
            SdkLog.logWarn(TAG, "SetRiskLimitTask: pin amount is null!");
            return null;
        }

        // pin_amount is forwarded as the caller's string, with no parsing into a number and no
        // range check.
        TreeMap<String, String> m = new TreeMap<String, String>();
        // user id
        m.put("user_id", qihooId);
        // app key
        m.put("app_key", FileUtils.getAppKey(context));
        // access token
        m.put("access_token", accessToken);
        // pin amount
        m.put("pin_amount", pinAmount);
        // sign
        String params = FileUtils.signParams(m, FileUtils.getSignKey(context));
        // 加密
        if (isEncrypted()) {
            // A new key per request is stored in encoding, encrypts the signed string to Base64,
            // and is itself encrypted through RsaUtils. The result is a fresh map holding only k
            // and d.
            String key = FileUtils.generateKey();
            encoding = key;
            String encryptParams = DesCrypto.encryptToBase64(params, key);
            String encryptKey = RsaUtils.getInstance().encrypt(key);
            m = new TreeMap<String, String>();
            m.put("k", encryptKey);
            m.put("d", encryptParams);
            SdkLog.logDebug(TAG, getPostUrl(), "?k=", encryptKey, "&d=", encryptParams);
        }
        return m;
    }
}
