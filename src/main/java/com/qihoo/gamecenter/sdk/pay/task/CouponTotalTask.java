/*
 * Queries a user's coupon totals from the server. getParams takes the user id and access token
 * from args, adds the app key and a timestamp in seconds, and signs them with the app secret.
 * Because isEncrypted is always true, the plain map is then replaced by an encrypted pair, k and
 * d. parseContent turns the JSON reply into a QueryCouponTotalResult, whose coupon fields are
 * filled only when error_code is 0.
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

public class CouponTotalTask extends BaseTask<CouponTotalTask.QueryCouponTotalResult> {
    private static final String URL = "https://api.example/coupon/query_total.json";
    private static final String TAG = "QueryCouponTotalTask";

    public CouponTotalTask(Context context,
            ResponseCallback<QueryCouponTotalResult> callback) {
        super(context, callback, true);
    }

    /**
     * Logs a warning and returns null when args[0] or args[1] is empty. Otherwise it returns the
     * two-key k/d map built below.
     */
    private Map<String, String> buildParams2(Context context, String... args) {
        String qihooId = getArg(0, args);
        if (TextUtils.isEmpty(qihooId)) {
            SdkLog.logWarn(TAG, "QueryCouponTask: qihooId is null!");
            return null;
        }
        String accessToken = getArg(1, args);
        if (TextUtils.isEmpty(accessToken)) {
            SdkLog.logWarn(TAG, "QueryCouponTask: access token is null!");
            return null;
        }
        // The TreeMap keeps its keys in ascending order (access_token, app_key, ts, user_id), so
        // any walk over it, as in signParams, sees the same order whatever the put order.
        TreeMap<String, String> generalParams = new TreeMap<String, String>();
        generalParams.put("user_id", qihooId);
        generalParams.put("app_key", FileUtils.getAppKey(context));
        generalParams.put("access_token", accessToken);

        // Unix time in whole seconds, by integer division: 12345678 ms becomes "12345".
        generalParams.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
        // Signing happens before the encryption branch, so the signed string covers the plain
        // fields, not k and d.
        String signedParams = FileUtils.signParams(generalParams, FileUtils.getAppSecret(context));

        // 测量 API 通信参数是否以加密方式传输
        if (isEncrypted()) {
            // A fresh key is made for every call and stored in the inherited encoding field, so
            // that field only reflects the latest call on this task.
            String aesKey = FileUtils.generateKey();
            encoding = aesKey;
            // d holds the signed parameters encrypted with the key and Base64-encoded, and k holds
            // that key encrypted by RsaUtils. The map is then rebuilt, so only k and d are sent.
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
    protected QueryCouponTotalResult parseContent(JSONObject jsonObject) {
        // A null reply gives a null result, not an error object.
        if (jsonObject == null) {
            return null;
        }
        SdkLog.logDebug(TAG, "getHttpResp remoteContent=" + jsonObject.toString());

        QueryCouponTotalResult qctr = new QueryCouponTotalResult();
        // A missing error_code defaults to -1, which isSuccess treats as a failure.
        qctr.errorCode = jsonObject.optInt("error_code", -1);
        qctr.errorMsg = jsonObject.optString("error");

        // On failure, validCoupons and the three counts stay null, so callers must check isSuccess
        // before reading them.
        if (qctr.isSuccess()) {
            qctr.validCoupons = jsonObject.optString("valid_coupons");
            JSONObject total = jsonObject.optJSONObject("total_coupon");
            if(total != null) {
                SdkLog.logDebug(TAG, "getHttpResp data=" + total.toString());
                // Counts are kept as strings from keys "1", "2" and "3". A missing key gives an
                // empty string, not "0".
                qctr.unusedCount = total.optString("1");
                qctr.usedCount = total.optString("2");
                qctr.expiredCount = total.optString("3");
            }
            else {
                // Without a total_coupon object, all counts read "0". This differs from the
                // failure path, where they stay null.
                qctr.unusedCount = "0";
                qctr.usedCount = "0";
                qctr.expiredCount = "0";
            }
        }
        return qctr;
    }

    @Override
    protected String getPostBody(Context context, String... args) {
        // No body is supplied; all request data comes from getParams.
        return null;
    }

    @Override
    protected String getPostUrl() {
        return URL;
    }

    @Override
    protected boolean isEncrypted() {
        // This always returns true, so buildParams2 always takes the k/d branch.
        return true;
    }

    /**
     * A plain holder filled only by parseContent. errorCode starts at 0, but parseContent always
     * overwrites it.
     */
    public static class QueryCouponTotalResult {
        private int errorCode;
        private String errorMsg;
        private String validCoupons;
        private String unusedCount;
        private String usedCount;
        private String expiredCount;

        public String getUnusedCount() {return unusedCount;}

        public boolean isSuccess() {
            return 0 == errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public String getUsedCount() {
            return usedCount;
        }

        public String getExpiredCount() {return expiredCount;}

        public String getValidCoupons() {return validCoupons;}

        public int getErrorCode() {
            return errorCode;
        }
    }

}
