/*
 * Keeps login and SDK settings in two Android SharedPreferences stores, the app's default store
 * and a private "gamecenter_sdk_plugin_pre" file, and can also open any named file or another
 * package's file. Both stores are opened lazily once and cached in static fields, so every getter
 * and setter here shares the same instances. The current user, remembered username and remembered
 * password go through CryptoUtils with one fixed key, and are moved from older plain-text keys to
 * encrypted keys when first read. Every write is one editor followed by a synchronous commit.
 */
package com.qihoo.gamecenter.sdk.login.realname;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PluginPrefs {
	/**
	 * Passed to every CryptoUtils.encrypt and decrypt call below, so values written by the save
	 * methods are read back with the same key.
	 */
	private static final String CIPHER_KEY = "YOUR_KEY";
    private static final String PLUGIN_PREFS_NAME = "gamecenter_sdk_plugin_pre";
    
    /**
     * Plain-text key read only by getCurrentUser as an older source. A value found there is
     * re-saved under CURRENT_USER_ENC_KEY and then removed.
     */
    public static final String CURRENT_USER_KEY = "qihoo_login_service_curruser";
    public static final String CURRENT_USER_ENC_KEY = "qihoo_login_service_curruser_en";
    public static final String MEMORY_USERNAME_KEY = "memory_username_key";
    public static final String MEMORY_USERNAME_ENC_KEY = "memory_username_en";
    public static final String MEMORY_PASSWORD_KEY = "memory_password_key";
    /**
     * Private while the other key names are public, so only saveMemoryPassword and
     * getMemoryPassword touch the encrypted password entry.
     */
    private static final String MEMORY_PASSWORD_ENC_KEY = "memory_password_en";
    public static final String USER_EXPERIENCE_KEY = "user_experience_key";
    
    public static final String APPSTORE_MIN_VER_KEY = "appstore_service_min_ver";
    public static final String APPSTORE_MIN_VER_TS_KEY = "appstore_service_min_ver_ts";

    /**
     * Both caches start null and are filled by the first getPluginPrefs or getDefaultPrefs call.
     * They keep that instance for the life of the process whichever Context later callers pass,
     * and there is no locking around the null check.
     */
    private static SharedPreferences pluginPrefs = null;
    private static SharedPreferences defaultPrefs = null;
    
    public static final String REFUSE_BIND_KEY = "gamecenter_sdk_plugin_key_refuse_bind";
    public static final String EXECUTE_BIND_KEY = "gamecenter_sdk_plugin_key_excute_bind";
    public static final String REFUSE_MODIFY_HEADSHOT_KEY = "gamecenter_sdk_plugin_key_refuse_modify_headshot";
    public static final String HEADSHOT_KEY = "gamecenter_sdk_plugin_key_headshot";
    public static final String QID_KEY = "gamecenter_sdk_plugin_key_qid";
    public static final String NICKNAME_KEY = "gamecenter_sdk_plugin_key_nickname";
    public static final String SETTING_AUTOLOGIN_KEY = "gamecenter_sdk_plugin_key_setting_autologin";
    
    public static final String SEPARATOR = "|";

    public static final String AUTOLOGIN_CONFIG_FILE = "autologin_config";
    
    /**
     * Opens the default store only on the first call; later calls return the cached instance and
     * ignore their context argument.
     */
    private static SharedPreferences getDefaultPrefs(Context context) {
        if(defaultPrefs == null) {
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return defaultPrefs;
    }
    
    /**
     * A missing key yields "" here, while getPluginString yields null, so callers must test each
     * store's result differently.
     */
    public static String getDefaultString(Context context, String key) {
        return getDefaultPrefs(context).getString(key, "");
    }
    
    public static void saveDefaultString(final Context context, 
            final String key, final String value) {
        // commit writes to disk before returning, so a value saved here can be read at once, but
        // the calling thread waits for the write.
        SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
        editor.putString(key, value);
        editor.commit();
    }
    
    public static int getDefaultInt(final Context context, final String key) {
        // Missing keys read as 0 here, just as getPluginLong and getDefaultLong return 0, so a
        // stored 0 and an absent key look the same.
        return getDefaultPrefs(context).getInt(key, 0);
    }
    
    public static void saveDefaultInt(final Context context, 
            final String key, final int value) {
        SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static long getDefaultLong(final Context context, final String key) {
        return getDefaultPrefs(context).getLong(key, 0);
    }
    
    public static void saveDefaultLong(final Context context, 
            final String key, final long value) {
        SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
        editor.putLong(key, value);
        editor.commit();
    }
    
    /**
     * Unlike the plugin and default stores, a named file is looked up again on every call through
     * getNamedPrefs and never cached in this class.
     */
    public static long getLongFromPrefs(final Context context, final String key,
    		final long defaultValue, final String perfName) {
    	SharedPreferences prefs = getNamedPrefs(context, perfName);
    	return prefs.getLong(key, defaultValue);
    }
    
    public static void saveLongToPrefs(final Context context, final String key,
    		final long value, final String perfName) {
    	SharedPreferences prefs = getNamedPrefs(context, perfName);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putLong(key, value);
    	editor.commit();
    }
    
    public static void savePluginLong(final Context context, 
            final String key, final long value) {
        SharedPreferences.Editor editor = getPluginPrefs(context).edit();
        editor.putLong(key, value);
        editor.commit();
    }
    
    public static long getPluginLong(final Context context, final String key) {
        return getPluginPrefs(context).getLong(key, 0);
    }
    
    /**
     * The file name comes from the caller; MODE_PRIVATE keeps it readable only by this app's user
     * id.
     */
    private static SharedPreferences getNamedPrefs(final Context context,
    		final String prefsFileName) {
    	return context.getSharedPreferences(prefsFileName,
    			Context.MODE_PRIVATE);
    }
    
    public static void saveStringToPrefs(final Context context, final String key,
    		final String value, final String prefsFileName) {
    	SharedPreferences prefs = getNamedPrefs(context, prefsFileName);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString(key, value);
    	editor.commit();
    }
    
    public static String getStringFromPrefs(final Context context, final String key,
    		final String defaultValue, final String preName) {
    	SharedPreferences prefs = getNamedPrefs(context, preName);
    	return prefs.getString(key, defaultValue);
    }
    
    /**
     * Removes every key in the named file in one commit; the file's other users see it empty
     * afterwards.
     */
    public static void clearPrefs(Context context, String prefsFileName) {
    	SharedPreferences prefs = getNamedPrefs(context, prefsFileName);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.clear();
    	editor.commit();
    }

    public static String getPluginString(final Context context, 
            final String key) {
        // Returns null for a missing key, which callers must handle before using the string.
        return getPluginPrefs(context).getString(key, null);
    }
    
    public static void savePluginString(final Context context, 
            final String key, final String value) {
        SharedPreferences.Editor editor = getPluginPrefs(context).edit();
        editor.putString(key, value);
        editor.commit();
    }
    
    public static int getPluginInt(final Context context, 
            final String key, final int defValue) {
        return getPluginPrefs(context).getInt(key, defValue);
    }

    public static void savePluginInt(final Context context, 
            final String key, final int value) {
        SharedPreferences.Editor editor = getPluginPrefs(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }
        
    /**
     * The caller picks the default, unlike getPluginBoolean, which always falls back to false.
     */
    public static boolean getPluginBooleanWithDefault(final Context context, 
            final String key, final boolean defaultValue) {
        return getPluginPrefs(context).getBoolean(key, defaultValue);
    }
    
    public static boolean getPluginBoolean(final Context context, 
            final String key) {
        return getPluginPrefs(context).getBoolean(key, false);
    }

    public static boolean getDefaultBoolean(final Context context, final String key) {
        return getDefaultPrefs(context).getBoolean(key, false);
    }
    
    public static void savePluginBoolean(final Context context, 
            final String key, final boolean value) {
        SharedPreferences.Editor editor = getPluginPrefs(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
        
    public static void saveDefaultBoolean(final Context context, 
            final String key, final boolean value) {
        SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    
    public static float getPluginFloatWithDefault(final Context context, 
            final String key, final float defaultValue) {
        return getPluginPrefs(context).getFloat(key, defaultValue);
    }
    
    public static float getDefaultFloat(final Context context, final String key) {
        return getDefaultPrefs(context).getFloat(key, 0);
    }
    
    public static void savePluginFloat(final Context context, 
            final String key, final float value) {
        SharedPreferences.Editor editor = getPluginPrefs(context).edit();
        editor.putFloat(key, value);
        editor.commit();
    }
        
    public static void saveDefaultFloat(final Context context, 
            final String key, final float value) {
        SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
        editor.putFloat(key, value);
        editor.commit();
    }
    
    /**
     * All removals go into one editor, so one commit applies them together. Keys that are absent
     * are ignored, and a null array throws a NullPointerException in the for-each.
     */
    public static void removePluginKeys(final Context context, 
            final String[] keys) {
        SharedPreferences.Editor editor = getPluginPrefs(context).edit();
        
		for (String key : keys) {
			editor.remove(key);
		}
		editor.commit();
    }
    
	/**
	 * Same lazy pattern as getDefaultPrefs, but for the plugin file opened with MODE_PRIVATE.
	 */
	private static SharedPreferences getPluginPrefs(Context cx) {
		if (pluginPrefs == null) {
			pluginPrefs = cx.getSharedPreferences(
			PLUGIN_PREFS_NAME, Context.MODE_PRIVATE);
		}
		return pluginPrefs;
	}
    
    
    public static final String QT_LOGIN_ACCOUNT_KEY = "qt_login_account";
    public static final String LOGIN_STAT_SENT_KEY = "login_stat_sended";
    public static final String LAST_LOGIN_TIME_COST_KEY = "last_login_time_cost";
    public static final String LAST_REG_TIME_COST_KEY = "last_reg_time_cost";
    public static final String LAST_REG_TYPE_KEY = "last_reg_type";
    public static final String LAST_LOGIN_360_ACCOUNT_KEY = "last_login_360_account";
    
    
    /**
     * Writes only the encrypted key; any plain-text CURRENT_USER_KEY left behind is removed by
     * getCurrentUser or clearCurrentUser, not here.
     */
    public final static void saveCurrentUser(Context context, String username) {
    	SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
    	editor.putString(CURRENT_USER_ENC_KEY, CryptoUtils.encrypt(username, CIPHER_KEY));
    	editor.commit();
    }
    
    /**
     * Reads the plain-text key first. If it holds a value, that value is encrypted into the _en
     * key, the plain key is removed and the plain value is returned. Otherwise the _en value is
     * decrypted. For example, plain "abc" gives "abc" now, and the next call finds the plain key
     * gone and decrypts the stored value instead.
     */
    public final static String getCurrentUser(Context context) {
    	String username = getDefaultPrefs(context).getString(CURRENT_USER_KEY, null);
    	// TextUtils.isEmpty treats null and "" alike, so an empty plain-text entry falls through
    	// to the encrypted key and is left in place.
    	if (!TextUtils.isEmpty(username)) {
    		saveCurrentUser(context, username);
    		SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
    		editor.remove(CURRENT_USER_KEY);
    		editor.commit();
    	}else {
    		username = getDefaultPrefs(context).getString(CURRENT_USER_ENC_KEY, null);
    		// A missing or empty encrypted value is returned unchanged, null or "", without
    		// calling decrypt.
    		if (!TextUtils.isEmpty(username)) {
    			username = CryptoUtils.decrypt(username, CIPHER_KEY);
    		}
    	}
    	return username;
    }
    
    /**
     * Both the encrypted and the plain-text keys are removed, so the user is cleared whichever
     * form was stored.
     */
    public final static void clearCurrentUser(Context context) {
    	SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
    	editor.remove(CURRENT_USER_ENC_KEY);
    	editor.remove(CURRENT_USER_KEY);
    	editor.commit();
    }
    
    public final static void saveMemoryUsername(Context context, String username) {
    	SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
    	editor.putString(MEMORY_USERNAME_ENC_KEY, CryptoUtils.encrypt(username, CIPHER_KEY));
    	editor.commit();
    }

    /**
     * Same migration as getCurrentUser, applied to the remembered username keys.
     */
    public final static String getMemoryUsername(Context context) {
    	String username = getDefaultPrefs(context).getString(MEMORY_USERNAME_KEY, null);
		if (!TextUtils.isEmpty(username)) {
			saveMemoryUsername(context, username);
			SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
			editor.remove(MEMORY_USERNAME_KEY);
			editor.commit();
		} else {
			username = getDefaultPrefs(context).getString(MEMORY_USERNAME_ENC_KEY,
					null);
			if (!TextUtils.isEmpty(username)) {
				username = CryptoUtils.decrypt(username, CIPHER_KEY);
			}
		}
    	return username;
    }
    
    /**
     * A null password removes the encrypted entry instead of encrypting null. The plain-text key
     * is removed in every case, so after any call only the encrypted form can remain.
     */
    public final static void saveMemoryPassword(Context context, String pwd) {
    	SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
    	if (pwd == null) {
    		editor.remove(MEMORY_PASSWORD_ENC_KEY);
    	} else {
    		editor.putString(MEMORY_PASSWORD_ENC_KEY, CryptoUtils.encrypt(pwd, CIPHER_KEY));
    	}
    	editor.remove(MEMORY_PASSWORD_KEY);
    	editor.commit();
    }
    
    /**
     * Unlike the username getters this tests for null, not emptiness. A plain-text "" is therefore
     * migrated too: it is encrypted, the plain key is removed, and "" is returned.
     */
    public final static String getMemoryPassword(Context context) {
    	String pwd = getDefaultPrefs(context).getString(MEMORY_PASSWORD_KEY, null);
    	if (pwd != null) {
    		// saveMemoryPassword also removes MEMORY_PASSWORD_KEY, so no separate removal is
    		// needed here.
    		saveMemoryPassword(context, pwd);
    	} else {
    		pwd = getDefaultPrefs(context).getString(MEMORY_PASSWORD_ENC_KEY, null);
    		// An empty or missing encrypted value is returned as is, so callers may get null or
    		// "".
    		if (!TextUtils.isEmpty(pwd)) {
    			pwd = CryptoUtils.decrypt(pwd, CIPHER_KEY);
    		}
    	}
    	return pwd;
    }
    
    public final static void saveUserExperience(Context context, boolean enabled) {
    	SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
    	editor.putBoolean(USER_EXPERIENCE_KEY, enabled);
    	editor.commit();
    }
    
    public final static boolean isUserExperienceEnabled(Context context) {
    	// Defaults to true, so a user who never saved a choice counts as enabled.
    	return getDefaultPrefs(context).getBoolean(USER_EXPERIENCE_KEY, true);
    }
    
    /**
     * Stored in the plugin file, not the default store that holds the other login entries.
     */
    public static void setLastLogin360Account(final Context cx, boolean isLogin360) {
    	savePluginBoolean(cx, LAST_LOGIN_360_ACCOUNT_KEY, isLogin360);
    }
    
    public static boolean getLastLogin360Account(final Context cx, boolean defValue) {
    	return getPluginBooleanWithDefault(cx, LAST_LOGIN_360_ACCOUNT_KEY, defValue);
    }
    
    /**
     * Opens a SharedPreferences file owned by another installed package through its package
     * context. Returns null when that package is not installed, so callers must check the result.
     * MODE_MULTI_PROCESS asks Android to reload the file when it changes on disk, since the other
     * package's process may write it.
     */
    public static SharedPreferences getPackagePrefs(Context cx, String pkgName, String name) {
        Context ct = null;
        try {
            ct = cx.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);
            
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return ct.getSharedPreferences(name, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
    }
}
