package com.qihoo.gamecenter.sdk.login.task.error;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import org.json.JSONObject;

public class ErrorInfo
{
  private static final String TAG = "ErrorInfo";
  public int errno;
  public String errmsg;

  public ErrorInfo()
  {
    this.errno = 0;
    this.errmsg = "";
  }

  public String toJson() {
    String str = "";
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("errno", this.errno);
      jsonObject.put("errmsg", this.errmsg);
      str = jsonObject.toString();
    }
    catch (Exception localException)
    {
      SdkLog.logError("ErrorInfo", "", localException);
    }
    return str;
  }

  public ErrorInfo(int paramInt, String paramString)
  {
    this.errno = paramInt;
    this.errmsg = paramString;
  }
}
