/*
 * Queries the coupon service for a user's coupons and turns the JSON reply into a
 * QueryCouponResult. getParams checks five positional arguments, builds a signed parameter set
 * stamped with the current time, and, because isEncrypted always returns true here, replaces it
 * with an encrypted pair k and d. parseContent reads the error code and server time, then maps
 * each coupon entry to a CouponInfo. Numeric statuses become words, and status 1 is split into
 * "soon" or "using" by comparing its end date with the server time.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.RsaUtils;
import com.qihoo.gamecenter.sdk.common.http.BaseTask;
import com.qihoo.gamecenter.sdk.common.utils.DesCrypto;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.pay.CouponInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponQueryTask extends BaseTask<CouponQueryTask.QueryCouponResult> {
    private static final String URL = "https://api.example/coupon/query.json";
    private static final String TAG = "QueryCouponTask";

    public CouponQueryTask(Context context,
            ResponseCallback<QueryCouponResult> callback) {
        super(context, callback, true);
    }

    /**
     * Returns null as soon as any of the five arguments is empty, in this order: qihooId, access
     * token, type, status, stops. The keys go into a TreeMap, so they are sorted when signParams
     * reads them.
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
        String type = getArg(2, args);
        if (TextUtils.isEmpty(type)) {
            SdkLog.logWarn(TAG, "QueryCouponTask: type is null!");
            return null;
        }
        String status = getArg(3, args);
        if (TextUtils.isEmpty(status)) {
            SdkLog.logWarn(TAG, "QueryCouponTask: status is null!");
            return null;
        }
        String stops = getArg(4, args);
        if (TextUtils.isEmpty(stops)) {
            SdkLog.logWarn(TAG, "QueryCouponTask: stops is null!");
            return null;
        }
        TreeMap<String, String> generalParams = new TreeMap<String, String>();
        generalParams.put("user_id", qihooId);
        generalParams.put("app_key", FileUtils.getAppKey(context));
        generalParams.put("access_token", accessToken);
        generalParams.put("type", type);
        generalParams.put("status", status);
        generalParams.put("stpos", stops);
        // The timestamp is in whole seconds, so the millisecond clock is divided by 1000.
        generalParams.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
        String signedParams = FileUtils.signParams(generalParams, FileUtils.getAppSecret(context));

        // 测量 API 通信参数是否以加密方式传输
        if (isEncrypted()) {
            // The key from generateKey is kept in the inherited encoding field. Only the signed
            // string is encrypted, into d, and the key itself is RSA-encrypted into k. The map is
            // then rebuilt so that only k and d are sent.
            String aesKey = FileUtils.generateKey();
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

    // True when the end date lies zero to two days after the server date.
    private boolean isRecentDate(String server, String Snd)
    {
        // Both strings are parsed as day-only dates, so the difference is a count of whole days.
        // For example, a valid_end three days after the server time gives day = 3 and returns
        // false. If either string fails to parse, its Date stays null and the method returns
        // false.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date startDate = null;
        Date endDate = null;
        try {
            startDate = formatter.parse(server);
            endDate = formatter.parse(Snd);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(endDate != null && startDate != null){
            long day = (endDate.getTime() - startDate.getTime()) / (24 * 60 * 60 * 1000);
            if(day > 2)
                return false;
            else if(day <= 2 && day >= 0)
                return true;
        }
        return false;
    }

    @Override
    protected QueryCouponResult parseContent(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        SdkLog.logDebug(TAG, "getHttpResp remoteContent=" + jsonObject.toString());

        QueryCouponResult qcr = new QueryCouponResult();

        // A missing error_code defaults to -1, so isSuccess is false and no coupons are read. The
        // result is still returned with the message and time.
        qcr.errorCode = jsonObject.optInt("error_code", -1);
        qcr.errorMsg = jsonObject.optString("error");
        qcr.time = jsonObject.optString("time");
        if (qcr.isSuccess()) {
            try {
                // getJSONArray throws if coupons is absent. The catch below then leaves the coupon
                // list empty.
                JSONArray ordersJArray = jsonObject.getJSONArray("coupons");
                if (ordersJArray != null && ordersJArray.length() > 0) {
                    for (int j = 0; j < ordersJArray.length(); j++) {
                        CouponInfo coupon = new CouponInfo();
                        coupon.setCouponSource(((JSONObject) ordersJArray.get(j))
                                .optString("coupon_source"));
                        coupon.setCode(((JSONObject) ordersJArray.get(j))
                                .optString("code"));
                        coupon.setBalance(((JSONObject) ordersJArray.get(j))
                                .optString("balance"));
                        coupon.setCouponLimit(((JSONObject) ordersJArray.get(j))
                                .optString("coupon_limit"));
                        coupon.setValidBegin(((JSONObject) ordersJArray.get(j))
                                .optString("valid_begin"));
                        coupon.setValidEnd(((JSONObject) ordersJArray.get(j))
                                .optString("valid_end"));
                        String couponState = ((JSONObject) ordersJArray.get(j))
                                .optString("coupon_status");
                        SdkLog.logDebug(TAG, "state=" + couponState);
                        // Status 1 is refined using the server time from the same reply, giving
                        // "soon" for an end date 0 to 2 days ahead and "using" otherwise. Statuses
                        // 2 to 5 map to fixed words. Any other value is stored unchanged.
                        if(couponState.equals("1"))
                        {
                            if(isRecentDate(qcr.time, coupon.getValidEnd()))
                                couponState = "soon";
                            else
                               couponState = "using";
                        }
                        else if(couponState.equals("2"))
                            couponState = "used";
                        else if(couponState.equals("3"))
                            couponState = "invalid";
                        else if(couponState.equals("4"))
                            couponState = "future";
                        else if(couponState.equals("5"))
                            couponState = "discard";


                        coupon.setCouponStatus(couponState);


                        // A missing valid_apps array throws here and ends the whole loop. Coupons
                        // added before this entry stay in the result, and this and later ones are
                        // dropped.
                        JSONArray vAppsJArray = ((JSONObject) ordersJArray.get(j)).getJSONArray("valid_apps");
                        if (vAppsJArray != null && vAppsJArray.length() > 0) {
                            String[] validApps = new String[vAppsJArray.length()];
                            // Each app entry is stored as its string form, whatever its JSON type.
                            for(int k = 0; k< vAppsJArray.length(); k++)
                                validApps[k] = vAppsJArray.get(k).toString();
                            coupon.setValidApps(validApps);

                        }

                        qcr.coupons.add(coupon);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return qcr;
    }

    @Override
    protected String getPostBody(Context context, String... args) {
        // No raw body is supplied; the request data come only from getParams.
        return null;
    }

    @Override
    protected String getPostUrl() {
        return URL;
    }

    @Override
    protected boolean isEncrypted() {
        // Because this returns true, buildParams2 always takes the encryption branch for this
        // task.
        return true;
    }

    /**
     * parseContent fills these private fields directly from the enclosing class; callers only read
     * them. coupons starts as an empty list, so getCoupons never returns null.
     */
    public static class QueryCouponResult {
        private int errorCode;
        private String errorMsg;
        private String time;
        private ArrayList<CouponInfo> coupons = new ArrayList<CouponInfo>();

        public String getErrorMsg() {
            return errorMsg;
        }

        public String getTime() {
            return time;
        }

        public boolean isSuccess() {
            // Only an error code of exactly 0 counts as success.
            return 0 == errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public ArrayList<CouponInfo> getCoupons() {return coupons;}
    }

}
