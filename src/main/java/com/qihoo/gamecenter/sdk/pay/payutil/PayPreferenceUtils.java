/*
 * Wraps PreferenceUtils with named keys for the pay flow; each method reads or writes one
 * preference entry and keeps no state of its own. Two pairs add structure. saveWithExpiry and
 * getUnexpiredName store a JSON entry that carries an expiry timestamp. The dai kou and
 * ask-install methods build one key per name or index by appending the argument to a fixed prefix.
 * Getters supply their own defaults, so a value that was never written still gives a defined
 * result.
 */
package com.qihoo.gamecenter.sdk.pay.payutil;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.JsonUtils;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPreferenceUtils {

    public static final String STATE_PARAM_OUT_KEY = "state_param_save_out";
    public static final String MEMORY_PASSWORD_KEY = "is_memory_password_key";

    public static final String SEPARATOR = "|";
    public static final String ACCOUNT_COOKIE_ACTION = "com.qihoo.gamecenter.sdk.account.cookie";
    public static final String ACCOUNT_NONE_ACTION = "com.qihoo.gamecenter.sdk.account.none";
    public static final String ACCOUNT_EXIST_ACTION = "com.qihoo.gamecenter.sdk.account.exist";
    public static final String EXPLAIN_ACTION_PREFIX = "com.qihoo.gamecenter.sdk.pay.explain.";
    /**
     * Pay type cache keys; PayTypeUtils chooses between the two with CurrentUser.isQiku, so each
     * kind of user keeps its own cached list.
     */
    public static final String QIKU_PAY_TYPES_KEY = "com.qihoo.gamecenter.sdk.pay.qiku.types_v105";
    public static final String PAY_TYPES_KEY = "com.qihoo.gamecenter.sdk.pay.types_v105";

    private static final String TAG = "PayPreferenceUtils";
    /**
     * Holds the last_modified stamp of the last server pay-type list whose records were parsed;
     * PayTypeUtils compares against it so it can skip an unchanged list.
     */
    private static final String LAST_MODIFIED_KEY = "last_modified_v105";
    public static final String USER_EXPERIENCE_KEY = "user_experience_key";
    private static final String PAY_MONEY_KEY = "pay_money_key";
    private static final String PAY_SUCCESS_STATUS_KEY = "pay_success_status_key";
    public static final String ASK_INSTALL_ACCOUNT_CENTER_KEY = "is_ask_install_account_center";
    private static final String STATE_PARAM_IN_KEY = "state_param_save_in";
    private static final String USER_RESET_VERIFY_LIMIT_KEY = "user_reset_verify_limit";
    /**
     * Both dai kou keys are used as prefixes: the name argument is appended, so each name gets its
     * own flag.
     */
    public static final String ALI_DAI_KOU_CHECKED_KEY = "ali_pay_dai_kou_checked_status";
    public static final String ALI_DAI_KOU_FIRST_CHECKED_KEY = "ali_pay_dai_kou_is_first_checked";
    private static SharedPreferences prefs;

    // Stores the value with an expiry three minutes after curTime
    public static void saveWithExpiry(Context context, String key, String val, long curTime) {
        try {
            JSONObject entry = new JSONObject();
            entry.put("name", val);
            // With curTime 1000000 the stored expires value is 1180000, and getUnexpiredName
            // compares against that number.
            entry.put("expires", curTime + 180000);
            PreferenceUtils.putString(context, key, entry.toString());
        } catch (JSONException e) {
            // On a JSON failure nothing is written, so any earlier entry under key stays in place.
            SdkLog.logError("PayPreferenceUtils", e.toString());
        }
    }

    public static void setResetVerifyLimit(Context context, long limit) {
        PreferenceUtils.putLong(context, USER_RESET_VERIFY_LIMIT_KEY, limit);
    }

    /**
     * Synchronized on the class, so concurrent saves through this method run one at a time; the
     * matching getter is not synchronized.
     */
    public static synchronized void saveStateParamOut(Context context, String stateParam) {
        PreferenceUtils.putString(context, STATE_PARAM_OUT_KEY, stateParam);
    }

    public static String getPaySuccessStatus(Context context) {
        // Gives an empty string, not null, when no status was saved.
        return PreferenceUtils.getString3(context, PAY_SUCCESS_STATUS_KEY, "");
    }

    public static long getLastModified(Context context) {
        return PreferenceUtils.getLong2(context, LAST_MODIFIED_KEY );
    }

    public static boolean isUserExperienceEnabled(Context context) {
        return PreferenceUtils.getBoolean(context, USER_EXPERIENCE_KEY, true);
    }

    public static long getResetVerifyLimit(Context context) {
        // Defaults to 20000 (0x4e20) when no limit has been saved.
        return PreferenceUtils.getLong3(context, USER_RESET_VERIFY_LIMIT_KEY, 0x4e20L);
    }

    public static boolean isAskInstallAccountCenter(Context context) {
        return PreferenceUtils.getBoolean(context, ASK_INSTALL_ACCOUNT_CENTER_KEY, true);
    }

    public static void clearStateParamIn(Context context) {
        // Clearing writes an empty string rather than removing the key.
        PreferenceUtils.putString(context, STATE_PARAM_IN_KEY, "");
    }

    public static String getStateParamOut(Context context) {
        return PreferenceUtils.getString3(context, STATE_PARAM_OUT_KEY , null);
    }

    public static long getPayMoney(Context context) {
        // The amount is kept as the string passed to savePayMoney and is turned back into a long
        // by FileUtils.parseLong on every read.
        return FileUtils.parseLong(PreferenceUtils.getString2(context, PAY_MONEY_KEY));
    }

    public static void savePayMoney(Context context, String money) {
        PreferenceUtils.putString(context, PAY_MONEY_KEY, money);
    }

    public static void savePaySuccessStatus(Context context, String paramString) {
        PreferenceUtils.putString(context, PAY_SUCCESS_STATUS_KEY, paramString);
    }

    public static void setUserExperienceEnabled(Context context, boolean enabled) {
        PreferenceUtils.putBoolean(context, USER_EXPERIENCE_KEY, enabled);
    }

    public static void setDaiKouFirstChecked(Context context, String name, boolean checked) {
        PreferenceUtils.putBoolean(context, ALI_DAI_KOU_FIRST_CHECKED_KEY + name, checked);
    }

    public static boolean isDaiKouFirstChecked(Context context, String name) {
        return PreferenceUtils.getBoolean(context, ALI_DAI_KOU_FIRST_CHECKED_KEY + name, false);
    }

    // Returns the stored value while it has not yet expired
    public static String getUnexpiredName(Context context, String keyName, long curTime) {
        // Expects the JSON written by saveWithExpiry; optLong gives 0 when expires is missing, so
        // such an entry counts as expired for any positive curTime.
        JSONObject entry = JsonUtils.parseJson(PreferenceUtils.getString2(context, keyName));
        // The comparison is strict: with expires 1180000, curTime 1179999 returns the name and
        // curTime 1180000 returns null.
        if (curTime < entry.optLong("expires")) {
            return entry.optString("name");
        }
        return null;
    }

    public static void setAskInstallAccountCenter(Context context, boolean ask) {
        PreferenceUtils.putBoolean(context, ASK_INSTALL_ACCOUNT_CENTER_KEY, ask);
    }

    public static void setAskInstallAccountCenterForIndex(Context context, boolean ask, int index) {
        // Negative indexes are ignored; index 0 writes the base key with a trailing "0".
        if (index >= 0) {
            PreferenceUtils.putBoolean(context, ASK_INSTALL_ACCOUNT_CENTER_KEY + index, ask);
        }
    }

    public static boolean isAskInstallAccountCenterForIndex(Context context, int index) {
        boolean ask = false;
        // Only positive indexes are looked up, with a default of true; zero or a negative index
        // gives false without reading preferences.
        if (index > 0) {
            ask = PreferenceUtils.getBoolean(context, ASK_INSTALL_ACCOUNT_CENTER_KEY + index, true);
        }
        return ask;
    }

    public static void setLastModified(Context context, long lastModified) {
        PreferenceUtils.putLong(context, LAST_MODIFIED_KEY , lastModified);
    }

    public static String getStateParamIn(Context context) {
        return PreferenceUtils.getString3(context, STATE_PARAM_IN_KEY, null);
    }

    public static void setDaiKouChecked(Context context, String name, boolean checked) {
        PreferenceUtils.putBoolean(context, ALI_DAI_KOU_CHECKED_KEY + name, checked);
    }

    public static boolean isDaiKouChecked(Context context, String name) {
        return PreferenceUtils.getBoolean(context, ALI_DAI_KOU_CHECKED_KEY + name, false);
    }
}
