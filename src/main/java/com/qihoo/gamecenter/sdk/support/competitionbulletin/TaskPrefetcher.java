package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.LoginStat;
import com.qihoo.gamecenter.sdk.common.request.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's game tasks (gettask), fetched after login and kept until the float menu goes.
 */
public class TaskPrefetcher {

    private static final String TAG = "TaskPrefetcher";

    private static TaskPrefetcher instance;

    private JSONArray tasks;
    private CancelableCallback pending;

    public static synchronized TaskPrefetcher getInstance() {
        if (instance == null) {
            instance = new TaskPrefetcher();
        }
        return instance;
    }

    public void prefetch() {
        Context context = LoginStat.getAppContext();
        if (context == null || pending != null) {
            return;
        }
        pending = new CancelableCallback() {
            @Override
            public void onJsonResult(int errorCode, String errorMsg, JSONObject body) {
                pending = null;
                JSONObject data = body == null || body.optInt("errno", -1) != 0 ? null : body.optJSONObject("data");
                tasks = data == null ? null : data.optJSONArray("tasks");
                SdkLog.logDebug(TAG, "tasks kept: ", tasks == null ? 0 : tasks.length());
            }
        };
        new ApiRequest(context, "gettask").executeWithCallback(pending);
    }

    public void reset() {
        if (pending != null) {
            pending.cancel();
            pending = null;
        }
        tasks = null;
    }
}
