package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.RsaUtils;
import com.qihoo.gamecenter.sdk.common.http.BaseTask;
import com.qihoo.gamecenter.sdk.common.utils.DesCrypto;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the recharge activity config: banner ads and rebate tiers.
 */
public class RechargeActConfigTask
  extends BaseTask<RechargeActConfigTask.RechargeActConfigResult> {
  private static final String CONFIG_URL = "https://mgame.360.cn/act/get_config.json";
  private static final String TAG = "GetRechargeActConfigTask";

  public RechargeActConfigTask(Context paramContext, BaseTask.ResponseCallback<RechargeActConfigResult> paramResponseCallback) {
    super(paramContext, paramResponseCallback, true);
  }

  /**
   * Args are the user id, access token and type. Any empty one makes the params null.
   */
  private Map<String, String> buildParams(Context paramContext, String... paramVarArgs) {
    String str1 = getArg(0, paramVarArgs);
    if (TextUtils.isEmpty(str1)) {
      SdkLog.logWarn("GetRechargeActConfigTask", "GetRechargeActConfigTask: qihooId is null!");
      return null;
    }
    String str2 = getArg(1, paramVarArgs);
    if (TextUtils.isEmpty(str2)) {
      SdkLog.logWarn("GetRechargeActConfigTask", "GetRechargeActConfigTask: access token is null!");
      return null;
    }
    String str3 = getArg(2, paramVarArgs);
    if (TextUtils.isEmpty(str3)) {
      SdkLog.logWarn("GetRechargeActConfigTask", "GetRechargeActConfigTask: type is null!");
      return null;
    }
    TreeMap<String, String> localTreeMap = new TreeMap<String, String>();
    localTreeMap.put("user_id", str1);
    localTreeMap.put("app_key", FileUtils.getAppKey(paramContext));
    localTreeMap.put("access_token", str2);
    localTreeMap.put("type", str3);
    String str4 = FileUtils.signParams(localTreeMap, FileUtils.getSignKey(paramContext));
    SdkLog.logDebug("GetRechargeActConfigTask", "params=", str4);
    // isEncrypted is always true here. Were it false, the plain unsigned map would be posted and
    // the signed string only logged.
    if (isEncrypted()) {
      // The DES key is stored in the inherited encoding field, and k must wrap the same key that
      // encrypted d.
      encoding = FileUtils.generateKey();
      String str6 = DesCrypto.encryptToBase64(str4, encoding);
      String str7 = RsaUtils.getInstance().encrypt(encoding);
      localTreeMap = new TreeMap<String, String>();
      localTreeMap.put("k", str7);
      localTreeMap.put("d", str6);
      SdkLog.logDebug("GetRechargeActConfigTask", getPostUrl(), "?k=", str7, "&d=", str6);
    }
    return localTreeMap;
  }

  @Override
  protected Map<String, String> getParams(Context paramContext, String... paramVarArgs) {
    return buildParams(paramContext, paramVarArgs);
  }

  @Override
  protected RechargeActConfigResult parseContent(JSONObject paramJSONObject) {
    if (paramJSONObject != null) {
      SdkLog.logDebug("GetRechargeActConfigTask", "getHttpResp remoteContent=" + paramJSONObject.toString());
      RechargeActConfigResult localRechargeActConfigResult = new RechargeActConfigResult();
      int i = paramJSONObject.optInt("error_code", -1);
      localRechargeActConfigResult.errorCode = i;
      localRechargeActConfigResult.errorMsg = paramJSONObject.optString("error_msg");
      // Data is parsed only on success. A failed call still returns a result carrying just the
      // code and message; null comes back only for a null body.
      if (localRechargeActConfigResult.isSuccess()) {
        JSONObject localJSONObject1 = paramJSONObject.optJSONObject("data");
        if (localJSONObject1 != null) {
          JSONArray localJSONArray1 = localJSONObject1.optJSONArray("ad");
          if (localJSONArray1 != null) {
            // A non-object entry makes getJSONObject throw, which ends the loop, so later slots
            // stay null. Callers must skip null entries.
            localRechargeActConfigResult.ads = new AdItem[localJSONArray1.length()];
            try {
              for (int j = 0; j < localJSONArray1.length(); j++) {
                AdItem localAdItem = new AdItem();
                // AdItem and Rebate are inner classes, so they can only be built with an enclosing
                // task instance.
                localRechargeActConfigResult.ads[j] = localAdItem;
                JSONObject localJSONObject2 = localJSONArray1.getJSONObject(j);
                localRechargeActConfigResult.ads[j].beginTime = localJSONObject2.optString("begin_time");
                localRechargeActConfigResult.ads[j].endTime = localJSONObject2.optString("end_time");
                localRechargeActConfigResult.ads[j].pic = localJSONObject2.optString("pic");
                localRechargeActConfigResult.ads[j].url = localJSONObject2.optString("url");
              }
            } catch (Exception localException2) {
              SdkLog.logError("GetRechargeActConfigTask", localException2.toString());
            }
          }
          // time is read even when the ad array is absent.
          localRechargeActConfigResult.time = localJSONObject1.optString("time");
          JSONObject localJSONObject3 = localJSONObject1.optJSONObject("recharge");
          if (localJSONObject3 != null) {
            localRechargeActConfigResult.setRechargeId(localJSONObject3.optString("id"));
            localRechargeActConfigResult.beginTime = localJSONObject3.optString("begin_time");
            localRechargeActConfigResult.endTime = localJSONObject3.optString("end_time");
            localRechargeActConfigResult.setEndType(localJSONObject3.optString("end_type"));
            localRechargeActConfigResult.countdownText = localJSONObject3.optString("countdown_text");
            localRechargeActConfigResult.rebateType = localJSONObject3.optString("rebate_type");
            // ads and rebates stay null, not empty, when their arrays are missing.
            JSONArray localJSONArray2 = localJSONObject3.optJSONArray("rebates");
            if (localJSONArray2 != null) {
              localRechargeActConfigResult.rebates = new Rebate[localJSONArray2.length()];
              try {
                for (int k = 0; k < localJSONArray2.length(); k++) {
                  Rebate localRebate = new Rebate();
                  localRechargeActConfigResult.rebates[k] = localRebate;
                  JSONObject localJSONObject4 = localJSONArray2.getJSONObject(k);
                  localRechargeActConfigResult.rebates[k].beginAmount = localJSONObject4.optString("begin_amount");
                  String str = localJSONObject4.optString("end_amount");
                  // a missing or "0" end amount means the tier has no upper bound
                  if ((str == null) || (str.equals("0"))) {
                    localRechargeActConfigResult.rebates[k].endAmount = "99999";
                  } else {
                    localRechargeActConfigResult.rebates[k].endAmount = str;
                  }
                  localRechargeActConfigResult.rebates[k].rebateNum = localJSONObject4.optString("rebate_num");
                }
              } catch (Exception localException1) {
                SdkLog.logError("GetRechargeActConfigTask", localException1.toString());
              }
            }
          }
        }
      }
      return localRechargeActConfigResult;
    }
    return null;
  }

  @Override
  protected String getPostBody(Context paramContext, String... paramVarArgs) {
    return null;
  }

  @Override
  protected String getPostUrl() {
    return "https://mgame.360.cn/act/get_config.json";
  }

  @Override
  protected boolean isEncrypted() {
    return true;
  }

  public static class RechargeActConfigResult {
    private int errorCode;
    private String errorMsg;
    private RechargeActConfigTask.AdItem[] ads;
    private String rechargeId;
    private String rebateType;
    private String beginTime;
    private String endTime;
    private String endType;
    private String countdownText;
    private RechargeActConfigTask.Rebate[] rebates;
    private String time;

    public int getErrorCode() {
      return this.errorCode;
    }

    public String getErrorMsg() {
      return this.errorMsg;
    }

    public RechargeActConfigTask.AdItem[] getAds() {
      return this.ads;
    }

    public void setRechargeId(String paramString) {
      this.rechargeId = paramString;
    }

    public String getRechargeId() {
      return this.rechargeId;
    }

    public String getBeginTime() {
      return this.beginTime;
    }

    public String getCountdownText() {
      return this.countdownText;
    }

    public String getEndTime() {
      return this.endTime;
    }

    public void setEndType(String paramString) {
      this.endType = paramString;
    }

    public String getEndTypeValue() {
      return this.endType;
    }

    public RechargeActConfigTask.Rebate[] getRebates() {
      return this.rebates;
    }

    public String getRebateType() {
      return this.rebateType;
    }

    public String getEndType() {
      return this.endType;
    }

    public boolean isSuccess() {
      return this.errorCode == 0;
    }

    public String getTime() {
      return this.time;
    }
  }

  /**
   * Fields are set only by parseContent; there are no setters.
   */
  public class AdItem {
    private String pic;
    private String url;
    private String beginTime;
    private String endTime;

    public String getBeginTime() {
      return this.beginTime;
    }

    public String getEndTime() {
      return this.endTime;
    }

    public String getPic() {
      return this.pic;
    }

    public String getUrl() {
      return this.url;
    }
  }

  /**
   * Rebate amounts stay strings, and an open upper bound is stored as the string "99999".
   */
  public class Rebate {
    private String beginAmount;
    private String endAmount;
    private String rebateNum;

    public String getBeginAmount() {
      return this.beginAmount;
    }

    public String getEndAmount() {
      return this.endAmount;
    }

    public String getRebateNum() {
      return this.rebateNum;
    }
  }
}
