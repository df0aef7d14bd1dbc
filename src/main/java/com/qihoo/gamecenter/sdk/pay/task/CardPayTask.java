/*
 * Builds the form for a prepaid-card payment request and turns the JSON reply into a
 * CardPayResult. getPostUrl fixes the endpoint. getParams assembles the parameter map from three
 * sources: the payment Intent passed to the constructor, the card details given as call arguments,
 * and app and device data read through helper classes. parseContent copies the reply's error and
 * card fields into a CardPayResult. That result's getErrorMessage replaces known error codes with
 * local resource strings and adds a card prefix when both card type and number are present.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.DeviceIdProvider;
import com.qihoo.gamecenter.sdk.common.crypto.RsaUtils;
import com.qihoo.gamecenter.sdk.common.http.BaseTask;
import com.qihoo.gamecenter.sdk.common.http.BaseTask.ResponseCallback;
import com.qihoo.gamecenter.sdk.common.pay.ResourceStrings;
import com.qihoo.gamecenter.sdk.common.pay.ResourceStrings.StringKey;
import com.qihoo.gamecenter.sdk.common.stat.qos.QhOaidUtils;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.pay.card.CreditPayUtil;
import com.qihoo.gamecenter.sdk.pay.payutil.PayStatHelper;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class CardPayTask extends BaseTask<CardPayTask.CardPayResult> {

    private static final String LOG_TAG = "OAMobileCardPayTask";
    private static final String PAY_URL = "https://gamepay.example/internal/mobile_pay.json";

    /**
     * Payment Intent supplied at construction; getParams reads every order field from its string
     * extras.
     */
    private Intent mIntent;

    public CardPayTask(Context context, ResponseCallback<CardPayResult> responseCallback, Intent payIntent) {
        super(context, responseCallback, true);
        mIntent = payIntent;
    }

    @Override
    protected String getPostUrl() {
        return PAY_URL;
    }

    @Override
    protected String getPostBody(Context ctx, String... args) {
        return null;
    }

    @Override
    protected Map<String, String> getParams(Context ctx, String... args) {
        // The first three call arguments are taken as card number, card password and card amount.
        // Only number and password are RSA-encrypted before going into the map, and crypt_type is
        // set to rsa further down.
        String cardNumber = getArg(0, args);
        String cardPsw = getArg(1, args);
        String cardAmount = getArg(2, args);
        cardNumber = RsaUtils.getInstance().encrypt(cardNumber);
        cardPsw = RsaUtils.getInstance().encrypt(cardPsw);
        // A TreeMap keeps the parameters sorted by key name. Extra names and parameter names
        // differ in places: the pay_amount extra becomes amount, app_user_id becomes app_uid and
        // qihoo_user_id becomes user_id. An absent extra leaves a null value under its key.
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", mIntent.getStringExtra("access_token"));
        params.put("amount", mIntent.getStringExtra("pay_amount"));
        params.put("app_key", FileUtils.getAppKey(ctx));

        params.put("app_uid", mIntent.getStringExtra("app_user_id"));
        params.put("app_ext1", mIntent.getStringExtra("app_ext_1"));
        params.put("app_ext2", mIntent.getStringExtra("app_ext_2"));
        params.put("qone_ext1", mIntent.getStringExtra("qone_ext1"));
        params.put("qone_ext2", mIntent.getStringExtra("qone_ext2"));
        params.put("qone_ext3", mIntent.getStringExtra("qone_ext3"));
        params.put("app_order_id", mIntent.getStringExtra("app_order_id"));
        params.put("app_uname", mIntent.getStringExtra("app_user_name"));
        params.put("bank_code", mIntent.getStringExtra("bank_code"));
        params.put("card_amount", cardAmount);
        params.put("card_number", cardNumber);
        params.put("card_pwd", cardPsw);
        params.put("notify_uri", mIntent.getStringExtra("notify_uri"));
        params.put("pay_mode", "21");
        params.put("platform_id", "2");
        params.put("product_id", mIntent.getStringExtra("product_id"));
        params.put("product_name", mIntent.getStringExtra("product_name"));
        params.put("sign_type", "md5");
        String src = FileUtils.getSrc(ctx);
        params.put("src", src);
        params.put("user_id", mIntent.getStringExtra("qihoo_user_id"));
        params.put("crypt_type", "rsa");

        params.put("is_qiku", CurrentUser.isQiku() ? "1" : "0");
        //渠道号
        params.put("channel", DeviceIdProvider.getChannel(ctx));
        String tokenId = mIntent.getStringExtra("token_id");
        String orderToken = mIntent.getStringExtra("order_token");
        // Unlike the fields above, token_id, order_token, device_info, quick_info and risk_control
        // are added only when non-empty, so an absent value drops the key instead of sending null.
        if (!TextUtils.isEmpty(tokenId)) {
            params.put("token_id", tokenId);
        }
        if (!TextUtils.isEmpty(orderToken)) {
            params.put("order_token", orderToken);
        }
        //设备信息
        String deviceInfo = FileUtils.getDeviceInfo(ctx);   //设备信息
        if (!TextUtils.isEmpty(deviceInfo)) {
            params.put("device_info", deviceInfo);
        }

        //快付接入
        String quickInfo = CreditPayUtil.encryptBaseInfo(ctx);
        if (!TextUtils.isEmpty(quickInfo)) {
            params.put("quick_info", quickInfo);
        }
        //快付接入 风控
        String riskControl = CreditPayUtil.encryptDeviceInfo(ctx);
        if (!TextUtils.isEmpty(riskControl)) {
            params.put("risk_control", riskControl);
        }

        // In sandbox mode an extra st entry built by PayStatHelper is put before signing, so
        // signParams gets it.
        if (QhSdkToggle.getInstance().isSandBox()) {
            params.put("st", PayStatHelper.buildTimedSignedParams("1"));
        }
        FileUtils.signParams(params, FileUtils.getSignKey(ctx));
        // m2, qdas_m2 and oaid are put only after signParams has been called, so that call does
        // not get them; moving them above it would change what is handed to signing.
        params.put("m2", FileUtils.getM2(ctx));
        // Only *** is logged after the URL, so no parameter values reach the log.
        SdkLog.logDebug(LOG_TAG, PAY_URL, "?", "***");

        //获取qdas_m2和oaid
        try {
            // Both lookups run before either put, so if either throws, the empty catch leaves out
            // both qdas_m2 and oaid; a null lookup result is sent as an empty string.
            String qdas_m2 = QhOaidUtils.getQdasM2(ctx);
            SdkLog.logDebug("qh_oaid", "41qdasM2=", qdas_m2);
            String oaid = QhOaidUtils.getOaidFromSdk();
            SdkLog.logDebug("qh_oaid", "41oadi=", oaid);
            params.put("qdas_m2", (qdas_m2 == null ? "" : qdas_m2));
            params.put("oaid", (oaid == null ? "" : oaid));
        } catch (Exception e) {
        }

        return params;
    }

    @Override
    protected CardPayResult parseContent(JSONObject remoteContent) {
        CardPayResult result = null;
        if (remoteContent != null) {
            // A missing error_code yields -1, which isSuccess treats as failure; a null reply
            // gives a null result instead of an object.
            int errno = remoteContent.optInt("error_code", -1);
            String error = remoteContent.optString("error");
            String orderId = remoteContent.optString("order_id");
            String cardTypeName = remoteContent.optString("card_type_name");
            String cardNumber = remoteContent.optString("card_number");
            result = new CardPayResult();
            result.setErrorCode(errno);
            result.setErrorMessage(error);
            result.setCardNumber(cardNumber);
            result.setCardTypeName(cardTypeName);
            result.setOrderId(orderId);
            return result;
        }
        return result;
    }

    public static class CardPayResult {

        /**
         * Only SUCCESS_CODE makes isSuccess true; ERROR_CODE_17 and ERROR_CODE_19 are also keys in
         * ERROR_MESSAGES.
         */
        public static int SUCCESS_CODE = 0;
        public static int ERROR_CODE_17 = 17;
        public static int ERROR_CODE_19 = 19;

        /**
         * Format string read from resources when the class is initialised; getErrorMessage fills
         * it with the card type name first and the card number second.
         */
        private static final String ERROR_PREFIX_FORMAT = ResourceStrings.getString(
                StringKey.pay_errorcode_prefix);

        /**
         * Maps error codes 19, 17, 16, 15 and 1014 to local resource strings; any other code keeps
         * the server's error text.
         */
        private static final SparseArray<String> ERROR_MESSAGES = new SparseArray<String>();
        static {
            ERROR_MESSAGES.append(ERROR_CODE_19, ResourceStrings.getString(StringKey.pay_errorcode_19));
            ERROR_MESSAGES.append(ERROR_CODE_17, ResourceStrings.getString(StringKey.pay_errorcode_17));
            ERROR_MESSAGES.append(16, ResourceStrings.getString(StringKey.pay_errorcode_16));
            ERROR_MESSAGES.append(15, ResourceStrings.getString(StringKey.pay_errorcode_15));
            ERROR_MESSAGES.append(1014, ResourceStrings.getString(StringKey.pay_errorcode_1014));
        }

        private int errorCode;
        private String errorMessage;
        private String cardTypeName;
        private String cardNumber;
        private String orderId;

        public String getOrderId() {
            return orderId;
        }

        public boolean isSuccess() {
            return errorCode == SUCCESS_CODE;
        }

        private void setCardTypeName(String cardTypeName) {
            this.cardTypeName = cardTypeName;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            // SparseArray.get returns null for an unmapped code, and isEmpty treats that like no
            // match. A match overwrites the stored errorMessage, so the server text is gone for
            // later calls too.
            String match = ERROR_MESSAGES.get(errorCode);
            if (!TextUtils.isEmpty(match)) {
                errorMessage = match;
            }

            // 卡类型和卡号都有时，在消息前加上前缀
            String prefix = null;
            // Code 17 with a non-empty card type and card number returns the formatted prefix
            // followed by the code-17 resource string. Code 5 with an empty card number returns
            // the server's error text unchanged.
            boolean isCardError = !TextUtils.isEmpty(cardNumber) && !TextUtils.isEmpty(cardTypeName);
            if (isCardError) {
                prefix = String.format(ERROR_PREFIX_FORMAT, cardTypeName, cardNumber);
            }

            String errorMsg = errorMessage;
            if (prefix != null) {
                errorMsg = prefix + errorMsg;
            }
            return errorMsg;
        }

        private void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        private void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public String getCardTypeName() {
            return cardTypeName;
        }

        private void setCardNumber(String cardNumber) {
            this.cardNumber = cardNumber;
        }

        public String getCardNumber() {
            return cardNumber;
        }

        private void setOrderId(String orderId) {
            this.orderId = orderId;
        }
    }
}
