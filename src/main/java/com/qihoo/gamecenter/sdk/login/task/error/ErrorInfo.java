/*
 * Holds an error number and message and serialises them as a JSON object with errno and errmsg
 * keys.
 */
package com.qihoo.gamecenter.sdk.login.task.error;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import org.json.JSONObject;

public class ErrorInfo
{
  private static final String TAG = "ErrorInfo";
  public int errno;
  public String errmsg;

  /**
   * The no-argument form yields errno 0 and an empty message.
   */
  public ErrorInfo()
  {
    this.errno = 0;
    this.errmsg = "";
  }

  public String toJson() {
    String json = "";
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("errno", this.errno);
      jsonObject.put("errmsg", this.errmsg);
      json = jsonObject.toString();
    }
    catch (Exception e)
    {
      SdkLog.logError("ErrorInfo", "", e);
    }
    // An empty string is returned if building the JSON throws.
    return json;
  }

  public ErrorInfo(int errno, String errmsg)
  {
    this.errno = errno;
    this.errmsg = errmsg;
  }
}
