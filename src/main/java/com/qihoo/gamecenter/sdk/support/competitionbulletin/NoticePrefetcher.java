package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Context;

import com.qihoo.gamecenter.sdk.common.LoginStat;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.notice.NoticeManager;

/**
 * The game notice after login: asks NoticeManager once per session for this device's notice
 * (get_app_notice.json), which shows it over the game; a reset lets the next login ask again.
 */
public class NoticePrefetcher {

    private static final String TAG = "NoticePrefetcher";

    private static NoticePrefetcher instance;

    private boolean requested = false;

    public static synchronized NoticePrefetcher getInstance() {
        if (instance == null) {
            instance = new NoticePrefetcher();
        }
        return instance;
    }

    public void prefetch(boolean loggedIn) {
        if (!loggedIn) {
            reset(false);
            return;
        }
        if (requested) {
            return;
        }
        // The notice is a panel over the game's window, so the game's activity hosts it.
        Activity activity = LoginStat.getActivity();
        Context context = activity != null ? activity : LoginStat.getAppContext();
        if (context == null) {
            return;
        }
        requested = true;
        SdkLog.logDebug(TAG, "request notice");
        NoticeManager.getInstance(context).requestNotice(FileUtils.getDeviceId(context));
    }

    public void reset(boolean loggedIn) {
        SdkLog.logDebug(TAG, "reset ", loggedIn);
        requested = false;
    }

    public void onLoginResult(boolean success) {
        if (success) {
            prefetch(true);
        } else {
            reset(false);
        }
    }
}
