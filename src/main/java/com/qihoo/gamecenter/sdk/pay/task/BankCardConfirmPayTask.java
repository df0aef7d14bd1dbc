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

  public BankCardConfirmPayTask(Context context, Intent intent, BaseTask.ResponseCallback<BankCardConfirmResult> paramResponseCallback) {
    super(context, paramResponseCallback, true);
    this.intent = intent;
  }

  @Override
  protected Map<String, String> getParams(Context paramContext, String... paramVarArgs) {
    if (this.intent == null) {
      SdkLog.logWarn(TAG, "Intent is null!");
      return null;
    }
    if ((paramVarArgs == null) || (paramVarArgs.length < 3)) {
      throw new IllegalArgumentException("@ConfirmPayTask: params is null or length illegal!");
    }
    String str1 = this.intent.getStringExtra("qihoo_user_id");
    if (TextUtils.isEmpty(str1)) {
      SdkLog.logWarn(TAG, "Qid is null!");
      return null;
    }
    String str2 = this.intent.getStringExtra("access_token");
    if (TextUtils.isEmpty(str2)) {
      SdkLog.logWarn(TAG, "Access token is null!");
      return null;
    }
    String str3 = getArg(0, paramVarArgs);
    if (TextUtils.isEmpty(str3)) {
      SdkLog.logWarn(TAG, "Order Id is null!");
    }
    String str4 = getArg(1, paramVarArgs);
    String str5 = getArg(2, paramVarArgs);
    String str6 = this.intent.getStringExtra("pay_pwd");
    SdkLog.logWarn(TAG, "confirm pwd: ******");
    TreeMap<String, String> localTreeMap = new TreeMap<String, String>();
    String[] arrayOfString = CurrentUser.getCookies();
    if (arrayOfString == null) {
        SdkLog.logWarn(TAG, "Cookies are null!");
        return null;
    }

    String str7 = "";
    if (!TextUtils.isEmpty(arrayOfString[0]))
      str7 = arrayOfString[0].substring(2);
    String str8 = "";
    if (!TextUtils.isEmpty(arrayOfString[1]))
      str8 = arrayOfString[1].substring(2);
    localTreeMap.put("user_id", str1);
    localTreeMap.put("access_token", str2);
    localTreeMap.put("order_id", str3);
    localTreeMap.put("app_key", FileUtils.getAppKey(paramContext));
    localTreeMap.put("yaphonepwd", str6);
    localTreeMap.put("qcookie", str7);
    localTreeMap.put("tcookie", str8);
    if (!TextUtils.isEmpty(str4))
      localTreeMap.put("smscode", str4);
    if (!TextUtils.isEmpty(str5))
      localTreeMap.put("cardpwd", str5);
    String str10 = DesCrypto.encryptToBase64(FileUtils.signParams(localTreeMap, FileUtils.getSignKey(paramContext)), encoding = FileUtils.generateKey());
    String str11 = RsaUtils.getInstance().encrypt(encoding);
    localTreeMap = new TreeMap<String, String>();
    localTreeMap.put("k", str11);
    localTreeMap.put("d", str10);
    SdkLog.logDebug(TAG, getPostUrl(), "?k=", str11, "&d=", str10);
    return localTreeMap;
  }

  @Override
  protected BankCardConfirmResult parseContent(JSONObject paramJSONObject) {
    if (paramJSONObject != null) {
      BankCardConfirmResult localBankCardConfirmResult = new BankCardConfirmResult();
      localBankCardConfirmResult.errorCode = paramJSONObject.optInt("error_code", -1);
      localBankCardConfirmResult.errorMsg = paramJSONObject.optString("error");
      localBankCardConfirmResult.orderId = paramJSONObject.optString("order_id");
      return localBankCardConfirmResult;
    }
    return null;
  }

  @Override
  protected String getPostBody(Context paramContext, String... paramVarArgs) {
    return null;
  }

  @Override
  protected String getPostUrl() {
    return "https://mgame.360.cn/bankpay/confirmpay.json";
  }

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

    public boolean isRetryCode() {
       return (getErrorCode() == 600116) || (getErrorCode() == 600122);
    }
  }
}
