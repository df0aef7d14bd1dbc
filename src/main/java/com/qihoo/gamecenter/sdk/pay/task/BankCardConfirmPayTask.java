/*
 * Sends the confirm step of a bank-card payment and reads back its outcome. getParams takes the
 * user id, access token and pay password from the Intent given at construction, and the order id,
 * SMS code and card password from its three call arguments. It adds the current user's cookies,
 * signs everything, then replaces it all with an RSA-wrapped key and a DES ciphertext.
 * parseContent turns the JSON reply into a BankCardConfirmResult, which callers check for success
 * or for one of two retry codes.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.RsaUtils;
import com.qihoo.gamecenter.sdk.common.http.BaseTask;
import com.qihoo.gamecenter.sdk.common.utils.DesCrypto;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class BankCardConfirmPayTask extends BaseTask<BankCardConfirmPayTask.BankCardConfirmResult> {
  private static final String TAG = "MMBankCardConfirmPayTask";
  private Intent intent;

  public BankCardConfirmPayTask(Context context, Intent intent, BaseTask.ResponseCallback<BankCardConfirmResult> callback) {
    super(context, callback, true);
    this.intent = intent;
  }

  @Override
  protected Map<String, String> getParams(Context context, String... args) {
    // Returning null instead of a map is how each missing input here stops the request; only a
    // short args array throws.
    if (this.intent == null) {
      SdkLog.logWarn(TAG, "Intent is null!");
      return null;
    }
    if ((args == null) || (args.length < 3)) {
      throw new IllegalArgumentException("@ConfirmPayTask: params is null or length illegal!");
    }
    String qihooId = this.intent.getStringExtra("qihoo_user_id");
    if (TextUtils.isEmpty(qihooId)) {
      SdkLog.logWarn(TAG, "Qid is null!");
      return null;
    }
    String accessToken = this.intent.getStringExtra("access_token");
    if (TextUtils.isEmpty(accessToken)) {
      SdkLog.logWarn(TAG, "Access token is null!");
      return null;
    }
    // An empty order id is only logged, and unlike the id and token checks above it does not stop
    // the request; the value still goes into the map.
    String orderId = getArg(0, args);
    if (TextUtils.isEmpty(orderId)) {
      SdkLog.logWarn(TAG, "Order Id is null!");
    }
    String smsCode = getArg(1, args);
    String cardPwd = getArg(2, args);
    // The pay password comes from the Intent, not from args, and is not checked for emptiness; the
    // log call below writes a mask, never the value.
    String payPwd = this.intent.getStringExtra("pay_pwd");
    SdkLog.logWarn(TAG, "confirm pwd: ******");
    // TreeMap keeps its keys sorted, so signParams sees them in alphabetical order whatever the
    // put order below.
    TreeMap<String, String> params = new TreeMap<String, String>();
    String[] cookies = CurrentUser.getCookies();
    if (cookies == null) {
        SdkLog.logWarn(TAG, "Cookies are null!");
        return null;
    }

    // cookies[0] feeds qcookie and cookies[1] feeds tcookie, each with its first two characters
    // dropped; a null or empty entry is sent as an empty string rather than skipped.
    String qCookie = "";
    if (!TextUtils.isEmpty(cookies[0]))
      qCookie = cookies[0].substring(2);
    String tCookie = "";
    if (!TextUtils.isEmpty(cookies[1]))
      tCookie = cookies[1].substring(2);
    params.put("user_id", qihooId);
    params.put("access_token", accessToken);
    params.put("order_id", orderId);
    params.put("app_key", FileUtils.getAppKey(context));
    params.put("yaphonepwd", payPwd);
    params.put("qcookie", qCookie);
    params.put("tcookie", tCookie);
    // The SMS code and card password are optional and are added only when non-empty, so a confirm
    // without them sends neither key.
    if (!TextUtils.isEmpty(smsCode))
      params.put("smscode", smsCode);
    if (!TextUtils.isEmpty(cardPwd))
      params.put("cardpwd", cardPwd);
    // The signed string is DES-encrypted under a fresh key from generateKey, which is also left in
    // the inherited encoding field; the next line RSA-encrypts that same key.
    String encryptedParams = DesCrypto.encryptToBase64(FileUtils.signParams(params, FileUtils.getSignKey(context)), encoding = FileUtils.generateKey());
    String encryptedKey = RsaUtils.getInstance().encrypt(encoding);
    // The map is replaced, so the request carries only k, the wrapped key, and d, the ciphertext,
    // and none of the plain fields.
    params = new TreeMap<String, String>();
    params.put("k", encryptedKey);
    params.put("d", encryptedParams);
    SdkLog.logDebug(TAG, getPostUrl(), "?k=", encryptedKey, "&d=", encryptedParams);
    return params;
  }

  @Override
  protected BankCardConfirmResult parseContent(JSONObject json) {
    if (json != null) {
      BankCardConfirmResult result = new BankCardConfirmResult();
      // A missing error_code defaults to -1, so a reply without it is never treated as success.
      result.errorCode = json.optInt("error_code", -1);
      result.errorMsg = json.optString("error");
      result.orderId = json.optString("order_id");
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
    return "https://mgame.360.cn/bankpay/confirmpay.json";
  }

  /**
   * errorCode starts at -1, so an instance not filled by parseContent reports failure.
   */
  public static class BankCardConfirmResult {
    public static final int CODE_RETRY_LATER = 600116;
    public static final int CODE_RETRY_ALTERNATE = 600122;
    public static final int SUCCESS_CODE = 0;
    private int errorCode = -1;
    private String errorMsg;
    private String orderId;

    public String getOrderId() {
      return this.orderId;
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

    /**
     * The two literals equal CODE_RETRY_LATER and CODE_RETRY_ALTERNATE; any other non-zero code is
     * neither success nor retry.
     */
    public boolean isRetryCode() {
       return (getErrorCode() == 600116) || (getErrorCode() == 600122);
    }
  }
}
