/*
 * Reports telephony and network state from the platform services. isReadySim chains three checks:
 * a ready SIM with an operator code, then the mobile data switch read by reflection, then the
 * operator code mapped to 0, 1 or 2 by matching it against fixed code lists, first from the SIM
 * and then from the registered network. The other public methods stand alone and query
 * TelephonyManager, ConnectivityManager or system settings on each call, with no shared state. The
 * reflective lookups of hidden platform methods report failure as -1 or false instead of throwing.
 */
package com.qihoo.gamecenter.sdk.common.isp;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import java.lang.reflect.Method;

public class TelephoneUtils {

	public static final String TAG = "TelephoneUtils";


	/**
	 * Five-character operator codes, compared by exact string match against getSimOperator and
	 * getNetworkOperator results; each group maps to one of the result codes below.
	 */
	private static final String CHINA_MOBILE_46000 = "46000";
	private static final String CHINA_MOBILE_46002 = "46002";
	private static final String CHINA_MOBILE_46004 = "46004";
	private static final String CHINA_MOBILE_46007 = "46007";
	private static final String CHINA_UNICOM_46001 = "46001";
	private static final String CHINA_UNICOM_46006 = "46006";
	private static final String CHINA_UNICOM_46009 = "46009";
	private static final String CHINA_TELECOM_46003 = "46003";
	private static final String CHINA_TELECOM_46005 = "46005";
	private static final String CHINA_TELECOM_46011 = "46011";

	/**
	 * Result codes of the operator lookups and isReadySim; -1 covers no match, no SIM, data
	 * switched off and any failure.
	 */
	public static final int SIM_CHINA_MOBILE = 0;
	public static final int SIM_CHINA_UNICOM = 1;
	public static final int SIM_CT_ACCOUNT = 2;

	public static final int SIM_OTHER_OR_UNKOWN = -1;


	/**
	 * get network operator
	 *
	 * @param context
	 */
	private static int getCurMobileOperatorName(Context context) {
		// Prefers the SIM's operator code and asks the registered network only when the SIM code
		// matches none of the lists. An exception in either lookup leaves status at -1, so the
		// result is always 0, 1, 2 or -1.
		int status = -1;
		try {
			status = getMobileOperatorNameByGPRS(context);
			if (status == -1) {
				status = getMobileOperatorNameByDial(context);
			}
		} catch (Exception e) {
		}
		return status;
	}

	/**
	 * get network operator
	 *
	 * @param context
	 */
	private static int getMobileOperatorNameByDial(Context context) {
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Uses the code of the network the device is registered on, which can differ from the
		// SIM's code while roaming; an empty code matches nothing and ends at -1.
		String networkOperator = telManager.getNetworkOperator();
		SdkLog.logDebug(TAG, "getNetworkOperator networkOperator:" + networkOperator + ","
				+ telManager.getNetworkOperatorName() + ","
				+ telManager.getNetworkCountryIso());
		if (networkOperator != null) {
			// Example: "46007" hits the first group and returns 0, and "46011" hits the third and
			// returns 2; any other code, including "46020" which only logs, ends at -1.
			if (networkOperator.equals(CHINA_MOBILE_46000) || networkOperator.equals(CHINA_MOBILE_46002) || networkOperator.equals(CHINA_MOBILE_46004)
					|| networkOperator.equals(CHINA_MOBILE_46007)) {//sim is for china mobile, i.d. 46000,46002,46004,46007
				SdkLog.logDebug(TAG, "");
				return SIM_CHINA_MOBILE;
			} else if (networkOperator.equals(CHINA_UNICOM_46001) || networkOperator.equals(CHINA_UNICOM_46006) || networkOperator.equals(CHINA_UNICOM_46009)) {//sim is for china unicom,
				// i.d. 46001, 46006, 46009
				SdkLog.logDebug(TAG, "");
				return SIM_CHINA_UNICOM;
			} else if (networkOperator.equals(CHINA_TELECOM_46003) || networkOperator.equals(CHINA_TELECOM_46005) || networkOperator.equals(CHINA_TELECOM_46011)) {//sim is for china
				// telecom, i.d. 46003, 46005, 46011
				SdkLog.logDebug(TAG, "");
				return SIM_CT_ACCOUNT;
			} else if (networkOperator.equals("46020")) {
				SdkLog.logDebug(TAG, "");
			}
		}
		return -1;
	}



	private static int getMobileOperatorNameByGPRS(Context context) {
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Reads the code stored on the SIM rather than the serving network's code. The matching
		// below mirrors getMobileOperatorNameByDial, so a change to one code list must be made in
		// both methods.
		String operator = telManager.getSimOperator();//or use getNetworkOperator method
		SdkLog.logDebug(TAG, "getSimOperator operator:" + operator + ","
				+ telManager.getSimOperatorName() + ","
				+ telManager.getSimCountryIso());
		if (operator != null) {
			if (operator.equals(CHINA_MOBILE_46000) || operator.equals(CHINA_MOBILE_46002) || operator.equals(CHINA_MOBILE_46004) || operator.equals(CHINA_MOBILE_46007)) {//sim is for china mobile, i.d. 46000,46002,46004,46007
				SdkLog.logDebug(TAG, "");
				return SIM_CHINA_MOBILE;
			} else if (operator.equals(CHINA_UNICOM_46001) || operator.equals(CHINA_UNICOM_46006) || operator.equals(CHINA_UNICOM_46009)) {//sim is for china unicom, i.d. 46001, 46006, 46009
				SdkLog.logDebug(TAG, "");
				return SIM_CHINA_UNICOM;
			} else if (operator.equals(CHINA_TELECOM_46003) || operator.equals(CHINA_TELECOM_46005) || operator.equals(CHINA_TELECOM_46011)) {//sim is for china telecom, i.d. 46003, 46005, 46011
				SdkLog.logDebug(TAG, "");
				return SIM_CT_ACCOUNT;
			} else if (operator.equals("46020")) {
				SdkLog.logDebug(TAG, "");
			}
		}
		return -1;
	}

	/**
	 * Calls TelephonyManager's getDataNetworkType(int) through reflection for one subscription id
	 * and returns its int result. A missing method, a refused call or a null result, whose
	 * unboxing throws, is logged and reported as -1.
	 */
	public static int getSimGprsState(Context context, int subId) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeclaredMethod finds only methods declared on TelephonyManager itself, and
			// setAccessible lets a non-public one be invoked.
			Method method = TelephonyManager.class.getDeclaredMethod("getDataNetworkType", int.class);
			method.setAccessible(true);
			Integer result = (Integer) method.invoke(tm, subId);
			return result;
		} catch (Exception e) {
			SdkLog.logDebug(TAG, "getSimGprsState e:" + e.toString());
		}
		return -1;
	}

	/**
	 * Whether a SIM card with an operator is present and ready.
	 */
	public static boolean hasSim(Context context) {
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = telManager.getSimOperator();
		SdkLog.logDebug(TAG, "hasSim operator\uff1a" + operator + ","
				+ telManager.getSimOperatorName() + ","
				+ telManager.getSimCountryIso());
		// An empty operator code is rejected before the SIM state is read, so a SIM that reports
		// READY but has no operator code still counts as absent.
		if (TextUtils.isEmpty(operator)) {
			return false;
		}
		int simState = telManager.getSimState();
		SdkLog.logDebug(TAG, "simState\uff1a" + simState);
		if (TelephonyManager.SIM_STATE_READY != simState) {
			SdkLog.logDebug(TAG, "simState false");
			return false;
		}
		return true;
	}

	/**
	 * Whether airplane mode is on.
	 */
	public static boolean isAirModeOn(Context context) {
		SdkLog.logDebug(TAG, "");
		if (null == context) {
			return false;
		}
		try {
			ContentResolver cr = context.getContentResolver();
			// From API 17 the airplane flag lives in Settings.Global, and older releases keep it
			// in Settings.System. A missing setting defaults to 0, meaning off, and any exception
			// also gives false.
			if (Build.VERSION.SDK_INT < 17) {
				return Settings.System.getInt(cr, Settings.System.AIRPLANE_MODE_ON, 0) != 0;
			} else {
				return Settings.Global.getInt(cr, Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
			}
		} catch (Exception e) {
			SdkLog.logDebug(TAG, "" + e.toString());
			return false;
		}
	}

	/**
	 * Whether Wi-Fi is the active network and mobile data is switched on.
	 *
	 * @param context
	 */
	public static boolean isAllEnable(Context context) {
		// Both must hold at once: Wi-Fi carries the active connection and the mobile data switch
		// is on, and the switch can stay on while Wi-Fi is in use.
		return isWiFiEnable(context) && isMobileEnableReflex(context);
	}

	/**
	 * Whether the active network is an available mobile network.
	 *
	 * @param context
	 */
	@Deprecated
	public static boolean isMobileEnable(Context context) {
		Context c = context.getApplicationContext();
		ConnectivityManager manager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		SdkLog.logDebug(TAG, "isMobileEnable start:" + manager);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		SdkLog.logDebug(TAG, "isMobileEnable info:" + info);
		// Requires an active, available connection of TYPE_MOBILE. With Wi-Fi active this returns
		// false even when mobile data is switched on; isMobileEnableReflex reports the switch
		// itself.
		if ((null == info) || (!info.isAvailable()) || (!(info.getType() == ConnectivityManager.TYPE_MOBILE))) {
			return false;
		}
		return true;
	}

	/**
	 * Reads the mobile data switch through the hidden ConnectivityManager#getMobileDataEnabled.
	 */
	public static boolean isMobileEnableReflex(Context context) {
		// The initial true is always overwritten. It becomes the reflected value, or false when
		// the lookup fails, when a null manager makes invoke throw, or when a null result fails to
		// unbox.
		boolean mobileDataEnabled = true;
		try {
			Context c = context.getApplicationContext();
			ConnectivityManager manager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
			Class cmClass = ConnectivityManager.class;
			Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true);
			mobileDataEnabled = (Boolean) method.invoke(manager);
		} catch (Exception e) {
			e.printStackTrace();
			mobileDataEnabled = false;
		}
		return mobileDataEnabled;
	}

	/**
	 * Returns the SIM operator (SIM_CHINA_MOBILE, SIM_CHINA_UNICOM, SIM_CT_ACCOUNT) when a ready SIM is
	 * present and mobile data is switched on, otherwise SIM_OTHER_OR_UNKOWN.
	 *
	 * @param context
	 */
	public static int isReadySim(Context context) {
		// The SIM check and the data switch gate the operator lookup, and the first failing step
		// returns -1. Example: a ready SIM with code "46001" and data on gives 1, while the same
		// SIM with data off gives -1.
		if (!hasSim(context)) {
			return -1;
		}
		if (!isMobileEnableReflex(context)) {
			return -1;
		}

		int status = getCurMobileOperatorName(context);
		if (status == -1) {
			return -1;
		}
		return status;
	}
	/**
	 * Whether the active network is an available Wi-Fi network.
	 *
	 * @param context
	 */
	public static boolean isWiFiEnable(Context context) {
		Context c = context.getApplicationContext();
		ConnectivityManager manager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null)
			return false;
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (null == info)
			return false;
		// An active network that is unavailable, or whose type is anything other than TYPE_WIFI,
		// gives false.
		return info.isAvailable() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static int getSimGprsState(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// No-argument form of the reflective lookup in getSimGprsState(Context, int), with the
			// same logging and -1 on any failure.
			Method method = TelephonyManager.class.getDeclaredMethod("getDataNetworkType");
			method.setAccessible(true);
			Integer result = (Integer) method.invoke(tm);
			return result;
		} catch (Exception e) {
			SdkLog.logDebug(TAG, "getSimGprsState e:" + e.toString());
		}
		return -1;
	}
}
