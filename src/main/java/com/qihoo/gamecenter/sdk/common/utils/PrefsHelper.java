/*
 * Wraps a single SharedPreferences instance chosen at construction: getDefault uses the app's
 * default preferences, and open uses a named file with a mode that defaults to 0,
 * Context.MODE_PRIVATE. Each put method opens an editor, writes one key and commits synchronously,
 * so the call blocks until the value is stored. The getXxxValue shortcuts fall back to 0, 0.0f or
 * null for a missing key.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsHelper
{
	private SharedPreferences prefs;

	private SharedPreferences getPrefs()
	{
		return prefs;
	}

	public void putString(String name, String value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putString(name, value);
		// commit returns a success flag, which is discarded here, so a failed write is not
		// reported to the caller.
		editor.commit();
	}

	/**
	 * A stored 0 and a missing key both read as 0; use getInt with a sentinel default to tell them
	 * apart.
	 */
	public int getIntValue(String name) {
		return getInt(name, 0);
	}

	public long getLongValue(String name) {
		return getLong(name, 0);
	}

	/**
	 * A missing key gives null, not "".
	 */
	public String getStringValue(String name) {
		return getString(name, null);
	}
	
	public void removeKey(String name) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.remove(name);
		editor.commit();
	}
	
	/**
	 * Builds a new wrapper on each call; instances opened on the same file read and write the same
	 * stored values.
	 */
	public static PrefsHelper getDefault(Context context) {
		return new PrefsHelper(context);
	}
	
	private PrefsHelper(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public static PrefsHelper open(Context context, String name)
	{
		return open(context, name, 0);
	}

	public static PrefsHelper open(Context context, String name, int mode)
	{
		return new PrefsHelper(context, name, mode);
	}

	private PrefsHelper(Context context, String name, int mode)
	{
		prefs = context.getSharedPreferences(name, mode);
	}

	public void putInt(String name, int value)
	{
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putInt(name, value);
		editor.commit();
	}

	public String getString(String name, String defaultValue)
	{
		return getPrefs().getString(name, defaultValue);
	}
 
	public int getInt(String name, int defaultValue)
	{
		return getPrefs().getInt(name, defaultValue);
	}

	public boolean getBoolean(String name)
	{
		return getBoolean(name, false);
	}

	public void putBoolean(String name, boolean value)
	{
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putBoolean(name, value);
		editor.commit();
	}

	public boolean getBoolean(String name, boolean defaultValue)
	{
		return getPrefs().getBoolean(name, defaultValue);
	}

	public float getFloat(String name, float defaultValue)
	{
		return getPrefs().getFloat(name, defaultValue);
	}

	public long getLong(String name, long defaultValue)
	{
		return getPrefs().getLong(name, defaultValue);
	}

	public void putFloat(String name, float value)
	{
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putFloat(name, value);
		editor.commit();
	}

	public void putLong(String name, long value)
	{
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putLong(name, value);
		editor.commit();
	}

	public float getFloatValue(String name)
	{
		return getFloat(name, 0.0f);
	}
}
