/*
 * Asks the server to set the payment password limit switch and pin amount for the current user.
 * getParams needs five args in this order: user id, access token, pin amount, switch value and
 * password token. It also needs CurrentUser's cookies, and any missing item aborts with null. The
 * eight plain fields are signed with the app secret, then replaced by the encrypted k and d pair.
 * parseContent reduces the reply to an error code and a message, and isPinError singles out one
 * code.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.RsaUtils;
import com.qihoo.gamecenter.sdk.common.http.BaseTask;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.DesCrypto;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class SetMobilePayPwdLimitTask extends BaseTask<SetMobilePayPwdLimitTask.SetMobilePayPwdLimitResult> {
    private static final String URL = "https://api.example/bankpay/set_limit_v2.json";
    private static final String TAG = "SetMobilePayPwdLimitTask";

    public SetMobilePayPwdLimitTask(Context context,
            ResponseCallback<SetMobilePayPwdLimitResult> callback) {
        super(context, callback, true);
    }

    /**
     * Each check stops at the first empty argument, so at most one warning is logged. All argument
     * checks run before the cookies are read.
     */
    private Map<String, String> buildParams2(Context context, String... args) {
        String qihooId = getArg(0, args);
        if (TextUtils.isEmpty(qihooId)) {
            SdkLog.logWarn(TAG, "SetRiskLimitTask: qihooId is null!");
            return null;
        }
        String accessToken = getArg(1, args);
        if (TextUtils.isEmpty(accessToken)) {
            SdkLog.logWarn(TAG, "SetRiskLimitTask: access token is null!");
            return null;
        }
        String pinAmount = getArg(2, args);
        if (TextUtils.isEmpty(pinAmount)) {
            SdkLog.logWarn(TAG, "SetRiskLimitTask: pin amount is null!");
            return null;
        }
        String isOpen = getArg(3, args);
        if (TextUtils.isEmpty(isOpen)) {
            SdkLog.logWarn(TAG, "SetRiskLimitTask: isopen is null!");
            return null;
        }
        String token = getArg(4, args);
        if (TextUtils.isEmpty(token)) {
            SdkLog.logWarn(TAG, "SetRiskLimitTask: pwdToken is null!");
            return null;
        }

        String[] cookie = CurrentUser.getCookies();
        if (cookie == null) {
            SdkLog.logWarn(TAG, "Cookies are null!");
            return null;
        }
        String qCookie;
        String tCookie;

        // As in the password query, two leading characters are dropped from each non-empty cookie,
        // and an empty one is sent as "".
        if(!TextUtils.isEmpty(cookie[0]))
            qCookie= cookie[0].substring(2);
        else
            qCookie = "";

        if(!TextUtils.isEmpty(cookie[1]))
            tCookie = cookie[1].substring(2);
        else
            tCookie = "";


        // args[3] goes out unchanged as limit_switch and args[2] as pin_amount; no format check is
        // made on either here.
        TreeMap<String, String> generalParams = new TreeMap<String, String>();
        generalParams.put("user_id", qihooId);
        generalParams.put("app_key", FileUtils.getAppKey(context));
        generalParams.put("access_token", accessToken);
        generalParams.put("token", token);
        generalParams.put("qcookie", qCookie);
        generalParams.put("tcookie", tCookie);
        generalParams.put("limit_switch", isOpen);
        generalParams.put("pin_amount", pinAmount);

        // Signing comes before encryption, so the signature covers all eight plain fields.
        String signedParams = FileUtils.signParams(generalParams, FileUtils.getAppSecret(context));

        // 测量 API 通信参数是否以加密方式传输
        if (isEncrypted()) {
            String aesKey = FileUtils.generateKey();
            // The per-call key is stored in the inherited encoding field, replacing any key from
            // an earlier call.
            encoding = aesKey;
            String d = DesCrypto.encryptToBase64(signedParams, aesKey);
            String k = RsaUtils.getInstance().encrypt(aesKey);
            generalParams = new TreeMap<String, String>();
            generalParams.put("k", k);
            generalParams.put("d", d);
            SdkLog.logDebug(TAG, getPostUrl(), "?k=", k, "&d=", d);
        }

        return generalParams;
    }

    @Override
    protected Map<String, String> getParams(Context context, String... args) {
        return buildParams2(context, args);
    }

    @Override
    protected SetMobilePayPwdLimitResult parseContent(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        SetMobilePayPwdLimitResult srlr = new SetMobilePayPwdLimitResult();
        // error_code defaults to -1 when absent, and isSuccess needs exactly 0.
        srlr.errorCode = jsonObject.optInt("error_code", -1);
        srlr.errorMsg = jsonObject.optString("error");
        // The message falls back to error_msg only when error is absent or empty.
        if (TextUtils.isEmpty(srlr.errorMsg)) {
            srlr.errorMsg = jsonObject.optString("error_msg");
        }
        return srlr;
    }

    @Override
    protected String getPostBody(Context context, String... args) {
        return null;
    }

    @Override
    protected String getPostUrl() {
        return URL;
    }

    @Override
    protected boolean isEncrypted() {
        return true;
    }

    public static class SetMobilePayPwdLimitResult {
        /**
         * The -1 start value means a result that was never parsed is not a success.
         */
        private int errorCode = -1;
        private String errorMsg;
        /**
         * isPinError compares the parsed code to this constant, and only an exact match counts.
         */
        public static final int ERROR_PIN = 4010201;

        public String getErrorMsg() {
            return errorMsg;
        }

        public boolean isSuccess() {
            return 0 == errorCode;
        }

        /**
         * A pin error is also a failure, since its code is not 0, so isSuccess returns false as
         * well.
         */
        public boolean isPinError() {
            return ERROR_PIN == errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

}
