/*
 * Builds a signed POST task that asks the server to send an SMS code to a phone for one of the
 * SmsScene purposes. The scene is mapped to a service string. Token, phone, service, ts and
 * version then go through the same secure_url_paras and sign steps as in the other builders. The
 * task is returned unstarted.
 */
package com.zentero.qcoinpay.request;

import android.app.Activity;
import android.text.TextUtils;

import com.zentero.framework.Logger;
import com.zentero.framework.http.request.HttpRequestFactory;
import com.zentero.qcoinpay.RequestSender;
import com.zentero.qcoinpay.common.ApiUrls;
import com.zentero.qcoinpay.utils.DisplayUtils;
import com.zentero.qcoinpay.utils.VersionInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 发送短信的接口封装类
 * <p/>
 * build请求的时候，需要传递token和key到本对象
 */
public class SendSmsCodeRequestBuilder {
    private String TAG = "SendSMSCode";

    /**
     * Each constant maps to a service string of the same name, except bindphone, which is sent as
     * "user_bindphone".
     */
    public enum SmsScene {
        pay, bindphone, avoid_smscode_amt, set_qcoin_paypwd, reset_qcoin_paypwd
    }

    public interface SmsCodeCallback {
        void onSuccess();

        void onError(String errorMsg);

        void onCancel();

        void onTimeout();
    }

    /**
     * An instance field, so with a null scene, which matches no branch, the value from this
     * object's previous build is reused, or null on the first build.
     */
    private String serviceName;
    private Activity activity;
    private HttpRequestFactory.ResultCallback callback;

    public SendSmsCodeRequestBuilder(Activity activity, HttpRequestFactory.ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public HttpRequestFactory.HttpRequestTask buildSendSmsCodeRequest(String phone, SmsScene sendMode, String token, String key) {
        Map<String, String> paraMap = new HashMap<String, String>();
        Logger.d(TAG, "requstSendSMSCode, enter request.");
        // An empty phone is only logged; the request is still built with it.
        if (TextUtils.isEmpty(phone)) {
            Logger.d(TAG, "requstSendSMSCode, phone is empty!");
        }
        paraMap.put("token", token);
        paraMap.put("phone", phone);

        if (sendMode == SmsScene.pay) {
            serviceName = "pay";
        } else if (sendMode == SmsScene.bindphone) {
            serviceName = "user_bindphone";
        } else if (sendMode == SmsScene.avoid_smscode_amt) {
            serviceName = "avoid_smscode_amt";
        } else if (sendMode == SmsScene.set_qcoin_paypwd) {
            serviceName = "set_qcoin_paypwd";
        } else if (sendMode == SmsScene.reset_qcoin_paypwd) {
            serviceName = "reset_qcoin_paypwd";
        } else {
            Logger.d(TAG, "reqestSendSMSCode, sendmode not defined!");
        }

        paraMap.put("service", serviceName);
        paraMap.put("ts", "" + System.currentTimeMillis());
        // Version comes from VersionInfo, which no other builder here sends.
        paraMap.put("version", VersionInfo.VERSION);

        try {
            String secureParams = DisplayUtils.getSecureParams(activity, paraMap, key);
            paraMap.put("secure_url_paras", secureParams);
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        }

        String sign = DisplayUtils.getSign(paraMap, key);
        paraMap.put("sign", sign);
        HttpRequestFactory requestFactory = new HttpRequestFactory();
        return requestFactory.createRequest(activity, HttpRequestFactory.HttpMethod.POST, ApiUrls.SEND_SMS_CODE_URL, paraMap, null, callback, true, RequestSender.CONNECT_TIMEOUT, RequestSender.READ_TIMEOUT);
    }
}
