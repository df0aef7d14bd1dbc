/*
 * Asks the server for the user's payment limit settings and parses them into a
 * QueryRiskLimitResult. getParams hands off to buildParams. buildParams needs a user id and access
 * token, and it also needs the current user's two cookie strings, which it trims before adding.
 * The flag argument is sent even when it is empty. The signed map is then encrypted with a
 * per-request key and sent as the two fields k and d. parseContent reads the pin amount, the limit
 * switch, the password flag and the list of allowed amounts, but only when error_code is 0.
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询限额信息
 * 
 */
public class QueryRiskLimitTask extends BaseTask<QueryRiskLimitTask.QueryRiskLimitResult> {

    private static final String TAG = "MMQueryRiskLimitTask";
    private static final String LIMIT_URL = "https://mgame.360.cn/bankpay/query_limit.json";

    public QueryRiskLimitTask(Context context, ResponseCallback<QueryRiskLimitTask.QueryRiskLimitResult> responseCallback) {
        super(context, responseCallback, true);
    }

    public static class QueryRiskLimitResult {

        /**
         * Defaults to -1 so an unparsed result is never successful.
         */
        private int errorCode = -1;
        private String errorMsg;
        private long[] validAmounts;
        private long pinAmount;
        /**
         * Holds the raw has_mobilepwd string from the reply; isMobilePwdSet treats only the exact
         * value 1 as set.
         */
        private String hasMobilePwd;
        /**
         * Holds the limit_switch value; only 1 counts as on, and parseContent defaults a missing
         * field to 0, which is off.
         */
        private int limitSwitch;

        public long[] getValidAmounts() {
            return validAmounts;
        }

        public long getPinAmount() {
            return pinAmount;
        }

        public boolean isMobilePwdSet() {
            return hasMobilePwd.equals("1");
        }

        public boolean isLimitSwitchOn() {
            return limitSwitch == 1;
        }

        public boolean isSuccess() {
            return errorCode == 0;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    @Override
    protected String getPostUrl() {
        return LIMIT_URL;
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
     * @param args {qihooId, token, hasMobilePwd}
     */
    @Override
    protected Map<String, String> getParams(Context context, String... args) {
        return buildParams(context, args);
    }

    @Override
    protected QueryRiskLimitResult parseContent(JSONObject json) {
        SdkLog.logVerbose("jw", "json:" + json);
        if (json != null) {
            QueryRiskLimitResult result = new QueryRiskLimitResult();
            // The error code and message are read the same way in every reply: a missing code
            // becomes -1, and error_msg is used only when error is empty.
            result.errorCode = json.optInt("error_code", -1);
            result.errorMsg = json.optString("error");
            if (TextUtils.isEmpty(result.errorMsg)) {
                result.errorMsg = json.optString("error_msg");
            }
            if (result.isSuccess()) {
                // The limit fields are read only on success; pin_amount defaults to 20000 and
                // limit_switch to 0 when they are absent.
                result.pinAmount = json.optLong("pin_amount", 20000);
                result.limitSwitch = json.optInt("limit_switch", 0);
                result.hasMobilePwd = json.optString("has_mobilepwd");
                // Each entry is read as a long, and an entry that cannot be read as a number
                // becomes -1; e.g. [100, x, 500] becomes {100, -1, 500}. Without a valid_amounts
                // array, getValidAmounts returns null.
                JSONArray validAmounts = json.optJSONArray("valid_amounts");
                if (validAmounts != null) {
                    int length = validAmounts.length();
                    result.validAmounts = new long[length];
                    for (int i = 0; i < length; i++) {
                        result.validAmounts[i] = validAmounts.optLong(i, -1);
                    }
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Returns null when the user id or access token is empty, or when CurrentUser has no cookies.
     */
    private Map<String, String> buildParams(Context context, String... args) {
        // qihooId
        String qihooId = getArg(0, args);
        if (TextUtils.isEmpty(qihooId)) {
            SdkLog.logWarn(TAG, "MMQueryRiskLimitTask: qihooId is null!");
            return null;
        }
        // access token
        String accessToken = getArg(1, args);
        if (TextUtils.isEmpty(accessToken)) {
            SdkLog.logWarn(TAG, "MMQueryRiskLimitTask: access token is null!");
            return null;
        }
        // hasMobilePwd
        String hasMobilePwd = getArg(2, args);
        // Unlike the first two arguments, an empty flag only logs a warning; the map is still
        // built and has_mobilepwd carries that value.
        if (TextUtils.isEmpty(hasMobilePwd)) {
            SdkLog.logWarn(TAG, "MMQueryRiskLimitTask: hasMobilePwd is null!");
        }
        // cookies
        String[] qtCookies = CurrentUser.getCookies();
        if (qtCookies == null) {
            SdkLog.logWarn(TAG, "MMQueryRiskLimitTask: qtCookies is null!");
            return null;
        }
        String qCookie = "";
        String tCookie = "";
        // Each non-empty cookie loses its first two characters; an empty or null one is sent as an
        // empty string.
        if (!TextUtils.isEmpty(qtCookies[0])) {
            qCookie = qtCookies[0].substring(2);
        }
        if (!TextUtils.isEmpty(qtCookies[1])) {
            tCookie = qtCookies[1].substring(2);
        }
        // The sorted TreeMap gives signParams the same key order on every call.
        TreeMap<String, String> m = new TreeMap<String, String>();
        // user id
        m.put("user_id", qihooId);
        // app key
        m.put("app_key", FileUtils.getAppKey(context));
        // access token
        m.put("access_token", accessToken);
        // cookie
        m.put("qcookie", qCookie);
        m.put("tcookie", tCookie);
        // hasMobilePwd
        m.put("has_mobilepwd", hasMobilePwd);
        // sign
        String params = FileUtils.signParams(m, FileUtils.getSignKey(context));
        // 加密
        if (isEncrypted()) {
            // A new key per request is stored in encoding, encrypts the signed string to Base64,
            // and is itself encrypted through RsaUtils. The plain map is then discarded, so only k
            // and d are returned.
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
