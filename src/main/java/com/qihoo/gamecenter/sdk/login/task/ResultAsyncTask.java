package com.qihoo.gamecenter.sdk.login.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

public class ResultAsyncTask extends AsyncTask<String, Void, String>
{
  protected Context context;
  protected Intent intent;
  protected ResultListener2 listener;

  public ResultAsyncTask(Context paramContext, Intent paramIntent)
  {
    this.context = paramContext;
    this.intent = paramIntent;
  }

  public void start(ResultListener2 paramResultListener, String... paramArrayOfString)
  {
    if (paramResultListener != null)
      this.listener = paramResultListener;
    execute(paramArrayOfString);
  }

  @Override
  protected String doInBackground(String... paramArrayOfString)
  {
    return null;
  }

  @Override
  protected void onPostExecute(String paramString)
  {
    super.onPostExecute(paramString);
    if (this.listener != null)
      this.listener.onResult(paramString, this.context);
  }
}
