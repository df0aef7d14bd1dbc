/*
 * Builds signed POST tasks for the pay URL, either with cpServerId or with an encrypted pay
 * password. Each builder fills a map, adds secure_url_paras computed from that map, then adds sign
 * computed over everything including secure_url_paras, so these steps must stay in this order.
 * Tasks come back unstarted, with null headers, the cache flag on and RequestSender's timeouts.
 */
package com.zentero.qcoinpay.request;

import android.app.Activity;
import android.os.Build;

import com.zentero.framework.Logger;
import com.zentero.framework.http.request.HttpRequestFactory;
import com.zentero.framework.util.EncodeUtils;
import com.zentero.qcoinpay.RequestSender;
import com.zentero.qcoinpay.common.ApiUrls;
import com.zentero.qcoinpay.utils.AES128;
import com.zentero.qcoinpay.utils.DisplayUtils;
import com.zentero.qcoinpay.utils.Md5Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 充值有关的请求相关类
 */
public class PayRequestBuilder {
    /**
     * Serves as the context both for getSecureParams and for the request.
     */
    private Activity activity;
    private HttpRequestFactory.ResultCallback callback;

    public PayRequestBuilder(Activity activity, HttpRequestFactory.ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    private static final String LOG_TAG = "QcoinPay";

    /**
     * 构建支付请求
     */
    public HttpRequestFactory.HttpRequestTask buildPayRequest(String cpServerId, String token, String key) {
        // HashMap has no fixed key order; whatever order getSecureParams and getSign need is left
        // to them.
        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("bank_code", "MOBILE_QCOIN");
        paraMap.put("os_version", "" + Build.VERSION.SDK_INT);
        paraMap.put("yaphonepwd", cpServerId);
        paraMap.put("token", token);
        // Millisecond stamp taken at build time, not when start() runs.
        paraMap.put("ts", "" + System.currentTimeMillis());
        try {
            String secureParams = DisplayUtils.getSecureParams(activity, paraMap, key);
            paraMap.put("secure_url_paras", secureParams);
        } catch (Exception e) {
            Logger.e(LOG_TAG, "Exception", e);
        }
        
        String sign = DisplayUtils.getSign(paraMap, key);
        paraMap.put("sign", sign);
        // Logs key names only, leaving values out of the log.
        Logger.d(LOG_TAG, "reqestQcoinMobilePay : " + paraMap.keySet().toString());

        HttpRequestFactory requestFactory = new HttpRequestFactory();
        return requestFactory.createRequest(activity, HttpRequestFactory.HttpMethod.POST, ApiUrls.PAY_URL, paraMap, null, callback, true, RequestSender.CONNECT_TIMEOUT, RequestSender.READ_TIMEOUT);
    }


    /**
     * 构建使用支付密码的支付请求
     */
    public HttpRequestFactory.HttpRequestTask buildPayPwdRequest(String payPwd, String token, String key) {
        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("bank_code", "MOBILE_QCOIN");
        paraMap.put("os_version", "" + Build.VERSION.SDK_INT);

        String encryptedAccount;
        try {
            // The first 16 characters of key and the rest go to AES128 separately; a 32-character
            // key splits into 16 and 16, and a key under 16 characters throws and is caught below.
            AES128 mAes128 = new AES128(key.substring(0, 16), key.substring(16, key.length()),
                    "AES/CBC/PKCS5Padding", 128);
            // Fixed prefix plus password, then MD5, AES encryption and EncodeUtils encoding, in
            // that order.
            encryptedAccount = EncodeUtils.encode(mAes128.encrypt(Md5Utils.md5(new StringBuilder("360pay360").append(payPwd).toString())));
        } catch (Exception e) {
            Logger.e(LOG_TAG, "Exception", e);
            // On any failure qid_paypwd is sent as an empty string.
            encryptedAccount = "";
        }
        paraMap.put("qid_paypwd", encryptedAccount);

        paraMap.put("token", token);
        paraMap.put("ts", "" + System.currentTimeMillis());
        try {
            String secureParams = DisplayUtils.getSecureParams(activity, paraMap, key);
            paraMap.put("secure_url_paras", secureParams);
        } catch (Exception e) {
            Logger.e(LOG_TAG, "Exception", e);
        }

        String sign = DisplayUtils.getSign(paraMap, key);
        paraMap.put("sign", sign);
        Logger.d(LOG_TAG, "reqestQcoinPay : " + paraMap.keySet().toString());

        HttpRequestFactory requestFactory = new HttpRequestFactory();
        return requestFactory.createRequest(activity, HttpRequestFactory.HttpMethod.POST, ApiUrls.PAY_URL, paraMap, null, callback, true, RequestSender.CONNECT_TIMEOUT, RequestSender.READ_TIMEOUT);
    }
}
