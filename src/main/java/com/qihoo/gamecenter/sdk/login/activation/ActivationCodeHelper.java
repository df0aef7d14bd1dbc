/*
 * Keeps a per-user activation flag in plugin preferences so that an activation confirmed once can
 * be read back later. Both methods log the qid and the flag.
 */
package com.qihoo.gamecenter.sdk.login.activation;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.realname.PluginPrefs;

public class ActivationCodeHelper {

    private static final String LOG_TAG = "ActivationCodeHelper";
    /**
     * Each user gets its own key by concatenation. For example, qid 12345 becomes
     * activated_user_12345, and a null qid gives activated_user_null.
     */
    private static final String ACTIVATED_KEY_PREFIX = "activated_user_";

    /**
     * A user who was never recorded reads as false through the supplied default.
     */
    public static boolean isUserActivated(Context ctx, String qid) {
        // 获取激活状态
        boolean ret = PluginPrefs.getPluginBooleanWithDefault(ctx, ACTIVATED_KEY_PREFIX + qid, false);
        SdkLog.logDebug(LOG_TAG, "isUserActivated, qid: ", qid, " activated: ", ret);
        return ret;
    }

    public static void setUserActivated(Context ctx, String qid, boolean activated) {
        SdkLog.logDebug(LOG_TAG, "setUserActivated, qid: ", qid, " activated: ", activated);
        PluginPrefs.savePluginBoolean(ctx, ACTIVATED_KEY_PREFIX + qid, activated);
    }

}
