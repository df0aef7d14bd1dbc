/*
 * Reads and switches the device's network settings: mobile data, Wi-Fi and airplane mode, plus the
 * type of the active connection. Mobile data is read and set by reflection, on ConnectivityManager
 * or, for SDK levels 8 and below, on the telephony object from getTelephony. isMobileDataOn is the
 * shared read that both the setter and the query use. When a data switch throws, setGprsEnabled
 * falls back to opening a device-specific data settings screen. All methods are static and keep no
 * state, each fetching its system service from the given Context.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;

public class ConnectionTools
{
	private static final String tag = "ConnectionTools";

	/**
	 * Returns true only when the reflective switch threw an Exception and the settings screen was
	 * opened instead; after a normal switch it returns false. Any other Throwable also opens the
	 * settings screen and is then rethrown.
	 */
	public static boolean setGprsEnabled(Context context, boolean enable)
	{
		boolean result = false;
		try
		{
			setMobileDataEnabled(context, enable);
			return result;
		} catch (Exception e) {
			// The finally block makes sure the settings screen still opens even if logging throws.
			try {
				SdkLog.logDebug(tag, "setGPRSEnabled Exception",
						e.toString());
			} finally {
				openDataSettings(context);
			}
			result = true;
		} catch (Throwable e) {
			openDataSettings(context);
			throw e;
		}
		return result;
	}

	private static void setMobileDataEnabled(Context context, boolean enable)
			throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Nothing is called when the current state already matches the request, so repeated calls
		// with the same value do nothing.
		if (isMobileDataOn(cm) != enable) {
			// SDK 9 and above use the ConnectivityManager method; older levels go through the
			// telephony object and do nothing if it is null.
			if (Build.VERSION.SDK_INT > 8) {
				ReflectUtils.invokeMethod(cm,
						"setMobileDataEnabled",
						new Class[] { boolean.class },
						new Object[] { enable});
			} else {
				Object obj = getTelephony(context); // ITelephony methods are called via reflection
				if (obj != null) {
					Class[] argsType = { String.class };
					Object[] argsValue = { "default" };
					// Both directions act in the same order: first the "default" APN type, then
					// the data connection itself.
					if (!enable) {
						ReflectUtils.invokeMethod(obj, "disableApnType",
								argsType, argsValue);
						ReflectUtils.invokeMethod(obj, "disableDataConnectivity", new Class[] {},
								new Object[] {});
					} else {
						ReflectUtils.invokeMethod(obj, "enableApnType",
								argsType, argsValue);
						ReflectUtils.invokeMethod(obj, "enableDataConnectivity",  new Class[] {}, new Object[] {});
					}
				}
			}
		}
	}

	/**
	 * Returns the Wi-Fi state from before the change, not the requested one; for example,
	 * toggleWifi(ctx, true) with Wi-Fi off switches it on and returns false.
	 */
	public static boolean toggleWifi(Context context, boolean enabled)
	{
		boolean wifi = isWifiEnabled(context);
		// True only when the current state differs from the requested one, so no call is made when
		// Wi-Fi is already in that state.
		if (wifi == !enabled)
		{
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			wm.setWifiEnabled(enabled);
		}
		return wifi;
	}

	public static boolean isAirplaneModeOn(Context cxt)
	{
		String s = Settings.System.getString(cxt.getContentResolver(), Settings.System.AIRPLANE_MODE_ON);

		// Airplane mode counts as on only when the setting string is exactly "1".
		if (s.equals("1"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Any reflection failure is logged and reported as false, so callers cannot tell "off" from
	 * "unknown".
	 */
	public static boolean isGprsEnabled(Context context)
	{
		boolean isGPRSOn = false;
		try
		{
			isGPRSOn = queryGprsEnabled(context);
		} catch (Exception e)
		{
			SdkLog.logDebug(tag, "isGPRSEnabled Exception",
					e.toString());
			isGPRSOn = false;
		}
		return isGPRSOn;
	}

	private static  boolean queryGprsEnabled(Context context) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return isMobileDataOn(cm);
	}

	public static boolean isNetworkAvailable(Context context)
	{
		return FileUtils.isNetworkAvailable(context);
	}

	public static final boolean isNetworkConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);

		if (cm != null)
		{
			NetworkInfo ni = cm.getActiveNetworkInfo();

			// Needs an active network that is both connected and in the CONNECTED state; a null
			// manager or no active network gives false.
			if ((ni != null) && (ni.isConnected()) && (ni.getState() == NetworkInfo.State.CONNECTED))
			{
				return true;
			}
		}
		return false;
	}

	public static boolean isMobileConnected(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Checks the mobile network by type, whether or not it is the active network.
		NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean isMoblieNet = false;
		if (activeNetInfo != null && activeNetInfo.isConnected()) {
			isMoblieNet = true;
		}
		return isMoblieNet;
	}

	public static boolean isWifiEnabled(Context context)
	{
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wm.isWifiEnabled();
	}

	private static void openDataSettings(Context context)
	{
		String Component_Name[] = new String[2];
		String devType = Build.MODEL;
		String devType2 = Build.MANUFACTURER;

		// The model check runs before the manufacturer check, so a listed model wins on any
		// maker's device; anything unmatched gets the generic phone settings component.
		if ((devType.equalsIgnoreCase("ME525")) ||
				(devType.equalsIgnoreCase("MB525")))
		{
			Component_Name[0] = "com.motorola.blur.datamanager.app";
			Component_Name[1] = "com.motorola.blur.datamanager.app.DataManagerAppPreferenceActivity";
		}
		else if (devType2.equalsIgnoreCase("HTC"))
		{
			Component_Name[0] = "com.android.settings";
			Component_Name[1] = "com.android.settings.WirelessSettings";
		}
		else
		{
			Component_Name[0] = "com.android.phone";
			Component_Name[1] = "com.android.phone.Settings";
		}
		try
		{
			Intent i2 = new Intent("android.intent.action.VIEW");

			i2.setClassName(Component_Name[0], Component_Name[1]);

			// With a null context nothing is launched; a missing activity or other launch failure
			// is logged, not thrown.
			if (context != null)
			{
				context.startActivity(i2);
			}
		} catch (Throwable e) {
			SdkLog.logError(tag, e.toString());
		}
	}

	public static int getWifiState(Context ctx)
	{
		WifiManager wifiManager = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
		// Returns one of WifiManager's WIFI_STATE_* constants rather than a boolean.
		return wifiManager.getWifiState();
	}

	private static boolean isMobileDataOn(ConnectivityManager cm) throws Exception {
		Boolean r = (Boolean) ReflectUtils.invokeMethod(cm,
				"getMobileDataEnabled",
				new Class[] {},
				new Object[] {});
		// A null result from the reflective call counts as off.
		return (r != null && r) ? true : false;
	}

	public static String getNetworkTypeName(Context context)
	{
		try
		{
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo info = cm.getActiveNetworkInfo();
			// For Wi-Fi the lowercased type name is returned; otherwise the network's lowercased
			// extra info is. With no active network or null extra info, the catch returns null.
			String type = info.getTypeName().toLowerCase(); // WIFI/MOBILE
			if (!type.equalsIgnoreCase("wifi"))
			{
				type = info.getExtraInfo().toLowerCase(); // cmnet/cmwap/ctnet/ctwap/uninet/uniwap
			}
			return type;
		} catch (Exception e) {
			return null;
		}
	}

	private static Object getTelephony(Context context) throws ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		TelephonyManager t = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The result may be null, which setMobileDataEnabled checks before using it.
		return ReflectUtils.invokeMethod(t,
				"getITelephony", null, null);
	}
}
