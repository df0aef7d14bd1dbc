/*
 * Posts an unsign request for one account number to a fixed endpoint and reads back an error code
 * and message. getParams first refreshes the login session. It then signs the user id, account,
 * app key and access token, and wraps the signed string: a freshly generated key DES-encrypts it
 * into d, and that key is RSA-encrypted into k. The form that is sent holds only k, d and m2.
 * parseContent maps the JSON reply into an UnbindResult.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.RsaUtils;
import com.qihoo.gamecenter.sdk.common.http.BaseTask;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.DesCrypto;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class UnbindZfbdkTask extends BaseTask<UnbindZfbdkTask.UnbindResult>
{
    private static final String TAG = "UnbindZfbdkTask";
    private static final String unsignUrl = "https://mgame.360.cn/zfbpay/unsign.json";
    
    public UnbindZfbdkTask(Context context, BaseTask.ResponseCallback<UnbindZfbdkTask.UnbindResult> callback) {
        super(context, callback, true);
    }
    

    @Override
    protected boolean isEncrypted() {
        return true;
    }

    @Override
    protected Map<String, String> getParams(Context context,
            String... args) {
        // Argument 0 is the account number; an empty one is logged and makes getParams return
        // null.
        String alipay_account = getArg(0, args);
        if (TextUtils.isEmpty(alipay_account)) {
            SdkLog.logWarn("UnbindZfbdkTask", "UnbindZfbdkTask: alipay account is null!");
            return null;
        }
        // The access token put below is read after this refresh.
        LoginSession.refreshSession();
        TreeMap postParams = new TreeMap();
        postParams.put("user_id", CurrentUser.getQid());
        postParams.put("account_no", alipay_account);
        postParams.put("app_key", FileUtils.getAppKey(context));
        postParams.put("access_token", LoginSession.getAccessToken());
        // params is the signed string form of the map; when encryption is on, that string goes out
        // only inside d.
        String params = FileUtils.signParams(postParams, FileUtils.getSignKey(context));
        SdkLog.logDebug(TAG, new Object[] { "params=", params });
        String k;
        String d;
        if (isEncrypted()) {
            // The per-request key is kept in the inherited encoding field as well as being used
            // for DES here.
            String key = FileUtils.generateKey();
            this.encoding = key;
            d = DesCrypto.encryptToBase64(params, key);
            k = RsaUtils.getInstance().encrypt(key);
            // postParams is replaced, so the plain fields are dropped and only k and d are posted,
            // plus m2 below.
            postParams = new TreeMap();
            postParams.put("k", k);
            postParams.put("d", d);
            SdkLog.logDebug(TAG, new Object[] { getPostUrl(), "?k=", k, "&d=", d });
        }
        // m2 is added after the encryption branch, outside the encrypted payload.
        postParams.put("m2", FileUtils.getM2(context));

        return postParams;
    }

    @Override
    protected UnbindZfbdkTask.UnbindResult parseContent(JSONObject json) {
        if (json != null) {
            UnbindZfbdkTask.UnbindResult result = new UnbindZfbdkTask.UnbindResult();
            // error_code defaults to -1 when absent, and message is an empty string when error is
            // missing.
            result.errorCode = json.optInt("error_code", -1);
            result.message = json.optString("error");
            return result;
        }
        return null;
    }

    @Override
    protected String getPostBody(Context context, String... args) {
        return null;
    }

    @Override
    protected String getPostUrl() {
        return unsignUrl;
    }

    /**
     * Filled only by parseContent; as a non-static inner class, each instance is tied to an
     * enclosing task.
     */
    public class UnbindResult
    {
        String message;
        int errorCode;

        public UnbindResult() {
        }

        public int getErrorCode() {
            return this.errorCode;
        }

        public String getMessage() {
            return this.message;
        }
    }
}
