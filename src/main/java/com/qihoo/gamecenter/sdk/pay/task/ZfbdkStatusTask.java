/*
 * Queries the server for a user's sign status and records whether an account id came back.
 * getParams delegates to buildParams, which signs the user id, app key, access token and a return
 * URL built from the package name. Because isEncrypted returns true, those values are then
 * replaced by an RSA-wrapped DES key ("k") and the encrypted payload ("d"), with "m2" added
 * unencrypted. The base task posts to getPostUrl and hands the JSON reply to parseContent. On
 * success, if sign_data is present, parseContent builds a ZfbdkStatusResult and stores "true" or
 * "false" in the PREFS_NAME preferences under the prefix plus the current user id.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.RsaUtils;
import com.qihoo.gamecenter.sdk.common.http.BaseTask;
import com.qihoo.gamecenter.sdk.common.utils.DesCrypto;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class ZfbdkStatusTask extends BaseTask<ZfbdkStatusTask.ZfbdkStatusResult> {
  private static final String CONFIG_URL = "https://mgame.360.cn/zfbpay/query_sign_status.json";
  private static final String TAG = "GetZfbdkStatusTask";
  public static final String PREFS_NAME = "com.qihoo.sdk.setdefault";
  public static final String ZFBDK_KEY_PREFIX = "zfbdk";
  /**
   * Kept so that parseContent can write preferences once the reply arrives.
   */
  private Context context;

  public ZfbdkStatusTask(Context paramContext, BaseTask.ResponseCallback<ZfbdkStatusResult> paramResponseCallback) {
    super(paramContext, paramResponseCallback, true);
    this.context = paramContext;
  }

  private Map<String, String> buildParams(Context paramContext, String... paramVarArgs) {
    // Argument 0 is the user id; if it is empty, no parameters are built and null is returned.
    String str1 = getArg(0, paramVarArgs);
    if (TextUtils.isEmpty(str1)) {
      SdkLog.logWarn("GetZfbdkStatusTask", "GetZfbdkStatusTask: qihooId is null!");
      return null;
    }
    // The session is refreshed before the access token is read into the map.
    LoginSession.refresh();
    TreeMap localTreeMap = new TreeMap();
    localTreeMap.put("user_id", str1);
    localTreeMap.put("app_key", FileUtils.getAppKey(paramContext));
    localTreeMap.put("access_token", LoginSession.getAccessToken());
    // return_url joins a fixed scheme with this app's package name.
    localTreeMap.put("return_url", "qihooonlinepay://" + paramContext.getPackageName());
    String str2 = FileUtils.signParams(localTreeMap, FileUtils.getSignKey(paramContext));
    SdkLog.logDebug("GetZfbdkStatusTask", "params=", str2);
    // isEncrypted is overridden to return true, so this branch always runs and the signed map is
    // replaced by one holding only "k" and "d".
    if (isEncrypted()) {
      // The DES key is stored in the inherited encoding field, so it stays on the task after this
      // call.
      encoding = FileUtils.generateKey();
      String str4 = DesCrypto.encryptToBase64(str2, encoding);
      String str5 = RsaUtils.getInstance().encrypt(encoding);
      localTreeMap = new TreeMap();
      localTreeMap.put("k", str5);
      localTreeMap.put("d", str4);
      SdkLog.logDebug("GetZfbdkStatusTask", getPostUrl(), "?k=", str5, "&d=", str4);
    }
    // "m2" is added after the swap, so it travels outside the encrypted payload and is not part of
    // the signature.
    localTreeMap.put("m2", FileUtils.getM2(paramContext));
    return localTreeMap;
  }

  @Override
  protected Map<String, String> getParams(Context paramContext, String... paramVarArgs) {
    return buildParams(paramContext, paramVarArgs);
  }

  /**
   * Nothing is written when the value is empty or the context is null; mode 0 is private, and
   * commit writes synchronously with its boolean result ignored.
   */
  public static final void putPreference(Context paramContext, String paramString1, String paramString2, String paramString3) {
    if ((!TextUtils.isEmpty(paramString3)) && (paramContext != null))
      paramContext.getSharedPreferences(paramString1, 0).edit().putString(paramString2, paramString3).commit();
  }

  @Override
  protected ZfbdkStatusResult parseContent(JSONObject paramJSONObject) {
    if (paramJSONObject != null) {
      SdkLog.logDebug("GetZfbdkStatusTask", "getHttpResp remoteContent=" + paramJSONObject.toString());
      ZfbdkStatusResult localZfbdkStatusResult = new ZfbdkStatusResult();
      // A missing error_code defaults to -1, which isSuccess treats as failure.
      localZfbdkStatusResult.errorCode = paramJSONObject.optInt("error_code", -1);
      localZfbdkStatusResult.errorMsg = paramJSONObject.optString("error");
      // A non-success reply and a null JSON object both make parseContent return null, so the
      // parsed error code and message are not passed on.
      if (localZfbdkStatusResult.isSuccess()) {
        JSONObject localJSONObject = paramJSONObject.optJSONObject("sign_data");
        // Without sign_data, a successful result is still returned, but its sign fields stay null
        // and no preference is written.
        if (localJSONObject != null) {
          SdkLog.logDebug("GetZfbdkStatusTask", "getHttpResp data=" + localJSONObject.toString());
          localZfbdkStatusResult.signUrl = localJSONObject.optString("sign_url");
          localZfbdkStatusResult.token = localJSONObject.optString("token");
          localZfbdkStatusResult.accountId = localJSONObject.optString("account_id");
          // An empty account_id records "false" and any other value records "true", keyed by
          // LoginSession's current user id rather than the id sent in the request.
          if (TextUtils.isEmpty(localZfbdkStatusResult.accountId)) {
            putPreference(this.context, "com.qihoo.sdk.setdefault", "zfbdk" + LoginSession.getUserId(), "false");
          }
          else {
            putPreference(this.context, "com.qihoo.sdk.setdefault", "zfbdk" + LoginSession.getUserId(), "true");
          }
        }
        return localZfbdkStatusResult;
      }
    }
    return null;
  }

  @Override
  protected String getPostBody(Context paramContext, String... paramVarArgs) {
    return null;
  }

  @Override
  protected String getPostUrl() {
    // Returns the same address as CONFIG_URL.
    return "https://mgame.360.cn/zfbpay/query_sign_status.json";
  }

  @Override
  protected boolean isEncrypted() {
   return true;
  }

  /**
   * Holds the parsed reply; errorCode starts at -1, so a result whose fields were never filled in
   * never counts as successful.
   */
  public static class ZfbdkStatusResult {
    public static final int SUCCESS_CODE = 0;
    private int errorCode = -1;
    private String errorMsg;
    private String signUrl;
    private String token;
    private String accountId;

    public String getToken() {
      return this.token;
    }

    public String getSignUrl() {
      return this.signUrl;
    }

    public String getErrorMsg() {
      return this.errorMsg;
    }

    public int getErrorCode() {
      return this.errorCode;
    }

    public boolean isSuccess() {
      return this.errorCode == 0;
    }

    public String getAccountId() {
      return this.accountId;
    }

    /** Signed: the agreement has an Alipay account (as the zfbdk&lt;uid&gt; preference records). */
    public boolean isSigned() {
      return !TextUtils.isEmpty(this.accountId);
    }
  }
}
