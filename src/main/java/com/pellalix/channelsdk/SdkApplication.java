/*
 * Application subclass that hands itself to Matrix.initInApplication right after the platform's
 * own onCreate.
 */
package com.pellalix.channelsdk;

import android.app.Application;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

public class SdkApplication
  extends Application
{
  public void onCreate()
  {
    super.onCreate();
    Matrix.initInApplication(this);
  }
}
