package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static wrappers over one shared PrefsHelper and over named SharedPreferences files. The *InFile
 * methods take the file name as their last argument.
 */
public class PreferenceUtils
{
  /**
   * This is created lazily on the first call and then reused for every later Context. The lazy
   * setup is not synchronized.
   */
  private static PrefsHelper prefsHelper;

  private static PrefsHelper getStore(Context paramContext)
  {
    if (prefsHelper == null)
      prefsHelper = PrefsHelper.getDefault(paramContext.getApplicationContext());
    return prefsHelper;
  }

  public static void putString(Context paramContext, String paramString1, String paramString2) {
    getStore(paramContext).putString(paramString1, paramString2);
  }

  private static SharedPreferences getPrefs(Context paramContext, String paramString)
  {
    // Mode 0 is Context.MODE_PRIVATE.
    return paramContext.getSharedPreferences(paramString, 0);
  }

  /**
   * Defaults: 0.0F here, 0 for getInt2, 0L for getLong2, null for getString2 and false for
   * getBoolean.
   */
  public static float getFloat(Context paramContext, String paramString) { return getFloat(paramContext, paramString, 0.0F); }

  public static int getInt2(Context paramContext, String paramString)
  {
    return getInt3(paramContext, paramString, 0);
  }

  public static long getLong2(Context paramContext, String paramString) { return getLong3(paramContext, paramString, 0L); } 
  public static String getString2(Context paramContext, String paramString) {
    return getString3(paramContext, paramString, null);
  }
  public static void remove(Context paramContext, String paramString) {
    getStore(paramContext).removeKey(paramString);
  }

  public static void putInt(Context paramContext, String paramString, int paramInt) {
    getStore(paramContext).putInt(paramString, paramInt);
  }

  public static void removeKey(Context paramContext, String paramString1, String paramString2)
  {
    SharedPreferences.Editor localEditor = getPrefs(paramContext, paramString2).edit();
    localEditor.remove(paramString1);
    // apply() writes to disk asynchronously. A read straight afterwards through the same
    // SharedPreferences instance still sees the change in memory.
    localEditor.apply();
  }

  public static void putBoolean(Context paramContext, String paramString, boolean paramBoolean) {
    getStore(paramContext).putBoolean(paramString, paramBoolean);
  }

  public static void putFloat(Context paramContext, String paramString, float paramFloat) {
    getStore(paramContext).putFloat(paramString, paramFloat);
  }

  public static void putLong(Context paramContext, String paramString, long paramLong) {
    getStore(paramContext).putLong(paramString, paramLong);
  }

  public static String getString3(Context paramContext, String paramString1, String paramString2) {
    return getStore(paramContext).getString(paramString1, paramString2);
  }

  public static boolean getBoolean(Context paramContext, String paramString) {
    return getBoolean(paramContext, paramString, false);
  }

  public static int getInt3(Context paramContext, String paramString, int paramInt) {
    return getStore(paramContext).getInt(paramString, paramInt);
  }

  /**
   * Argument order is key, value, file name. The value type decides whether the file name comes
   * third or fourth, so check the order when calling these methods.
   */
  public static void putStringInFile(Context paramContext, String paramString1, String paramString2, String paramString3)
  {
    SharedPreferences localSharedPreferences = getPrefs(paramContext, paramString3);
    SharedPreferences.Editor localEditor = localSharedPreferences.edit();
    localEditor.putString(paramString1, paramString2);
    localEditor.apply();
  }

  public static boolean getBoolean(Context paramContext, String paramString, boolean paramBoolean) {
    return getStore(paramContext).getBoolean(paramString, paramBoolean);
  }

  public static float getFloat(Context paramContext, String paramString, float paramFloat) {
    return getStore(paramContext).getFloat(paramString, paramFloat);
  }

  public static long getLong3(Context paramContext, String paramString, long paramLong) {
    return getStore(paramContext).getLong(paramString, paramLong);
  }

  public static void putLongInFile(Context paramContext, String paramString1, long paramLong, String paramString2)
  {
    SharedPreferences localSharedPreferences = getPrefs(paramContext, paramString2);
    SharedPreferences.Editor localEditor = localSharedPreferences.edit();
    localEditor.putLong(paramString1, paramLong);
    localEditor.apply();
  }

  public static String getStringInFile(Context paramContext, String paramString1, String paramString2, String paramString3)
  {
    SharedPreferences localSharedPreferences = getPrefs(paramContext, paramString3);
    return localSharedPreferences.getString(paramString1, paramString2);
  }

  /**
   * Reading a key that was stored with a different type makes SharedPreferences throw
   * ClassCastException. These methods do not catch it.
   */
  public static long getLongInFile(Context paramContext, String paramString1, long paramLong, String paramString2)
  {
    SharedPreferences localSharedPreferences = getPrefs(paramContext, paramString2);
    return localSharedPreferences.getLong(paramString1, paramLong);
  }

  public static int getIntInFile(Context paramContext, String paramString1, int paramInt, String paramString2)
  {
    SharedPreferences localSharedPreferences = getPrefs(paramContext, paramString2);
    return localSharedPreferences.getInt(paramString1, paramInt);
  }

  public static void putIntInFile(Context paramContext, String paramString1, int paramInt, String paramString2)
  {
    SharedPreferences localSharedPreferences = getPrefs(paramContext, paramString2);
    SharedPreferences.Editor localEditor = localSharedPreferences.edit();
    localEditor.putInt(paramString1, paramInt);
    localEditor.apply();
  }

  /**
   * This removes every key in the named file, not only those written through this class.
   */
  public static void clearFile(Context paramContext, String paramString)
  {
    SharedPreferences.Editor localEditor = getPrefs(paramContext, paramString).edit();
    localEditor.clear();
    localEditor.apply();
  }
}
