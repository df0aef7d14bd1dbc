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

/**
 * Posts an unsign request for the given account, signed and, when isEncrypted() is true, wrapped
 * in encryption.
 */
public class UnbindZfbdkTask extends BaseTask<UnbindZfbdkTask.UnbindResult>
{
    private static final String TAG = "UnbindZfbdkTask";
    private static final String unsignUrl = "https://mgame.360.cn/zfbpay/unsign.json";
    
    public UnbindZfbdkTask(Context context, BaseTask.ResponseCallback<UnbindZfbdkTask.UnbindResult> paramResponseCallback) {
        super(context, paramResponseCallback, true);
    }
    

    @Override
    protected boolean isEncrypted() {
        return true;
    }

    @Override
    protected Map<String, String> getParams(Context paramContext,
            String... paramArrayOfString) {
        // An empty account yields null params.
        String alipay_account = getArg(0, paramArrayOfString);
        if (TextUtils.isEmpty(alipay_account)) {
            SdkLog.logWarn("UnbindZfbdkTask", "UnbindZfbdkTask: alipay account is null!");
            return null;
        }
        // The session is refreshed first so that the access token read below is taken after the
        // refresh.
        LoginSession.refreshSession();
        TreeMap localTreeMap = new TreeMap();
        localTreeMap.put("user_id", CurrentUser.getQid());
        localTreeMap.put("account_no", alipay_account);
        localTreeMap.put("app_key", FileUtils.getAppKey(paramContext));
        localTreeMap.put("access_token", LoginSession.getAccessToken());
        String params = FileUtils.signParams(localTreeMap, FileUtils.getSignKey(paramContext));
        SdkLog.logDebug(TAG, new Object[] { "params=", params });
        String k;
        String d;
        // The signed query string is DES-encrypted with a fresh key, and that key is
        // RSA-encrypted. Only k and d replace the plain fields. The key is also kept in encoding
        // for the base class.
        if (isEncrypted()) {
            String key = FileUtils.generateKey();
            this.encoding = key;
            d = DesCrypto.encryptToBase64(params, key);
            k = RsaUtils.getInstance().encrypt(key);
            localTreeMap = new TreeMap();
            localTreeMap.put("k", k);
            localTreeMap.put("d", d);
            SdkLog.logDebug(TAG, new Object[] { getPostUrl(), "?k=", k, "&d=", d });
        }
        // m2 is added after that swap, so it is sent unencrypted in both cases.
        localTreeMap.put("m2", FileUtils.getM2(paramContext));

        return localTreeMap;
    }

    @Override
    protected UnbindZfbdkTask.UnbindResult parseContent(JSONObject paramJSONObject) {
        if (paramJSONObject != null) {
            UnbindZfbdkTask.UnbindResult localUnbindResult = new UnbindZfbdkTask.UnbindResult();
            // error_code defaults to -1 when absent.
            localUnbindResult.errorCode = paramJSONObject.optInt("error_code", -1);
            localUnbindResult.message = paramJSONObject.optString("error");
            return localUnbindResult;
        }
        return null;
    }

    @Override
    protected String getPostBody(Context paramContext, String... paramArrayOfString) {
        return null;
    }

    @Override
    protected String getPostUrl() {
        return unsignUrl;
    }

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
