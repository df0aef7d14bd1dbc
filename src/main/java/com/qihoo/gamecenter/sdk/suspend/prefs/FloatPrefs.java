/*
 * Stores the floating menu's settings and per-item flags in one private SharedPreferences file,
 * through static getter and setter pairs that must build the same key to meet. Most item flags
 * join a prefix, the caller's uid and the uid that SuspendLocalService reports at call time, so
 * one item keeps a separate flag for each service user. Writes go through commit(), which saves
 * synchronously, and most boolean setters return its success. Some methods return a default or do
 * nothing when the Context is null, while others use it directly. Auto-login is kept in
 * PluginPrefs instead, so listeners registered here never see it.
 */
package com.qihoo.gamecenter.sdk.suspend.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;

import com.qihoo.gamecenter.sdk.login.realname.PluginPrefs;
import com.qihoo.gamecenter.sdk.suspend.floatmenu.SuspendLocalService;

import java.util.Calendar;
import java.util.Date;

/**
 * Holds no instance state; every member is static and works only on the preferences file named by
 * PREF_NAME.
 */
public class FloatPrefs {

	/**
	 * Every key in this class lives in this one file, opened with mode 0 (Context.MODE_PRIVATE);
	 * renaming it would leave earlier values unread.
	 */
	private static final String PREF_NAME = "qlocal_float_sdk_share_preference";
	/**
	 * The key constants below start with this prefix, but the literal keys used inline, such as
	 * float_flash or hongbaoid_, do not.
	 */
	public static final String QLOCAL_PREFIX = "qlocal_";
	private static final String FLAG_SHOW_FLOAT = "qlocal_flag_is_show_float";

	/**
	 * A key is formed by appending the caller's uid and then the service uid with no separator, so
	 * uid "42" with service uid "7" gives "qlocal_float_personal_427".
	 */
	private static final String PERSONAL_PREFIX = "qlocal_float_personal_";
	private static final String LIVE_PREFIX = "qlocal_float_live_";
	private static final String REDPOINT_PREFIX = "qlocal_float_redpoint_";
	private static final String MSG_PREFIX = "qlocal_float_msg_";
	private static final String GUIDES_PREFIX = "qlocal_float_guides_";
	private static final String SERVICE_PREFIX = "qlocal_float_service_";
	/**
	 * The four position constants are used as whole keys with nothing appended, so only one
	 * position of each kind is kept per file.
	 */
	private static final String X_PREFIX = "qlocal_float_x_";
	private static final String Y_PREFIX = "qlocal_float_y_";
	private static final String ICON_X_PREFIX = "qlocal_float_icon_x_";
	private static final String ICON_Y_PREFIX = "qlocal_float_icon_y_";
	private static final String BENEFIT_ID_PREFIX ="qlocal_float_benefit_id_";
	private static final String SWITCH_KEY ="qlocal_float_switch";
	private static final String PAYSALE_PREFIX="qlocal_float_paysale_";
	private static final String MYGIFT_PREFIX="qlocal_float_mygift_";
	private static final String MYGIFT_MORE_PREFIX="qlocal_float_mygift_more_";
	/**
	 * These two keys are used whole, which makes the guide-shown and cancel flags global rather
	 * than per uid.
	 */
	private static final String GUID_SHOWED_KEY="qlocal_float_guid_is_showed_";
	private static final String GUID_CLICKED_CANCEL_KEY="qlocal_float_guid_clicked_cancel_";

	/**
	 * Returns the empty string both for a null Context and when the flag was never saved.
	 */
	public static String getFlagShowFloat(Context context) {
		if (context == null) {
			return "";
		}
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, 0);
		String str = sp.getString(FLAG_SHOW_FLOAT, "");
		return str;
	}

	/**
	 * There is no null check here, so a null Context throws instead of being ignored.
	 */
	public static void setFlagShowFloat(Context context, String strFlag) {
		context.getSharedPreferences(PREF_NAME, 0).edit().putString(
				FLAG_SHOW_FLOAT, strFlag).commit();
	}

	/**
	 * Asks (show true) that the package's float be shown for something new, kept as the flag's
	 * package name; false clears the flag.
	 */
	public static void setFlagShowFloat(Context context, String packageName, boolean show) {
		// Only one package can be flagged at a time, because each call overwrites the single
		// stored string.
		setFlagShowFloat(context, show ? packageName : "");
	}

	/**
	 * Whether the float of the package was asked to show for something new.
	 */
	public static boolean isFlagShowFloat(Context context, String packageName) {
		// The null test comes first, so a null package name returns false without calling equals
		// on null.
		return packageName != null && packageName.equals(getFlagShowFloat(context));
	}

	/**
	 * Listens to every change of the float's preferences (the red-dot flags among them). The
	 * preferences keep the listener weakly, so the caller holds it.
	 */
	public static void registerListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
		context.getSharedPreferences(PREF_NAME, 0).registerOnSharedPreferenceChangeListener(listener);
	}

	public static void unregisterListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
		// Must receive the same listener instance that was given to registerListener, or nothing
		// is removed.
		context.getSharedPreferences(PREF_NAME, 0).unregisterOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * An int with default 0; the setter saves whatever value the caller passes, with no range
	 * check.
	 */
	public static int getFloatFlash(Context context) {
		if (context == null) {
			return 0;
		}
		int i = context.getSharedPreferences(PREF_NAME, 0).getInt("float_flash", 0);
		return i;
	}

	public static void setFloatFlash(Context context, int inputType) {
		if (context == null) {
			return;
		}
		context.getSharedPreferences(PREF_NAME, 0).edit()
				.putInt("float_flash", inputType).commit();
	}

	public static String getBbsUrl(Context context) {
		if (context == null) {
			return "";
		}
		String string = context.getSharedPreferences(PREF_NAME, 0).getString(
				"float_bbs_url", "");
		return string;
	}

	public static void setBbsUrl(Context context, String url) {
		if (context == null) {
			return;
		}
		context.getSharedPreferences(PREF_NAME, 0).edit()
				.putString("float_bbs_url", url).commit();
	}

	/**
	 * The three wukong open settings are ints that default to 0 when never saved.
	 */
	public static int getWukongMenuOpen(Context context) {
		if (context == null) {
			return 0;
		}
		int boo = context.getSharedPreferences(PREF_NAME, 0).getInt(
				"wukong_menu_open", 0);
		return boo;
	}

	public static void setWukongMenuOpen(Context context, int open) {
		if (context == null) {
			return;
		}
		context.getSharedPreferences(PREF_NAME, 0).edit()
				.putInt("wukong_menu_open", open).commit();
	}


	public static String getWukongMenuUrl(Context context) {
		if (context == null) {
			// Returns null for a null Context but the empty string when no URL was saved, so
			// callers can get either.
			return null;
		}
		String string = context.getSharedPreferences(PREF_NAME, 0).getString(
				"wukong_menu_open_url", "");
		return string;
	}

	public static void setWukongMenuUrl(Context context, String url) {
		if (context == null) {
			return;
		}
		context.getSharedPreferences(PREF_NAME, 0).edit()
				.putString("wukong_menu_open_url", url).commit();
	}

	public static int getWukongPersonalOpen(Context context) {
		if (context == null) {
			return 0;
		}
		int boo = context.getSharedPreferences(PREF_NAME, 0).getInt(
				"wukong_personal_open", 0);
		return boo;
	}

	public static void setWukongPersonalOpen(Context context, int open) {
		if (context == null) {
			return;
		}
		context.getSharedPreferences(PREF_NAME, 0).edit()
				.putInt("wukong_personal_open", open).commit();
	}

	public static int getWukongRemindOpen(Context context) {
		if (context == null) {
			return 0;
		}
		int boo = context.getSharedPreferences(PREF_NAME, 0).getInt(
				"wukong_remind_open", 0);
		return boo;
	}

	public static void setWukongRemindOpen(Context context, int open) {
		if (context == null) {
			return;
		}
		context.getSharedPreferences(PREF_NAME, 0).edit()
				.putInt("wukong_remind_open", open).commit();
	}

	/**
	 * Reads only today's key from buildRemindKey, so a remind set on an earlier day reads false
	 * once the date changes.
	 */
	public static boolean hasWukongRemind(Context context) {
		if (context == null) {
			return false;
		}
		int count = context.getSharedPreferences(PREF_NAME, 0).getInt(buildRemindKey(), 0);
		return count > 0;
	}


	/**
	 * Builds a key from the device's local calendar date, so the day starts at local midnight.
	 */
	protected static String buildRemindKey() {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(System.currentTimeMillis()));
		// Calendar.MONTH counts from 0, hence the +1; there is no zero padding, so month index 2
		// and day 5 give "wukong_remind_" + year + "-3-5".
		return "wukong_remind_" + c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH)+1) + "-" + c.get(Calendar.DAY_OF_MONTH);
	}

	public static void setRemindFlag(Context context, boolean hasRemind) {
		if (context == null) {
			return;
		}
		// Saved as an int, 1 or 0, so that the count > 0 test in hasWukongRemind reads true only
		// after a true call on the same day.
		int value = hasRemind ? 1 : 0;
		context.getSharedPreferences(PREF_NAME, 0).edit()
				.putInt(buildRemindKey(), value).commit();
	}

	/**
	 * Keyed by the benefit id alone, with no uid, so the flag is shared by every user on the
	 * device.
	 */
	public static boolean isBenefitIdSet(Context context, String id) throws RemoteException {
		return context.getSharedPreferences(PREF_NAME, 0).getBoolean(BENEFIT_ID_PREFIX + id, false);
	}

	public static boolean setBenefitId(Context context, String id, boolean done) throws RemoteException {
		return context.getSharedPreferences(PREF_NAME, 0).edit().putBoolean(BENEFIT_ID_PREFIX + id, done).commit();
	}

	public static boolean isPersonalShown(Context context, String uid) throws RemoteException {
		// Both the getter and the setter ask SuspendLocalService for its uid on each call, so a
		// flag written under one service uid reads false under another.
		return context.getSharedPreferences(PREF_NAME, 0).getBoolean(PERSONAL_PREFIX + uid + SuspendLocalService.getInstance(context).getUid(), false);
	}

	public static boolean setPersonalShown(Context context, String uid, boolean isPersonalShown) throws RemoteException {
		return context.getSharedPreferences(PREF_NAME, 0).edit().putBoolean(PERSONAL_PREFIX + uid + SuspendLocalService.getInstance(context).getUid(), isPersonalShown).commit();
	}

	public static boolean isRedPointShown(Context context, String uid) throws RemoteException {
		return context.getSharedPreferences(PREF_NAME, 0).getBoolean(REDPOINT_PREFIX + uid + SuspendLocalService.getInstance(context).getUid(), false);
	}

	public static boolean setRedPointShown(Context context, String uid, boolean isRedPointShown) throws RemoteException {
		return context.getSharedPreferences(PREF_NAME, 0).edit().putBoolean(REDPOINT_PREFIX + uid + SuspendLocalService.getInstance(context).getUid(), isRedPointShown).commit();
	}

	/**
	 * Unlike its neighbours this declares no RemoteException.
	 */
	public static boolean setLiveShown(Context context, String uid, boolean isLiveShown) {
		return context.getSharedPreferences(PREF_NAME, 0).edit().putBoolean(LIVE_PREFIX + uid + SuspendLocalService.getInstance(context).getUid(), isLiveShown).commit();
	}

	public static boolean isLiveShown(Context context, String uid) {
		// Has no null check, so a null Context fails inside getSharedPreferences.
		return context.getSharedPreferences(PREF_NAME, 0).getBoolean(LIVE_PREFIX + uid + SuspendLocalService.getInstance(context).getUid(), false);
	}

	public static boolean isMsgShown(Context context, String uid) throws RemoteException {
		return context.getSharedPreferences(PREF_NAME, 0).getBoolean(MSG_PREFIX + uid + SuspendLocalService.getInstance(context).getUid(), false);
	}

	public static boolean setMsgShown(Context context, String uid, boolean isMsgShow) throws RemoteException {
		return context.getSharedPreferences(PREF_NAME, 0).edit().putBoolean(MSG_PREFIX + uid + SuspendLocalService.getInstance(context).getUid(), isMsgShow).commit();
	}

	/**
	 * Looks up the key exactly as given, so the caller must pass the full key with its prefix and
	 * uids; it defaults to false.
	 */
	public static boolean getBoolean(Context context, String key) {
		return context.getSharedPreferences(PREF_NAME, 0).getBoolean(key, false);
	}

	/**
	 * Keyed by prefix and uid only, without the service uid that most other item flags add.
	 */
	public static boolean isGuideShown(Context context, String uid) {
		return context.getSharedPreferences(PREF_NAME, 0).getBoolean(GUIDES_PREFIX + uid, false);
	}

	public static boolean setGuideShown(Context context, String uid, boolean isGuideShown) {
		return context.getSharedPreferences(PREF_NAME, 0).edit().putBoolean(GUIDES_PREFIX + uid, isGuideShown).commit();
	}

	public static boolean isServiceShown(Context context, String uid) throws RemoteException {
		return context.getSharedPreferences(PREF_NAME, 0).getBoolean(SERVICE_PREFIX + uid + SuspendLocalService.getInstance(context).getUid(), false);
	}

	public static boolean setServiceShown(Context context, String uid, boolean isServiceShown) throws RemoteException {
		return context.getSharedPreferences(PREF_NAME, 0).edit().putBoolean(SERVICE_PREFIX + uid + SuspendLocalService.getInstance(context).getUid(), isServiceShown).commit();
	}

	/**
	 * Each position reads 0 until saved, and each setter returns whether commit succeeded.
	 */
	public static int getX(Context context) {
		return context.getSharedPreferences(PREF_NAME, 0).getInt(X_PREFIX, 0);
	}

	public static boolean setX(Context context, int x) {
		return context.getSharedPreferences(PREF_NAME, 0).edit().putInt(X_PREFIX, x).commit();
	}

	public static int getY(Context context) {
		return context.getSharedPreferences(PREF_NAME, 0).getInt(Y_PREFIX, 0);
	}

	public static boolean setY(Context context, int y) {
		return context.getSharedPreferences(PREF_NAME, 0).edit().putInt(Y_PREFIX, y).commit();
	}

	public static int getIconX(Context context) {
		return context.getSharedPreferences(PREF_NAME, 0).getInt(ICON_X_PREFIX, 0);
	}

	public static boolean setIconX(Context context, int x) {
		return context.getSharedPreferences(PREF_NAME, 0).edit().putInt(ICON_X_PREFIX, x).commit();
	}

	public static int getIconY(Context context) {
		return context.getSharedPreferences(PREF_NAME, 0).getInt(ICON_Y_PREFIX, 0);
	}

	public static boolean setIconY(Context context, int y) {
		return context.getSharedPreferences(PREF_NAME, 0).edit().putInt(ICON_Y_PREFIX, y).commit();
	}

	public static int getSwitch(Context context) {
		// The default is 1, so isFloatWindowShow stays true until some other value is saved.
		return context.getSharedPreferences(PREF_NAME, 0).getInt(SWITCH_KEY, 1);
	}

	/**
	 * Whether the user lets the float show (the settings' switch is on).
	 */
	public static boolean isFloatWindowShow(Context context) {
		// Any stored value other than 1, such as 0 or 2, counts as off.
		return getSwitch(context) == 1;
	}

	public static void setSwitch(Context context, int data) {
		// There is no null check, and unlike the position setters the commit result is discarded.
		context.getSharedPreferences(PREF_NAME, 0).edit().putInt(SWITCH_KEY, data).commit();
	}

	public static boolean isAutoLogin(Context context) {
		if (context == null) {
			return false;
		}
		// Stored through PluginPrefs, not in this file, with a default of true, so auto-login is
		// on until it is turned off.
		return PluginPrefs.getPluginBooleanWithDefault(context, "gamecenter_sdk_plugin_key_setting_autologin", true);
	}

	public static void setAutoLogin(Context context, boolean isAutoLogin) {
		if (context == null) {
			return;
		}
		PluginPrefs.savePluginBoolean(context, "gamecenter_sdk_plugin_key_setting_autologin", isAutoLogin);
	}

	/**
	 * The setting belongs to the app that runs the SDK (the package given), whose plugin
	 * preferences hold it.
	 */
	public static void setAutoLogin(Context context, String packageName, boolean isAutoLogin) {
		// The package name is not passed on; the value goes to the same plugin key that the
		// two-argument form writes.
		setAutoLogin(context, isAutoLogin);
	}

	public static boolean isShowHongbao(Context context) {
		if (context == null) {
			return false;
		}
		// Defaults to true, as does the autojiasu setting below, so both read as enabled until
		// false is saved.
		boolean b = context.getSharedPreferences(PREF_NAME, 0).getBoolean(
				"setting_showhongbao", true);
		return b;
	}

	public static void setShowHongbao(Context context, boolean isflag) {
		if (context == null) {
			return;
		}
		context.getSharedPreferences(PREF_NAME, 0).edit()
				.putBoolean("setting_showhongbao", isflag).commit();
	}

	public static boolean isAutoJiasuEnabled(Context context) {
		if (context == null) {
			return false;
		}
		boolean b = context.getSharedPreferences(PREF_NAME, 0).getBoolean(
				"setting_autojiasu", true);
		return b;
	}

	public static void setAutoJiasu(Context context, boolean isflag) {
		if (context == null) {
			return;
		}
		context.getSharedPreferences(PREF_NAME, 0).edit()
				.putBoolean("setting_autojiasu", isflag).commit();
	}

	/**
	 * Paysale and mygift flags; keys follow the prefix + uid + service-uid pattern.
	 */
	public static boolean setPaysaleShown(Context context, String uid, boolean isPaysaleShow) throws RemoteException {
		// Each of these flags is read and written under the same prefix, uid and service-uid key;
		// mygift and mygift more use different prefixes, so they are stored apart.
		return context.getSharedPreferences(PREF_NAME, 0).edit().putBoolean(PAYSALE_PREFIX + uid + SuspendLocalService.getInstance(context).getUid(), isPaysaleShow).commit();
	}

	public static boolean isPaysaleShown(Context context, String uid) throws RemoteException {
		return context.getSharedPreferences(PREF_NAME, 0).getBoolean(PAYSALE_PREFIX + uid + SuspendLocalService.getInstance(context).getUid(), false);
	}

	public static boolean isMygiftShown(Context context, String uid) throws RemoteException {
		return context.getSharedPreferences(PREF_NAME, 0).getBoolean(MYGIFT_PREFIX + uid + SuspendLocalService.getInstance(context).getUid(), false);
	}

	public static boolean isMygiftMoreShown(Context context, String uid) throws RemoteException {
		return context.getSharedPreferences(PREF_NAME, 0).getBoolean(MYGIFT_MORE_PREFIX + uid + SuspendLocalService.getInstance(context).getUid(), false);
	}

	public static boolean setMygiftShown(Context context, String uid, boolean isPaysaleShow) throws RemoteException {
		return context.getSharedPreferences(PREF_NAME, 0).edit().putBoolean(MYGIFT_PREFIX + uid + SuspendLocalService.getInstance(context).getUid(), isPaysaleShow).commit();
	}

	public static boolean setMygiftMoreShown(Context context, String uid, boolean isPaysaleShow) throws RemoteException {
		return context.getSharedPreferences(PREF_NAME, 0).edit().putBoolean(MYGIFT_MORE_PREFIX + uid + SuspendLocalService.getInstance(context).getUid(), isPaysaleShow).commit();
	}

	public static boolean isGuideShowed(Context context) {
		// A single global flag that defaults to false, unlike isGuideShown, which is stored per
		// uid.
		return context.getSharedPreferences(PREF_NAME, 0).getBoolean(GUID_SHOWED_KEY, false);
	}

	public static void setGuideShowed(Context context,boolean isGuideShowed) {
		context.getSharedPreferences(PREF_NAME, 0).edit().putBoolean(GUID_SHOWED_KEY, isGuideShowed).commit();
	}
	/**
	 * A separate global flag, so a cancelled guide and a shown guide are tracked on their own.
	 */
	public static boolean isGuideClickedCancel(Context context){
		return context.getSharedPreferences(PREF_NAME, 0).getBoolean(GUID_CLICKED_CANCEL_KEY, false);
	}

	public static void setGuideClickedCancel(Context context,boolean isGuideClickedCancel) {
		context.getSharedPreferences(PREF_NAME, 0).edit().putBoolean(GUID_CLICKED_CANCEL_KEY, isGuideClickedCancel).commit();
	}



	public static boolean isHongbaoClaimed(Context context,String hongbaoId){
		if(context==null){
			return false;
		}
		// The id is joined to the key by string concatenation, so a null id reads and writes the
		// key "hongbaoid_null".
		return context.getSharedPreferences(PREF_NAME, 0).getBoolean("hongbaoid_"+hongbaoId, false);

	}

	public static void setHongbaoClaimed(Context context,String hongbaoId,boolean isHongbaoClaimed) {
		if(context==null){
			return;
		}
		context.getSharedPreferences(PREF_NAME, 0).edit().putBoolean("hongbaoid_"+hongbaoId, isHongbaoClaimed).commit();
	}

	public static boolean isWukongIdSet(Context context, int id) {
		if (context == null) {
			return false;
		}
		// The int id becomes part of the key, so ids 5 and 05 share the key "wukongid_5".
		return context.getSharedPreferences(PREF_NAME, 0).getBoolean("wukongid_" + id, false);

	}

	public static void setWukongId(Context context, int id, boolean isWukongClaimed) {
		if(context==null){
			return;
		}
		context.getSharedPreferences(PREF_NAME, 0).edit().putBoolean("wukongid_" + id, isWukongClaimed).commit();
	}

	//	floating_layer_image_path
	public static String getFloatImagePath(Context context, boolean landscape) {
		if (context == null) {
			return "";
		}
		// Landscape and portrait images are stored under separate keys, _h for landscape and _v
		// otherwise, and the getter returns the empty string when the key is unset.
		String key=landscape?"floating_layer_image_path_h":"floating_layer_image_path_v";
		return context.getSharedPreferences(PREF_NAME, 0).getString(key, "");
	}

	public static void setFloatImagePath(Context context, String path, boolean landscape) {
		if(context==null){
			return;
		}
		// This must pick the same key as getFloatImagePath for the same orientation, or a saved
		// path is never read back.
		String key=landscape?"floating_layer_image_path_h":"floating_layer_image_path_v";
		context.getSharedPreferences(PREF_NAME, 0).edit().putString(key, path).commit();
	}
}
