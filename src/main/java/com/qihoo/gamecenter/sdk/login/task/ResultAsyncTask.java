/*
 * Base AsyncTask that hands its result, with the stored context, to a ResultListener2 on the main
 * thread; subclasses supply doInBackground, which returns null here.
 */
package com.qihoo.gamecenter.sdk.login.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

public class ResultAsyncTask extends AsyncTask<String, Void, String>
{
  protected Context context;
  protected Intent intent;
  protected ResultListener2 listener;

  public ResultAsyncTask(Context context, Intent intent)
  {
    this.context = context;
    this.intent = intent;
  }

  public void start(ResultListener2 listener, String... params)
  {
    // A null listener keeps any earlier one; AsyncTask allows execute only once per instance.
    if (listener != null)
      this.listener = listener;
    execute(params);
  }

  @Override
  protected String doInBackground(String... params)
  {
    return null;
  }

  @Override
  protected void onPostExecute(String result)
  {
    super.onPostExecute(result);
    if (this.listener != null)
      this.listener.onResult(result, this.context);
  }
}
