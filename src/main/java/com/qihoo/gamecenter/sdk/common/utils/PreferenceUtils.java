/*
 * Wraps Android SharedPreferences for typed reads and writes along two paths: methods without a
 * file name go through one lazily created PrefsHelper shared by the whole process, while the
 * *InFile methods, removeKey and clearFile open the named preference file on each call. Getters
 * without a default delegate to their three-argument overloads with 0, 0L, 0.0F, false or null.
 * Writes to named files use apply(), which updates the in-memory map at once and persists in the
 * background.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils
{
  /**
   * Cached default store; null until getStore first runs, then reused for every later call.
   */
  private static PrefsHelper prefsHelper;

  /**
   * Builds the store from the application context rather than the caller's, so an Activity passed
   * on the first call is not held by the static field; contexts passed on later calls are ignored.
   */
  private static PrefsHelper getStore(Context context)
  {
    if (prefsHelper == null)
      prefsHelper = PrefsHelper.getDefault(context.getApplicationContext());
    return prefsHelper;
  }

  public static void putString(Context context, String key, String value) {
    getStore(context).putString(key, value);
  }

  private static SharedPreferences getPrefs(Context context, String fileName)
  {
    // Mode 0 is Context.MODE_PRIVATE; the framework caches each file's SharedPreferences, so
    // repeated calls with the same name return the same instance.
    return context.getSharedPreferences(fileName, 0);
  }

  public static float getFloat(Context context, String key) { return getFloat(context, key, 0.0F); }

  public static int getInt2(Context context, String key)
  {
    return getInt3(context, key, 0);
  }

  public static long getLong2(Context context, String key) { return getLong3(context, key, 0L); } 
  public static String getString2(Context context, String key) {
    // A missing key yields null here, unlike the numeric getters, which fall back to 0.
    return getString3(context, key, null);
  }
  public static void remove(Context context, String key) {
    getStore(context).removeKey(key);
  }

  public static void putInt(Context context, String key, int value) {
    getStore(context).putInt(key, value);
  }

  public static void removeKey(Context context, String key, String fileName)
  {
    SharedPreferences.Editor editor = getPrefs(context, fileName).edit();
    editor.remove(key);
    // apply() rather than commit(): the caller gets no success result, but a read right afterwards
    // already sees the change.
    editor.apply();
  }

  public static void putBoolean(Context context, String key, boolean value) {
    getStore(context).putBoolean(key, value);
  }

  public static void putFloat(Context context, String key, float value) {
    getStore(context).putFloat(key, value);
  }

  public static void putLong(Context context, String key, long value) {
    getStore(context).putLong(key, value);
  }

  public static String getString3(Context context, String key, String defaultValue) {
    return getStore(context).getString(key, defaultValue);
  }

  public static boolean getBoolean(Context context, String key) {
    return getBoolean(context, key, false);
  }

  public static int getInt3(Context context, String key, int defaultValue) {
    return getStore(context).getInt(key, defaultValue);
  }

  public static void putStringInFile(Context context, String key, String value, String fileName)
  {
    SharedPreferences prefs = getPrefs(context, fileName);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(key, value);
    editor.apply();
  }

  public static boolean getBoolean(Context context, String key, boolean defaultValue) {
    return getStore(context).getBoolean(key, defaultValue);
  }

  public static float getFloat(Context context, String key, float defaultValue) {
    return getStore(context).getFloat(key, defaultValue);
  }

  public static long getLong3(Context context, String key, long defaultValue) {
    return getStore(context).getLong(key, defaultValue);
  }

  public static void putLongInFile(Context context, String key, long value, String fileName)
  {
    SharedPreferences prefs = getPrefs(context, fileName);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong(key, value);
    editor.apply();
  }

  public static String getStringInFile(Context context, String key, String defaultValue, String fileName)
  {
    SharedPreferences prefs = getPrefs(context, fileName);
    return prefs.getString(key, defaultValue);
  }

  public static long getLongInFile(Context context, String key, long defaultValue, String fileName)
  {
    SharedPreferences prefs = getPrefs(context, fileName);
    return prefs.getLong(key, defaultValue);
  }

  public static int getIntInFile(Context context, String key, int defaultValue, String fileName)
  {
    SharedPreferences prefs = getPrefs(context, fileName);
    return prefs.getInt(key, defaultValue);
  }

  public static void putIntInFile(Context context, String key, int value, String fileName)
  {
    SharedPreferences prefs = getPrefs(context, fileName);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(key, value);
    editor.apply();
  }

  /**
   * Removes every key in the named file only; the default PrefsHelper store is untouched.
   */
  public static void clearFile(Context context, String fileName)
  {
    SharedPreferences.Editor editor = getPrefs(context, fileName).edit();
    editor.clear();
    editor.apply();
  }
}
