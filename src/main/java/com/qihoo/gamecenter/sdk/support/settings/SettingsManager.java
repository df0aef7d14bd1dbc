/*
 * Keeps one lazily created settings object, and clears the stored login session and current user
 * when the floating window is told the user has logged out.
 */
package com.qihoo.gamecenter.sdk.support.settings;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;

public class SettingsManager {

    private static final String TAG = "SettingsManager";
    private static SettingsManager instance;
    private Context context;

    /**
     * The context from the first call is kept; contexts passed later are ignored.
     */
    public static SettingsManager getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsManager(context);
        }
        return instance;
    }

    private SettingsManager(Context context) {
        this.context = context;
    }

    public void syncLoginStatusToFloatWindow(boolean isLogin) {
        SdkLog.logDebug(TAG, "syncLoginStatusToFloatWindow login: " + isLogin);
        // Only a logout does anything here; passing true just logs.
        if (!isLogin) {
            LoginSession.clear();
            CurrentUser.clear();
        }
    }

}
