/*
 * Builds signed POST tasks to the reset-pay-password URL, by security question or by SMS code,
 * with the "by" parameter naming the mode. Values are MD5-hashed here rather than AES-encrypted as
 * in the set-password builder. The new password goes out twice: hashed with a fixed prefix and
 * hashed bare. As in the other builders, secure_url_paras is computed from the filled map and sign
 * is added last over all of it; tasks are returned unstarted.
 */
package com.zentero.qcoinpay.request;

import android.content.Context;

import com.zentero.framework.Logger;
import com.zentero.framework.http.request.HttpRequestFactory;
import com.zentero.qcoinpay.RequestSender;
import com.zentero.qcoinpay.common.ApiUrls;
import com.zentero.qcoinpay.utils.DisplayUtils;
import com.zentero.qcoinpay.utils.Md5Utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 重置支付密码的请求相关类
 */
public class ResetPwdRequestBuilder {
    private final String TAG = "ResetPwdPay";
    private Context context;
    private HttpRequestFactory.ResultCallback callback;

    public ResetPwdRequestBuilder(Context context, HttpRequestFactory.ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * 发起使用问题方式重置青币支付密码请求
     * 
     * @param qcoinPayPwd
     *            青币支付密码（未MD5加密之前的）
     * @param question
     *            问题
     * @param answer
     *            问题的答案（未MD5加密之前的）
     */
    public HttpRequestFactory.HttpRequestTask buildResetPwdByQuestionRequest(String qcoinPayPwd, String question, String answer, String token, String key) {
        // LinkedHashMap keeps insertion order, so keys reach getSecureParams and getSign in the
        // order they are put.
        Map<String, String> paraMap = new LinkedHashMap<String, String>();
        String ts = "" + System.currentTimeMillis();
        // Empty defaults: if hashing throws, the empty strings are sent.
        String mAnswer = "";
        String mPayPwdo = "";
        String mPayPwd = "";

        try {
            // All three hashes share one try, so a failure in the first md5 leaves all three
            // empty.
            mPayPwd = Md5Utils.md5("360pay360" + qcoinPayPwd);
            mPayPwdo = Md5Utils.md5(qcoinPayPwd);
            mAnswer = Md5Utils.md5("360pay360" + answer);

        } catch (Exception e) {
            Logger.e(TAG, "Execption", e);
        }

        paraMap.put("by", "question");
        // The question text goes out as given; only the answer is hashed.
        paraMap.put("reset_question", question);
        paraMap.put("reset_answer", mAnswer);
        paraMap.put("reset_paypass", mPayPwd);
        paraMap.put("reset_paypass_md5", mPayPwdo);
        paraMap.put("token", token);
        paraMap.put("ts", ts);

        // Logs only the keys, before secure_url_paras and sign exist.
        Logger.d("ori params", paraMap.keySet().toString());
        try {
            String secureParams = DisplayUtils.getSecureParams(context, paraMap, key);
            paraMap.put("secure_url_paras", secureParams);
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        }

        // Added last, so the signature covers secure_url_paras but not itself.
        String sign = DisplayUtils.getSign(paraMap, key);
        paraMap.put("sign", sign);
        Logger.d(TAG, paraMap.keySet().toString());
        HttpRequestFactory requestFactory = new HttpRequestFactory();
        return requestFactory.createRequest(context, HttpRequestFactory.HttpMethod.POST, ApiUrls.RESET_PAY_PWD_URL, paraMap, null, callback, true, RequestSender.CONNECT_TIMEOUT, RequestSender.READ_TIMEOUT);
    }

    /**
     * 请求使用短信方式重置青币支付密码请求
     * 
     * @param smsCode
     *            收到的短信验证码
     * @param payPwd
     *            新的青币支付密码（未MD5加密之前的）
     */
    public HttpRequestFactory.HttpRequestTask buildResetPwdBySmsRequest(String smsCode, String payPwd, String token, String key) {
        // Same layout as the question variant, with "by" set to "sms_code" and no answer field.
        Map<String, String> paraMap = new LinkedHashMap<String, String>();
        String ts = "" + System.currentTimeMillis();
        String mPayPwdo = "";
        String mPayPwd = "";

        try {
            mPayPwd = Md5Utils.md5("360pay360" + payPwd);
            // reset_paypass_md5 is the MD5 of the bare password, without the prefix.
            mPayPwdo = Md5Utils.md5(payPwd);

        } catch (Exception e) {
            Logger.e(TAG, "Execption", e);
        }

        paraMap.put("by", "sms_code");
        // The SMS code is sent unhashed.
        paraMap.put("reset_smscode", smsCode);
        paraMap.put("reset_paypass", mPayPwd);
        paraMap.put("reset_paypass_md5", mPayPwdo);
        paraMap.put("token", token);
        paraMap.put("ts", ts);
        try {
            String secureParams = DisplayUtils.getSecureParams(context, paraMap, key);
            paraMap.put("secure_url_paras", secureParams);
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        }

        String sign = DisplayUtils.getSign(paraMap, key);
        paraMap.put("sign", sign);
        Logger.d(TAG, paraMap.keySet().toString());
        HttpRequestFactory requestFactory = new HttpRequestFactory();
        return requestFactory.createRequest(context, HttpRequestFactory.HttpMethod.POST, ApiUrls.RESET_PAY_PWD_URL, paraMap, null, callback, true, RequestSender.CONNECT_TIMEOUT, RequestSender.READ_TIMEOUT);
    }
}
