package com.qihoo.gamecenter.sdk.login.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.account.PassportUrlBuilder;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;

import java.util.HashMap;

public class ModifyUserNameTask extends NetworkTask
{
  private String userName;
  private HttpExecutor requester;

  public ModifyUserNameTask(Context paramContext, Intent paramIntent)
  {
    super(paramContext, paramIntent);
    this.requester = new HttpExecutor(paramContext);
  }

  @Override
  protected String doInBackground(String... paramArrayOfString)
  {
    HashMap<String, String> localHashMap = new HashMap<>();
    localHashMap.put("username", this.userName);
    localHashMap.put("method", "UserIntf.modifyUserName");
    String str = PassportUrlBuilder.buildSignedUrl(localHashMap, FileUtils.getFrom(this.context));
    this.requester.setCookies(LoginSession.getCookies());
    return this.requester.getText(str);
  }


  public String getUserName()
  {
    return this.userName;
  }

  public void setUserName(String paramString)
  {
    this.userName = paramString;
  }

  public HttpExecutor getRequester()
  {
    return this.requester;
  }
}
