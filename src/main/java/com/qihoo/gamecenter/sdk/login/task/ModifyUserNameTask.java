/*
 * Sends a username change to the passport service: the task builds a signed URL for the
 * UserIntf.modifyUserName method with the chosen name, attaches the session cookies and returns
 * the raw response text.
 */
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

  public ModifyUserNameTask(Context context, Intent intent)
  {
    super(context, intent);
    this.requester = new HttpExecutor(context);
  }

  @Override
  protected String doInBackground(String... args)
  {
    HashMap<String, String> params = new HashMap<>();
    params.put("username", this.userName);
    params.put("method", "UserIntf.modifyUserName");
    String url = PassportUrlBuilder.buildSignedUrl(params, FileUtils.getFrom(this.context));
    // Cookies are read at execution time, so the request uses the session as it is when the task
    // runs.
    this.requester.setCookies(LoginSession.getCookies());
    return this.requester.getText(url);
  }


  public String getUserName()
  {
    return this.userName;
  }

  /**
   * Must be called before the task executes, since doInBackground reads the name on the background
   * thread.
   */
  public void setUserName(String userName)
  {
    this.userName = userName;
  }

  public HttpExecutor getRequester()
  {
    return this.requester;
  }
}
