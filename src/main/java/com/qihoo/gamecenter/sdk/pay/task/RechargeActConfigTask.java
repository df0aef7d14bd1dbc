/*
 * Fetches a recharge activity configuration for a user and parses it into advertisement items, a
 * recharge campaign window and tiered rebates. getParams hands off to buildParams, which needs
 * three arguments in order: user id, access token and type. It signs them with the app key and,
 * because isEncrypted always returns true here, replaces them with an RSA-wrapped DES key and a
 * ciphertext. parseContent reads the data block only when error_code is 0. The ad list, the
 * recharge fields and the rebate list are each optional and stay null when absent.
 */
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

public class RechargeActConfigTask
  extends BaseTask<RechargeActConfigTask.RechargeActConfigResult> {
  private static final String CONFIG_URL = "https://mgame.360.cn/act/get_config.json";
  private static final String TAG = "GetRechargeActConfigTask";

  public RechargeActConfigTask(Context context, BaseTask.ResponseCallback<RechargeActConfigResult> callback) {
    super(context, callback, true);
  }

  /**
   * The three arguments are checked in order, and the first empty one stops the build with null.
   */
  private Map<String, String> buildParams(Context context, String... args) {
    String qihooId = getArg(0, args);
    if (TextUtils.isEmpty(qihooId)) {
      SdkLog.logWarn("GetRechargeActConfigTask", "GetRechargeActConfigTask: qihooId is null!");
      return null;
    }
    String accessToken = getArg(1, args);
    if (TextUtils.isEmpty(accessToken)) {
      SdkLog.logWarn("GetRechargeActConfigTask", "GetRechargeActConfigTask: access token is null!");
      return null;
    }
    String type = getArg(2, args);
    if (TextUtils.isEmpty(type)) {
      SdkLog.logWarn("GetRechargeActConfigTask", "GetRechargeActConfigTask: type is null!");
      return null;
    }
    // TreeMap keeps its keys sorted, so the string from signParams does not depend on the put
    // order.
    TreeMap<String, String> params = new TreeMap<String, String>();
    params.put("user_id", qihooId);
    params.put("app_key", FileUtils.getAppKey(context));
    params.put("access_token", accessToken);
    params.put("type", type);
    String signedParams = FileUtils.signParams(params, FileUtils.getSignKey(context));
    // The signed parameters are logged in plain form, before encryption.
    SdkLog.logDebug("GetRechargeActConfigTask", "params=", signedParams);
    // encoding receives the fresh DES key, so the key that encrypts d is the same one RSA-wrapped
    // into k; the plain map is then discarded.
    if (isEncrypted()) {
      encoding = FileUtils.generateKey();
      String encryptedParams = DesCrypto.encryptToBase64(signedParams, encoding);
      String encryptedKey = RsaUtils.getInstance().encrypt(encoding);
      params = new TreeMap<String, String>();
      params.put("k", encryptedKey);
      params.put("d", encryptedParams);
      SdkLog.logDebug("GetRechargeActConfigTask", getPostUrl(), "?k=", encryptedKey, "&d=", encryptedParams);
    }
    return params;
  }

  @Override
  protected Map<String, String> getParams(Context context, String... args) {
    return buildParams(context, args);
  }

  @Override
  protected RechargeActConfigResult parseContent(JSONObject json) {
    if (json != null) {
      SdkLog.logDebug("GetRechargeActConfigTask", "getHttpResp remoteContent=" + json.toString());
      RechargeActConfigResult result = new RechargeActConfigResult();
      // error_code defaults to -1 when missing, so only an explicit 0 leads into the data parsing
      // below.
      int errorCode = json.optInt("error_code", -1);
      result.errorCode = errorCode;
      // This reply carries its message under error_msg.
      result.errorMsg = json.optString("error_msg");
      if (result.isSuccess()) {
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
          JSONArray adsJson = data.optJSONArray("ad");
          if (adsJson != null) {
            // Each AdItem is stored before getJSONObject runs. If an element is not a JSON object,
            // the exception is logged, that slot holds an AdItem with null fields, and all later
            // slots stay null.
            result.ads = new AdItem[adsJson.length()];
            try {
              for (int j = 0; j < adsJson.length(); j++) {
                AdItem adItem = new AdItem();
                result.ads[j] = adItem;
                JSONObject adJson = adsJson.getJSONObject(j);
                result.ads[j].beginTime = adJson.optString("begin_time");
                result.ads[j].endTime = adJson.optString("end_time");
                result.ads[j].pic = adJson.optString("pic");
                result.ads[j].url = adJson.optString("url");
              }
            } catch (Exception e) {
              SdkLog.logError("GetRechargeActConfigTask", e.toString());
            }
          }
          // time is read whenever data exists, even when ad or recharge is missing.
          result.time = data.optString("time");
          JSONObject recharge = data.optJSONObject("recharge");
          if (recharge != null) {
            result.setRechargeId(recharge.optString("id"));
            result.beginTime = recharge.optString("begin_time");
            result.endTime = recharge.optString("end_time");
            result.setEndType(recharge.optString("end_type"));
            result.countdownText = recharge.optString("countdown_text");
            result.rebateType = recharge.optString("rebate_type");
            JSONArray rebatesJson = recharge.optJSONArray("rebates");
            if (rebatesJson != null) {
              // A bad element in rebates is handled like one in ad: the catch ends the loop,
              // leaving the current Rebate unfilled and the remaining entries null.
              result.rebates = new Rebate[rebatesJson.length()];
              try {
                for (int k = 0; k < rebatesJson.length(); k++) {
                  Rebate rebate = new Rebate();
                  result.rebates[k] = rebate;
                  JSONObject rebateJson = rebatesJson.getJSONObject(k);
                  result.rebates[k].beginAmount = rebateJson.optString("begin_amount");
                  String endAmount = rebateJson.optString("end_amount");
                  // a missing or "0" end amount means the tier has no upper bound
                  if ((endAmount == null) || (endAmount.equals("0"))) {
                    // For example, a tier with begin_amount "100" and end_amount "0" is stored as
                    // 100 to "99999".
                    result.rebates[k].endAmount = "99999";
                  } else {
                    result.rebates[k].endAmount = endAmount;
                  }
                  result.rebates[k].rebateNum = rebateJson.optString("rebate_num");
                }
              } catch (Exception e) {
                SdkLog.logError("GetRechargeActConfigTask", e.toString());
              }
            }
          }
        }
      }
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
    return "https://mgame.360.cn/act/get_config.json";
  }

  @Override
  protected boolean isEncrypted() {
    return true;
  }

  /**
   * Fields keep their defaults unless parseContent fills them; errorCode defaults to 0, so an
   * instance built directly reports success.
   */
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

    public void setRechargeId(String rechargeId) {
      this.rechargeId = rechargeId;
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

    public void setEndType(String endType) {
      this.endType = endType;
    }

    /**
     * Returns the same field as getEndType.
     */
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
   * AdItem and Rebate are inner, non-static classes, so each instance needs an enclosing
   * RechargeActConfigTask; parseContent creates them through its own instance, and only the outer
   * class writes their private fields.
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
