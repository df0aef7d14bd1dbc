/*
 * Asks the server whether the current user has set a mobile password and a qcoin password.
 * getParams reads the user id from args[0] and the two cookies from CurrentUser, then signs them
 * together with the app key. Only the encrypted k and d pair is sent. parseContent maps the JSON
 * reply into a MobilePwdQueryResult, taking the message from error and falling back to error_msg.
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

public class MobilePwdQueryTask extends BaseTask<MobilePwdQueryTask.MobilePwdQueryResult> {
    private static final String URL = "https://api.example/mobile/query_mobilepwd.json";
    private static final String TAG = "QueryMobilePwdTask";

    public MobilePwdQueryTask(Context context,
                                ResponseCallback<MobilePwdQueryResult> callback) {
        super(context, callback, true);
    }

    /**
     * Logs a warning and returns null when args[0] is empty or CurrentUser has no cookies. Unlike
     * the coupon query, this request includes no access token and no timestamp.
     */
    private Map<String, String> buildParams2(Context context, String... args) {
        String qihooId = getArg(0, args);
        if (TextUtils.isEmpty(qihooId)) {
            SdkLog.logWarn(TAG, "SetRiskLimitTask: qihooId is null!");
            return null;
        }
        String[] cookie = CurrentUser.getCookies();
        if (cookie == null) {
            SdkLog.logWarn(TAG, "Cookies are null!");
            return null;
        }
        String qCookie;
        String tCookie;

        // The first two characters of a non-empty cookie are dropped, so "xyabc" becomes "abc". An
        // empty or null cookie is sent as "", so its key is still present in the signed map.
        if(!TextUtils.isEmpty(cookie[0]))
            qCookie= cookie[0].substring(2);
        else
            qCookie = "";

        if(!TextUtils.isEmpty(cookie[1]))
            tCookie = cookie[1].substring(2);
        else
            tCookie = "";


        TreeMap<String, String> generalParams = new TreeMap<String, String>();
        generalParams.put("user_id", qihooId);
        generalParams.put("app_key", FileUtils.getAppKey(context));
        generalParams.put("qcookie", qCookie);
        generalParams.put("tcookie", tCookie);

        // The signature is taken over the four plain fields before they are replaced by k and d.
        String signedParams = FileUtils.signParams(generalParams, FileUtils.getAppSecret(context));

        // 测量 API 通信参数是否以加密方式传输
        if (isEncrypted()) {
            String aesKey = FileUtils.generateKey();
            // The generated key is kept in the inherited encoding field and is overwritten on
            // every call.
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
    protected MobilePwdQueryResult parseContent(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        MobilePwdQueryResult msplr = new MobilePwdQueryResult();
        // A missing error_code gives -1, which counts as a failure. Both flag strings are read
        // whatever the code is, and optString yields "" for an absent key.
        msplr.errorCode = jsonObject.optInt("error_code", -1);
        msplr.errorMsg = jsonObject.optString("error");
        msplr.hasMobilePwd = jsonObject.optString("has_mobilepwd");
        msplr.hasQcoinPwd = jsonObject.optString("has_qcoinpwd");
        // The message falls back to error_msg only when error is absent or empty.
        if (TextUtils.isEmpty(msplr.errorMsg)) {
            msplr.errorMsg = jsonObject.optString("error_msg");
        }
        return msplr;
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

    public static class MobilePwdQueryResult {
        /**
         * Starts at -1, so a result that was never parsed reports failure.
         */
        private int errorCode = -1;
        private String errorMsg;
        private String hasMobilePwd;
        private String hasQcoinPwd;

        /**
         * Returns true only for the exact string "1". An empty string from a missing field, or any
         * other value, reads as false.
         */
        public boolean isMobilePwdSet() {return hasMobilePwd.equals("1");}
        public boolean isQcoinPwdSet() {return hasQcoinPwd.equals("1");}

        public String getErrorMsg() {
            return errorMsg;
        }

        public boolean isSuccess() {
            return 0 == errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

}
