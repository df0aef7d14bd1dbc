/*
 * Asks the server for an order's payment status and maps the JSON reply into a PayStatusResult.
 * getPostUrl picks the simple or the internal status endpoint, depending on whether PayUiHelper
 * reports offline mode for the payment Intent. That Intent comes from the hosting Activity at
 * construction or from setIntent. getParams builds the user, order and app parameters, then pauses
 * the calling thread for POLL_DELAY_MS before signing and returning them, so each status request
 * is delayed by about three seconds. parseContent reads status, amount, help, Q-coin, coupon-share
 * and bonus fields into the result, leaving the nested groups unset when the reply lacks them.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.http.BaseTask;
import com.qihoo.gamecenter.sdk.common.http.BaseTask.ResponseCallback;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.pay.card.CreditPayUtil;
import com.qihoo.gamecenter.sdk.pay.payutil.PayUiHelper;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class PayStatusTask extends BaseTask<PayStatusTask.PayStatusResult> {

    private static final String LOG_TAG = "OAMobilePayStatusTask";
    private static final String SIMPLE_PAY_STATUS_URL = "https://gamepay.example/simple/mobile_pay_status.json";
    private static final String PAY_STATUS_URL = "https://gamepay.example/internal/mobile_pay_status.json";

    private static final long POLL_DELAY_MS = 3000;

    /**
     * Null when the context is not an Activity and setIntent has not been called.
     */
    private Intent payIntent;

    public PayStatusTask(Context context, ResponseCallback<PayStatusResult> responseCallback) {
        super(context, responseCallback, true);
        if (context instanceof Activity) {
            payIntent = ((Activity) context).getIntent();
        }
    }

    @Override
    protected String getPostUrl() {
        if (PayUiHelper.isOfflineMode(payIntent)) {
            return SIMPLE_PAY_STATUS_URL;
        }

        return PAY_STATUS_URL;
    }

    /**
     * Returns this so the call can be chained after construction; it has to run before getPostUrl
     * to affect which endpoint is chosen.
     */
    public PayStatusTask setIntent(Intent payIntent) {
        this.payIntent = payIntent;
        return this;
    }

    @Override
    protected String getPostBody(Context ctx, String... args) {
        return null;
    }

    @Override
    protected Map<String, String> getParams(Context ctx, String... args) {
        // Arguments are read as user id, order id and an is_last flag, in that order.
        String userId = getArg(0, args);
        String orderId = getArg(1, args);
        String is_last = getArg(2, args);

        Map<String, String> params = new TreeMap<String, String>();
        // In isDanjiInHost mode, an empty user id puts m2_id from FileUtils.getM2 instead. In the
        // other mode both user id and order id are required, and getParams returns null instead of
        // a map when either is empty.
        if (QhSdkToggle.getInstance().isDanjiInHost(LOG_TAG)) {
            // 检查user id数据
            if (TextUtils.isEmpty(userId)) {
                params.put("m2_id", FileUtils.getM2(ctx));
            } else {
                params.put("user_id", userId);
            }
        } else {
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(orderId)) {
                return null;
            }
        }

        // This runs after both branches, so user_id is put on every path that reaches here. An
        // empty user id in isDanjiInHost mode therefore sends m2_id together with an empty
        // user_id.
        params.put("user_id", userId);
        params.put("order_id", orderId);
        params.put("app_key", FileUtils.getAppKey(ctx));

        // is_last is sent only for the exact value 1; any other value leaves the key out.
        if (is_last.equals("1")) {
            params.put("is_last", "1");
        }

        //快付接入
        String quickInfo = CreditPayUtil.encryptBaseInfo(ctx);
        SdkLog.logDebug(LOG_TAG, "quickInfo=", quickInfo);
        if (!TextUtils.isEmpty(quickInfo)) {
            params.put("quick_info", quickInfo);
        }

        // The pause happens inside parameter building, so it blocks whatever thread calls
        // getParams and delays the request itself, not the reply handling.
        try {
            Thread.sleep(POLL_DELAY_MS);
        } catch (Exception e) {
            SdkLog.logError(LOG_TAG, e.toString());
        }

        // The string signParams returns is written to the verbose log together with the chosen
        // URL, while the map is what getParams returns.
        String httpUrl = FileUtils.signParams(params, FileUtils.getSignKey(ctx));
        SdkLog.logVerbose("jw", "query status url:" + getPostUrl() + "?" + httpUrl);
        return params;
    }

    @Override
    protected PayStatusResult parseContent(JSONObject remoteContent) {
        PayStatusResult result = null;
        SdkLog.logVerbose("jw", "query result:" + remoteContent);
        if (remoteContent != null) {
            // A reply without error_code yields -1, and parseContent then returns null. Any other
            // code, including a server error code, produces a result. In it, status_code defaults
            // to -1, amount and coupon_amount to 0, and bound is true only when is_bind equals 1.
            int errno = remoteContent.optInt("error_code", -1);
            SdkLog.logDebug(LOG_TAG, "getHttpResp remoteContent:" + remoteContent.toString());
            if (errno != -1) {

                // The -1 default matches none of STATUS_NONE, STATUS_PENDING or STATUS_DONE.
                int statusCode = remoteContent.optInt("status_code", -1);
                String statusText = remoteContent.optString("status_text");
                boolean isBound = remoteContent.optInt("is_bind", 0) == 1;
                int amount = remoteContent.optInt("amount", 0);

                int couponAmount = remoteContent.optInt("coupon_amount", 0);
                String helpUrl = remoteContent.optString("help_url");
                String helpText = remoteContent.optString("help_text");

                result = new PayStatusResult();
                result.setErrorCode(errno);
                result.setStatusCode(statusCode);
                result.setStatusText(statusText);
                result.setBound(isBound);
                result.setAmount(amount);
                result.setCouponAmount(couponAmount);
                result.setHelpText(helpText);
                result.setHelpUrl(helpUrl);

                // Each nested group is optional. When qcoin, coupon_share or pay_bonus is missing
                // or not an object, optJSONObject returns null and the matching fields stay null,
                // or 0 for raffleChance.
                JSONObject qcoin = remoteContent.optJSONObject("qcoin");
                if (qcoin != null) {
                    SdkLog.logDebug(LOG_TAG, "qcoin_num:" + qcoin.optString("num"));
                    // save is logged through optInt but stored through optString, so a non-numeric
                    // save logs 0 while the stored string keeps the text.
                    SdkLog.logDebug(LOG_TAG, "qcoin_save:" + qcoin.optInt("save"));
                    String qcoin_save = qcoin.optString("save");
                    String qcoin_total = qcoin.optString("total");

                    String qcoin_num = qcoin.optString("num");

                    result.setQcoinNum(qcoin_num);
                    result.setQcoinTotal(qcoin_total);
                    result.setQcoinSave(qcoin_save);
                }

                JSONObject couponShare = remoteContent.optJSONObject("coupon_share");
                if (couponShare != null) {
                    SdkLog.logDebug(LOG_TAG, "coupon_share num:" + couponShare.optString("coupons_num"));
                    // share_id is likewise logged as an int and stored as a string.
                    SdkLog.logDebug(LOG_TAG, "coupon_share id:" + couponShare.optInt("share_id"));

                    String couponsNum = couponShare.optString("coupons_num");
                    String shareId = couponShare.optString("share_id");
                    String gotCoupon = couponShare.optString("got_coupon");
                    String couponsAppScope = couponShare.optString("coupons_app_scope");
                    String isAwardCoupon = couponShare.optString("is_award_coupon");
                    String awardCouponAmount = couponShare.optString("award_coupon_amount");
                    String isShareCoupon = couponShare.optString("is_share_coupon");

                    //抽奖
                    int raffleChance = couponShare.optInt("raffleChance", 0);
                    String raffleUrl = couponShare.optString("raffleUrl");
                    String raffleAd = couponShare.optString("raffleAd");
                    String addUpTip = couponShare.optString("addUpTip");
                    String addUpUrl = couponShare.optString("addUpUrl");

                    //充值广告位图片及地址
                    String payAdUrl = couponShare.optString("payAdUrl");
                    String payAdImg = couponShare.optString("payAdImg");

                    result.setCouponsNum(couponsNum);
                    result.setShareId(shareId);
                    result.setGotCoupon(gotCoupon);
                    result.setCouponsAppScope(couponsAppScope);
                    result.setAwardCouponAmount(awardCouponAmount);
                    result.setIsAwardCoupon(isAwardCoupon);
                    result.setIsShareCoupon(isShareCoupon);
                    result.setRaffleChance(raffleChance);
                    result.setRaffleUrl(raffleUrl);
                    result.setRaffleAd(raffleAd);
                    result.setAddUpTip(addUpTip);
                    result.setAddUpUrl(addUpUrl);

                    result.setPayAdUrl(payAdUrl);
                    result.setPayAdImg(payAdImg);

                }

                JSONObject payBonus = remoteContent.optJSONObject("pay_bonus");
                if (payBonus != null) {
                    result.setCreditNum(payBonus.optString("credit_num"));
                    result.setGiftCode(payBonus.optString("gift_code"));
                }

                return result;
            }
        }

        return result;
    }

    /**
     * Holds one status reply; parseContent fills it through the public setters and callers read it
     * through the getters.
     */
    public static class PayStatusResult {

        /**
         * Values a reply's status_code may be checked against; nothing in this class compares
         * statusCode to them.
         */
        public final static int STATUS_NONE = 0;
        public final static int STATUS_PENDING = 11;
        public final static int STATUS_DONE = 22;

        private int statusCode;
        private String statusText;

        private boolean bound;
        private int amount;
        private int couponAmount;

        private int errorCode;

        /**
         * Coupon-share, help, ad, bonus and Q-coin values are kept as raw strings with no parsing
         * into numbers or booleans. Inside a group that is present, a missing key gives an empty
         * string from optString; a missing group leaves the fields null.
         */
        private String couponsNum;
        private String shareId;

        private String gotCoupon;

        private String couponsAppScope;
        private String isAwardCoupon;
        private String isShareCoupon;

        private String awardCouponAmount;

        private int raffleChance;

        private String raffleUrl;

        private String raffleAd;
        private String addUpTip;
        private String addUpUrl;

        private String helpText;
        private String helpUrl;

        private String payAdUrl;//充值广告位跳转地址
        private String payAdImg;//充值广告位图片

        private String creditNum;//赠送积分数量

        private String giftCode;//赠送礼包码

        private String qcoinSave;
        private String qcoinTotal;
        private String qcoinNum;

        public boolean isBound() {
            return bound;
        }

        public void setBound(boolean bound) {
            this.bound = bound;
        }

        public void setCouponAmount(int couponAmount) {
            this.couponAmount = couponAmount;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public void setCouponsNum(String couponsNum) {
            this.couponsNum = couponsNum;
        }

        public void setRaffleChance(int raffleChance) {
            this.raffleChance = raffleChance;
        }

        public void setCouponsAppScope(String couponsAppScope) {
            this.couponsAppScope = couponsAppScope;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public void setGotCoupon(String gotCoupon) {
            this.gotCoupon = gotCoupon;
        }

        public void setHelpText(String helpText) {
            this.helpText = helpText;
        }

        public void setHelpUrl(String helpUrl) {
            this.helpUrl = helpUrl;
        }

        public void setIsAwardCoupon(String isAwardCoupon) {
            this.isAwardCoupon = isAwardCoupon;
        }

        public void setIsShareCoupon(String isShareCoupon) {
            this.isShareCoupon = isShareCoupon;
        }

        public void setPayAdImg(String payAdImg) {
            this.payAdImg = payAdImg;
        }

        public void setPayAdUrl(String payAdUrl) {
            this.payAdUrl = payAdUrl;
        }

        public void setCreditNum(String creditNum) {
            this.creditNum = creditNum;
        }

        public void setGiftCode(String giftCode) {
            this.giftCode = giftCode;
        }

        public void setQcoinSave(String qcoinSave) {
            this.qcoinSave = qcoinSave;
        }

        public void setQcoinNum(String qcoinNum) {
            this.qcoinNum = qcoinNum;
        }

        public void setQcoinTotal(String qcoinTotal) {
            this.qcoinTotal = qcoinTotal;
        }

        public void setRaffleAd(String raffleAd) {
            this.raffleAd = raffleAd;
        }

        public void setRaffleUrl(String raffleUrl) {
            this.raffleUrl = raffleUrl;
        }

        public void setShareId(String shareId) {
            this.shareId = shareId;
        }

        public void setStatusText(String statusText) {
            this.statusText = statusText;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public String getAddUpTip() {
            return addUpTip;
        }

        public void setAddUpTip(String addUpTip) {
            this.addUpTip = addUpTip;
        }

        public String getAddUpUrl() {
            return addUpUrl;
        }

        public void setAddUpUrl(String addUpUrl) {
            this.addUpUrl = addUpUrl;
        }

        public int getAmount() {
            return amount;
        }

        public void setAwardCouponAmount(String awardCouponAmount) {
            this.awardCouponAmount = awardCouponAmount;
        }

        public String getAwardCouponAmount() {
            return awardCouponAmount;
        }

        public int getCouponAmount() {
            return couponAmount;
        }

        public String getCouponsNum() {
            return couponsNum;
        }

        public String getCouponsAppScope() {
            return couponsAppScope;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getGotCoupon() {
            return gotCoupon;
        }

        public String getHelpText() {
            return helpText;
        }

        public String getHelpUrl() {
            return helpUrl;
        }

        public String getIsAwardCoupon() {
            return isAwardCoupon;
        }

        public String getIsShareCoupon() {
            return isShareCoupon;
        }

        public String getPayAdImg() {
            return payAdImg;
        }

        public String getPayAdUrl() {
            return payAdUrl;
        }

        public String getCreditNum() {
            return creditNum;
        }

        public String getGiftCode() {
            return giftCode;
        }

        public String getQcoinSave() {
            return qcoinSave;
        }

        public String getQcoinNum() {
            return qcoinNum;
        }

        public String getQcoinTotal() {
            return qcoinTotal;
        }

        public String getRaffleAd() {
            return raffleAd;
        }

        public int getRaffleChance() {
            return raffleChance;
        }

        public String getRaffleUrl() {
            return raffleUrl;
        }

        public String getShareId() {
            return shareId;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getStatusText() {
            return statusText;
        }

    }

}
