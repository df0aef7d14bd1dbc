package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.LoginStat;
import com.qihoo.gamecenter.sdk.common.request.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.init.ServerInitParser;
import com.qihoo.gamecenter.sdk.support.planning.PlanningManager;

import org.json.JSONObject;

/**
 * The game's server configuration after login (getinit): kept, and stored through
 * ServerInitParser (switches, login settings, service and forum links); then the activity popup
 * of the day is asked for (PlanningManager), unless a popup is showing. The popup tells it when it
 * shows and goes.
 */
public class ConfigPrefetcher {

    private static final String TAG = "ConfigPrefetcher";

    private static ConfigPrefetcher instance;

    private JSONObject config;
    private CancelableCallback pending;
    private boolean popupShowing = false;

    public static synchronized ConfigPrefetcher getInstance() {
        if (instance == null) {
            instance = new ConfigPrefetcher();
        }
        return instance;
    }

    public void prefetch() {
        final Context context = LoginStat.getAppContext();
        if (context == null || pending != null) {
            return;
        }
        pending = new CancelableCallback() {
            @Override
            public void onJsonResult(int errorCode, String errorMsg, JSONObject body) {
                pending = null;
                JSONObject data = body == null || body.optInt("errno", -1) != 0 ? null : body.optJSONObject("data");
                Activity activity = LoginStat.getActivity();
                if (data != null) {
                    config = data;
                    ServerInitParser.parseInitResponse(activity, data.toString());
                }
                String qid = CurrentUser.getQid();
                if (!popupShowing && !TextUtils.isEmpty(qid)) {
                    PlanningManager.getInstance(activity != null ? activity : context).requestPlanning(qid);
                }
            }
        };
        new ApiRequest(context, "getinit").executeWithCallback(pending);
    }

    public void reset() {
        if (pending != null) {
            pending.cancel();
            pending = null;
        }
        config = null;
        popupShowing = false;
    }

    public void onPopupShown() {
        SdkLog.logDebug(TAG, "popup shown");
        popupShowing = true;
    }

    public void onPopupDismissed() {
        SdkLog.logDebug(TAG, "popup dismissed");
        popupShowing = false;
    }
}
