/*
 * Confirms phone binding by outgoing SMS. start3 stores the context, intent and callback, then a
 * background thread takes a random code from BindUtils, texts it to SMS_NUMBER, and polls a check
 * URL built from the same code. Polling stops when the server reports an outcome or
 * QUERY_TIMEOUT_MS passes. The outcome is a single JSON string under the "result" key, and it is
 * delivered to the callback through handler. Because handler is created with the object, the task
 * must be constructed on a thread that has a Looper.
 */
package com.qihoo.gamecenter.sdk.login.bindphone;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.PassportUrlBuilder;
import com.qihoo.gamecenter.sdk.common.http.OkHttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.bindphone.util.BindUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上行短信绑定逻辑
 *
 */
public class UpLineSmsBindTask {

    private static final String TAG = "UpLineSmsBindPhoneNumber";

    /**
     * The only server errno that keeps polling going. Any other errno ends the loop and is
     * reported as the result.
     */
    private static final int SUCCESS_ERRNO = 1020302;

    public static final String SMS_NUMBER = "10690000000";

    Context context;

    BindResultCallback callback;

    Intent intent;

    Handler handler = new Handler();

    /**
     * 发送上行短信
     *
     * @param content 短信内容
     * @return 是否发送成功
     */
    private boolean sendSms(String content) {
        // True means sendTextMessage returned without throwing. No sent or delivery intents are
        // passed, so delivery itself is not confirmed.
        boolean result = false;
        try {
            // 默认通道发送
            SmsManager manager = SmsManager.getDefault();
            manager.sendTextMessage(SMS_NUMBER, null, content, null, null);
            SdkLog.logDebug(TAG, "SMS: " + content);
            result = true;
        } catch (Exception e) {
            SdkLog.logError(TAG, "sendsms error!", e);
        }
        return result;
    }
    /**
     * 验证绑定结果
     */
    public void start3(Context context, Intent intent, BindResultCallback callback) {
        this.context = context;
        this.intent = intent;
        this.callback = callback;
        new Thread() {
            @Override
            public void run() {
                final Map<String, String> result = runBindCheck();
                SdkLog.logDebug(TAG, "result: ", result.toString());
                // Posting with zero delay moves the callback onto the handler's thread. The
                // callback field is read at run time, not when posted.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BindResultCallback currentCallback = UpLineSmsBindTask.this.callback;
                        if (currentCallback != null) {
                            currentCallback.onResult(result);
                        }
                    }
                }, 0L);
            }
        }.start();

    }

    private Map<String, String> runBindCheck() {
        Map<String, String> result = new HashMap<String, String>();
        // This one code is sent in the SMS, used as randCode in the check URL, and echoed as
        // "randcode" in the result JSON.
        String randCode = BindUtils.getSecretKey(context);

        boolean sendResult = sendSms(buildSmsText(randCode));
        if (!sendResult) {
            result.put("result", buildResultJson(randCode, BindUtils.ERRNO_SMS_SEND_FAILED));
            return result;
        }

        long start = System.currentTimeMillis();
        long now = start;
        String serverUrl = BindUtils.buildCheckSmsUrl(context, randCode);
        SdkLog.logDebug(TAG, "check url: " + serverUrl);
        // Example: with a 30000 ms timeout and a 5000 ms interval, and instant requests, queries
        // go out at about 0, 5, 10, 15, 20 and 25 s. That makes six attempts before now reaches 30
        // s and the loop exits.
        while (now - start < BindUtils.QUERY_TIMEOUT_MS) {
            String server_ret = OkHttpServerAgentWrap.request(context, serverUrl, null);
            SdkLog.logDebug(TAG, "server_ret: " + server_ret);

            if (checkServerResult(randCode, server_ret, result)) {
                break;
            }

            try {
                Thread.sleep(BindUtils.QUERY_INTERVAL_MS);
            } catch (InterruptedException e) {
                SdkLog.logError(TAG, "send sms query error!", e);
            }
            now = System.currentTimeMillis();
        }

        // A break happens before now is refreshed, so now - start is still under the timeout in
        // that case. This entry is therefore written only when the time actually ran out.
        if (now - start >= BindUtils.QUERY_TIMEOUT_MS) {
            result.put("result", buildResultJson(randCode, BindUtils.ERRNO_SERVER_TIMEOUT));
        }
        return result;
    }

    private String buildSmsText(String randCode) {
        String smsTemplate = "%s##%s##%s";
        // Builds "BDSJ##<code>##<from param>", using the same op value that buildCheckSmsUrl sends
        // to the server.
        String smsText = String.format(smsTemplate, "BDSJ", randCode, PassportUrlBuilder.getFromParam(FileUtils.getFrom(context)));
        try {
            // 按 UTF-8 取字节后再以 GB2312 解码
            smsText = new String(smsText.getBytes("UTF-8"), "GB2312");
            SdkLog.logDebug(TAG, "转码 -> UTF-8 -> GB2312");
        } catch (UnsupportedEncodingException e) {
            // On failure, the untranscoded text is sent as is.
            SdkLog.logError(TAG, "get format sms text error!", e);
        }
        SdkLog.logDebug(TAG, "upline sms bind = " + smsText);
        return smsText;
    }

    /**
     * "isBindSuccess" is "yes" only for errno 0 (RESULT_SUCCESS). "mobile" is always empty here.
     * Returns null if building the JSON throws.
     */
    private String buildResultJson(String randCode, int errno) {
        String result = null;
        try {
            JSONObject dataJson = new JSONObject();
            if (errno == BindUtils.RESULT_SUCCESS) {
                dataJson.put("isBindSuccess", "yes");
            } else {
                dataJson.put("isBindSuccess", "no");
            }

            dataJson.put("mobile", "");
            dataJson.put("randcode", randCode);
            dataJson.put("errno", errno);
            result = dataJson.toString();
        } catch (JSONException e) {
            SdkLog.logError(TAG, "get sms bind res error!", e);
        }
        return result;
    }

    /**
     * @return true:绑定成功/超时/请求失败,  false:未绑定
     */
    private boolean checkServerResult(String randCode, String server_ret, Map<String, String> result) {
        // An empty response counts as a timeout and stops polling. Unparseable JSON returns false,
        // so polling continues. A missing errno becomes -1, which differs from SUCCESS_ERRNO, so
        // polling stops with -1 as the result.
        boolean checkSuc = false;
        if (TextUtils.isEmpty(server_ret)) {
            result.put("result", buildResultJson(randCode, BindUtils.ERRNO_SERVER_TIMEOUT));
            checkSuc = true;
        } else {
            try {
                JSONObject serverJson = new JSONObject(server_ret);
                int errno = serverJson.optInt("errno", -1);
                if (errno != SUCCESS_ERRNO) {
                    result.put("result", buildResultJson(randCode, errno));
                    checkSuc = true;
                }
            } catch (JSONException e) {
                SdkLog.logError(TAG, "parse sever ret error!", e);
            }
        }
        return checkSuc;
    }
}
