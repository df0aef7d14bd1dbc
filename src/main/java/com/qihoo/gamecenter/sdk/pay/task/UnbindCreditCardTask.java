/*
 * Asks the server to remove a bound bank card and reports the outcome. getParams requires four
 * arguments. It turns the bind id and sub bank code into one quick_info value through
 * CreditPayUtil, signs the sorted map, and replaces it with an encrypted key and payload.
 * parseContent builds a result only when the reply carries a usable error_code, and it copies back
 * the reply's bind_id.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.RsaUtils;
import com.qihoo.gamecenter.sdk.common.http.BaseTask;
import com.qihoo.gamecenter.sdk.common.utils.DesCrypto;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.pay.card.CreditPayUtil;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 解绑银行卡
 */
public class UnbindCreditCardTask extends BaseTask<UnbindCreditCardTask.UnbindCreditCardResult> {

    private static final String TAG = "MMUnbindCreditCardTask";
    private static final String UNBIND_URL = "https://mgame.360.cn/bankpay/unbind_card.json";

    public UnbindCreditCardTask(Context context, ResponseCallback<UnbindCreditCardResult> responseCallback) {
        super(context, responseCallback, true);
    }

    public static class UnbindCreditCardResult {

        /**
         * Has no -1 default, but parseContent builds a result only when error_code was present and
         * was not -1.
         */
        private int errorCode;
        private String errorMsg;
        private String bindId;

        public void setErrorCode(int code) {
            this.errorCode = code;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public boolean isSuccess() {
            return errorCode == 0;
        }

        public String getBindId() {
            return bindId;
        }

        public void setErrorMsg(String msg) {
            this.errorMsg = msg;
        }

        public void setBindId(String bindId) {
            this.bindId = bindId;
        }
    }

    @Override
    protected String getPostUrl() {
        return UNBIND_URL;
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
     * @param args {qihooId, token, bindId, subBankCode}
     */
    @Override
    protected Map<String, String> getParams(Context context, String... args) {
        // qihooId
        String qihooId = getArg(0, args);
        // The four arguments are required in the order user id, access token, bind id, sub bank
        // code; the first empty one makes this return null with no map built.
        if (TextUtils.isEmpty(qihooId)) {
            SdkLog.logWarn(TAG, "UnbindCreditCard: qihooId is null!");
            return null;
        }
        // access token
        String accessToken = getArg(1, args);
        if (TextUtils.isEmpty(accessToken)) {
            SdkLog.logWarn(TAG, "UnbindCreditCard: access token is null!");
            return null;
        }
        // bindId
        String bindId = getArg(2, args);
        if (TextUtils.isEmpty(bindId)) {
            SdkLog.logWarn(TAG, "UnbindCreditCard: pin bindId is null!");
            return null;
        }
        // subBankCode
        String subBankCode = getArg(3, args);
        if (TextUtils.isEmpty(subBankCode)) {
            SdkLog.logWarn(TAG, "UnbindCreditCard: pin subBankCode is null!");
            return null;
        }

        TreeMap<String, String> m = new TreeMap<String, String>();
        // user id
        m.put("user_id", qihooId);
        // app key
        m.put("app_key", FileUtils.getAppKey(context));
        // access token
        m.put("access_token", accessToken);
        // quickInfo
        String quickInfo = CreditPayUtil.encryptBankCode(context, bindId, subBankCode);
        // The bind id and sub bank code reach the server only inside quick_info and are never
        // added as their own fields. quick_info is left out when the helper yields an empty string
        // or null.
        SdkLog.logDebug(TAG, "quickInfo=", quickInfo);
        if (!TextUtils.isEmpty(quickInfo)) {
            m.put("quick_info", quickInfo);
        }
        // sign
        String params = FileUtils.signParams(m, FileUtils.getSignKey(context));
        // 加密
        if (isEncrypted()) {
            // A new key per request is stored in encoding, encrypts the signed string to Base64,
            // and is itself encrypted through RsaUtils. The returned map then holds only k and d.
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

    @Override
    protected UnbindCreditCardResult parseContent(JSONObject json) {
        if (json != null) {
            // Only error_msg is read here, and it defaults to an empty string. bind_id is copied
            // exactly as the server returned it.
            int code = json.optInt("error_code", -1);
            String msg = json.optString("error_msg", "");
            String bindId = json.optString("bind_id");
            // A null reply, a missing or non-numeric error_code, or a literal -1 all give a null
            // result rather than a failed UnbindCreditCardResult. For example, error_code 0 gives
            // isSuccess true, and any other value except -1 gives false.
            if (code != -1) {
                UnbindCreditCardResult result = new UnbindCreditCardResult();
                result.setErrorCode(code);
                result.setErrorMsg(msg);
                result.setBindId(bindId);
                return result;
            }
        }
        return null;
    }
}
