/*
 * Sends a bank card number to the server and turns the reply into a BoundCardInfo. The overrides
 * feed BaseTask: getPostUrl names the endpoint, getParams hands off to buildParams, and
 * parseContent turns the JSON reply into a CheckCardNumResult. buildParams checks the three string
 * arguments in order and builds a sorted map that includes the card number wrapped by
 * CreditPayUtil and an encrypted device block. It signs that map, then swaps the whole map for an
 * encrypted key and payload. The card details are parsed only when the reply's error_code is 0.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.RsaUtils;
import com.qihoo.gamecenter.sdk.common.http.BaseTask;
import com.qihoo.gamecenter.sdk.common.utils.DesCrypto;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.pay.card.BoundCardInfo;
import com.qihoo.gamecenter.sdk.pay.card.CreditPayUtil;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 检卡请求
 * 
 */
public class CheckCardNumTask extends BaseTask<CheckCardNumTask.CheckCardNumResult> {
    private static final String TAG = "MMCheckCardNumTask";
    private static final String CARD_NO_URL = "https://mgame.360.cn/bankpay/query_card_no.json";

    public CheckCardNumTask(Context context, ResponseCallback<CheckCardNumResult> responseCallback) {
        super(context, responseCallback, true);
    }

    public static class CheckCardNumResult {

        /**
         * Starts at -1, so a result counts as failed until parseContent stores a parsed error_code
         * of 0.
         */
        private int errorCode = -1;
        private String errorMsg;
        private BoundCardInfo cardInfo;

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        /**
         * Only an error_code of exactly 0 is success; the -1 default and every server error code
         * give false.
         */
        public boolean isSuccess() {
            return errorCode == 0;
        }

        public BoundCardInfo getCardInfo() {
            return cardInfo;
        }

        /**
         * A fresh BoundCardInfo is created before the check, so even when this returns false,
         * getCardInfo is non-null but holds none of the reply's fields. Returns true only when
         * both cardtype and channel_type are non-empty.
         */
        private boolean parseCardInfo(JSONObject json) {
            cardInfo = new BoundCardInfo();
            String cardType = json.optString("cardtype");
            String channelType = json.optString("channel_type");
            if (TextUtils.isEmpty(cardType) || TextUtils.isEmpty(channelType)) {
                return false;
            }
            cardInfo.setBankName(json.optString("bank"));
            cardInfo.setBankType(json.optString("banktype"));
            String cardNumber = json.optString("card_no");
            cardInfo.setCardLastNo(json.optString("cardlastno"));
            cardInfo.setCardNumber(cardNumber);
            // When cardlastno is absent or empty, the last four characters of card_no are used
            // instead; e.g. card_no 6222020012345678 gives 5678.
            if (TextUtils.isEmpty(cardInfo.getCardLastNo()) && !TextUtils.isEmpty(cardNumber)) {
                cardInfo.setCardLastNo(cardNumber.substring(cardNumber.length() - 4));
            }
            // A missing max_money is stored as Long.MAX_VALUE rather than 0.
            cardInfo.setMaxLimit(json.optLong("max_money", Long.MAX_VALUE));
            cardInfo.setCardType(cardType);
            cardInfo.setChannelType(channelType);
            cardInfo.setActive(json.optInt("active"));
            cardInfo.setHighRisk(json.optInt("highrisk"));
            cardInfo.setSubBankCode(json.optString("sub_bank_code"));
            //解析UI_FIELDS
            JSONArray uiArray = json.optJSONArray("ui_fields");
            // The array is passed on exactly as optJSONArray returns it, which is null when
            // ui_fields is missing or is not an array.
            cardInfo.parseUiFields(uiArray);
            SdkLog.logDebug(TAG, "@CheckCard: ", cardInfo.toString());
            return true;
        }
    }

    @Override
    protected String getPostUrl() {
        return CARD_NO_URL;
    }

    @Override
    protected String getPostBody(Context context, String... args) {
        return null;
    }

    @Override
    protected boolean isEncrypted() {
        // Always true, which sends buildParams down its encryption branch.
        return true;
    }

    /**
     * @param args {qihooId, token, cardNumber}
     */
    @Override
    protected Map<String, String> getParams(Context context, String... args) {
        // Expects args in the order user id, access token, card number; buildParams decides what
        // happens when one is empty.
        return buildParams(context, args);
    }

    @Override
    protected CheckCardNumResult parseContent(JSONObject json) {
        if (json != null) {
            CheckCardNumResult checkCardNumResult = new CheckCardNumResult();
            // A missing or non-numeric error_code becomes -1, which is not success. The message
            // comes from error, or from error_msg when error is empty; e.g. a reply with
            // error_code 0 and only error_msg ok yields code 0 and message ok.
            checkCardNumResult.errorCode = json.optInt("error_code", -1);
            checkCardNumResult.errorMsg = json.optString("error");
            if (TextUtils.isEmpty(checkCardNumResult.errorMsg)) {
                checkCardNumResult.errorMsg = json.optString("error_msg");
            }
            // Card fields are parsed only on success; on failure getCardInfo stays null.
            if (checkCardNumResult.isSuccess()) {
                checkCardNumResult.parseCardInfo(json);
            }
            return checkCardNumResult;
        }
        // A null reply gives a null result, not a failed CheckCardNumResult.
        return null;
    }

    /**
     * Checks user id, access token and card number in that order and returns null at the first
     * empty one, so no partial map is built.
     */
    private Map<String, String> buildParams(Context context, String... args) {
        // qihooId
        String qihooId = getArg(0, args);
        if (TextUtils.isEmpty(qihooId)) {
            SdkLog.logWarn(TAG, "CheckCardNum: qihooId is null!");
            return null;
        }
        // access token
        String accessToken = getArg(1, args);
        if (TextUtils.isEmpty(accessToken)) {
            SdkLog.logWarn(TAG, "CheckCardNum: access token is null!");
            return null;
        }
        // cardNumber
        String cardNumber = getArg(2, args);
        if (TextUtils.isEmpty(cardNumber)) {
            SdkLog.logWarn(TAG, "CheckCardNum: card number is null!");
            return null;
        }

        // A TreeMap keeps its keys sorted, so signParams receives the fields in the same
        // alphabetical order whatever order they were inserted in.
        TreeMap<String, String> m = new TreeMap<String, String>();
        // user id
        m.put("user_id", qihooId);
        // app key
        m.put("app_key", FileUtils.getAppKey(context));
        // access token
        m.put("access_token", accessToken);
        // quickInfo
        String quickInfo = CreditPayUtil.encryptBindCardPhone(context, null, cardNumber, null);
        // The card number is the only real input here; the other two inputs are passed as null.
        // quick_info is left out when the helper yields an empty string or null.
        if (!TextUtils.isEmpty(quickInfo)) {
            m.put("quick_info", quickInfo);
        }
        // risk control
        String riskControl = CreditPayUtil.encryptDeviceInfo(context);
        SdkLog.logDebug(TAG, "riskControl=", riskControl);
        // risk_control is optional in the same way and is dropped when encryptDeviceInfo returns
        // empty or null.
        if (!TextUtils.isEmpty(riskControl)) {
            m.put("risk_control", riskControl);
        }
        // sign
        String params = FileUtils.signParams(m, FileUtils.getSignKey(context));
        // 加密
        if (isEncrypted()) {
            // A new key is made for each request and stored in the inherited encoding field. That
            // key encrypts the signed parameter string to Base64, and RsaUtils then encrypts the
            // key itself. The map is replaced afterwards, so the returned map holds only k (the
            // encrypted key) and d (the encrypted payload), and none of the plain fields.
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
