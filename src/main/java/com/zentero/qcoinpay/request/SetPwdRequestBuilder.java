/*
 * Builds a signed POST task to the set-pay-password URL from the login password, the new pay
 * password and a security question and answer. Each secret is MD5-hashed, AES-encrypted with a
 * cipher built from key, and encoded with EncodeUtils. The pay password is sent both with and
 * without a fixed prefix before hashing. Parameters then go through the same secure_url_paras and
 * sign steps as in the other builders.
 */
package com.zentero.qcoinpay.request;

import android.content.Context;

import com.zentero.framework.Logger;
import com.zentero.framework.http.request.HttpRequestFactory;
import com.zentero.framework.util.EncodeUtils;
import com.zentero.qcoinpay.RequestSender;
import com.zentero.qcoinpay.common.ApiUrls;
import com.zentero.qcoinpay.utils.AES128;
import com.zentero.qcoinpay.utils.DisplayUtils;
import com.zentero.qcoinpay.utils.Md5Utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 设置支付密码的请求相关类
 */
public class SetPwdRequestBuilder {
    private final String TAG = "ResetPwdPay";
    private Context context;
    private HttpRequestFactory.ResultCallback callback;

    public SetPwdRequestBuilder(Context context, HttpRequestFactory.ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Twelve security-question prompts.
     */
    public static final String[] ALL_QUESTIONS = { "您的宠物叫什么名字", "您的第一所学校叫什么名字", "您最喜欢哪只球队", "您母亲的名字",
            "您第一辆车的牌子", "您的出生地", "您最喜爱的明星", "您最喜爱的城市", "您父亲的生日", "您最喜爱的食物", "您初中英语老师的名字", "您最喜爱哪款车" };

    /**
     * The last six entries of ALL_QUESTIONS, in the same order.
     */
    public static final String[] FALLBACK_QUESTIONS = { "您最喜爱的明星", "您最喜爱的城市", "您父亲的生日", "您最喜爱的食物", "您初中英语老师的名字", "您最喜爱哪款车" };

    /**
     * 发起设置青币支付密码的请求
     * 
     * @param accountPwd
     *            帐户登录密码（未MD5加密之前的）
     * @param qcoinPayPwd
     *            青币支付密码（未MD5加密之前的）
     * @param question
     *            问题
     * @param answer
     *            问题的答案（未MD5加密之前的）
     */
    public HttpRequestFactory.HttpRequestTask buildSetPwdRequest(String accountPwd, String qcoinPayPwd, String question, String answer, String token, String key) {
        // Insertion order is kept, so getSecureParams and getSign see answer first and ts last.
        Map<String, String> paraMap = new LinkedHashMap<String, String>();
        String ts = "" + System.currentTimeMillis();
        String mLoginPwd = "";
        String mPayPwdo = "";
        String mPayPwd = "";
        String mAnswer = "";

        try {
            // The first 16 characters of key and its remainder go to AES128 separately; a key
            // shorter than 16 characters throws here and every value stays empty.
            AES128 mAes128 = new AES128(key.substring(0, 16), key.substring(16, key.length()), "AES/CBC/PKCS5Padding", 128);

            mLoginPwd = EncodeUtils.encode(mAes128.encrypt(Md5Utils.md5(accountPwd)));
            byte[] encryptedPayPwd = mAes128.encrypt(Md5Utils.md5("360pay360" + qcoinPayPwd));
            mPayPwdo = EncodeUtils.encode(mAes128.encrypt(Md5Utils.md5(qcoinPayPwd)));
            mPayPwd = EncodeUtils.encode(encryptedPayPwd);
            mAnswer = EncodeUtils.encode(mAes128.encrypt(Md5Utils.md5("360pay360" + answer)));

        } catch (Exception e) {
            Logger.e(TAG, "Execption", e);
        }

        paraMap.put("answer", mAnswer);
        paraMap.put("loginpwd", mLoginPwd);
        paraMap.put("paypwd", mPayPwd);
        paraMap.put("paypwdo", mPayPwdo);
        // The question text is sent as given.
        paraMap.put("question", question);
        paraMap.put("token", token);
        paraMap.put("ts", ts);

        try {
            String secureParams = DisplayUtils.getSecureParams(context, paraMap, key);
            paraMap.put("secure_url_paras", secureParams);
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        }

        // Added last, so it covers secure_url_paras.
        String sign = DisplayUtils.getSign(paraMap, key);
        paraMap.put("sign", sign);
        HttpRequestFactory requestFactory = new HttpRequestFactory();
        return requestFactory.createRequest(context, HttpRequestFactory.HttpMethod.POST, ApiUrls.SET_PAY_PWD_URL, paraMap, null, callback, true, RequestSender.CONNECT_TIMEOUT, RequestSender.READ_TIMEOUT);
    }
}
