package com.ws.gc.sdk.one;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;
import com.ws.gc.sdk.one.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds what the bridge works with: the game's activity and application (from Unity's player), the
 * Unity object and method that receive the results, and a handler on the main thread. Results go
 * to the game as JSON through UnityPlayer.UnitySendMessage(object, method, json):
 * {"biz":…,"status":"success"[,"data":{…}]} or {"biz":…,"status":"error","error":{…}}.
 */
public class SdkHolder {

    private static final String TAG = "SdkHolder";
    private static SdkHolder instance = null;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity = null;
    private Application application = null;
    private String callbackObject = null;
    private String callbackMethod = null;

    private SdkHolder() {
    }

    public static synchronized SdkHolder getInstance() {
        if (instance == null) {
            instance = new SdkHolder();
        }
        return instance;
    }

    /**
     * Takes the game's activity from Unity's player, and its application.
     */
    public void init() {
        Activity current = UnityPlayer.currentActivity;
        if (current != null) {
            activity = current;
            application = current.getApplication();
        }
        Logger.debug(TAG, "init activity=" + activity);
    }

    public Handler getHandler() {
        return handler;
    }

    public Application getApplication() {
        return application;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return application != null ? application : activity;
    }

    public void setCallback(String objName, String methodName) {
        callbackObject = objName;
        callbackMethod = methodName;
    }

    public void onBizSuccess(String biz) {
        send(result(biz, "success"));
    }

    public void onBizResult(String biz, String dataJson) {
        JSONObject json = result(biz, "success");
        try {
            json.put("data", TextUtils.isEmpty(dataJson) ? new JSONObject() : new JSONObject(dataJson));
        } catch (JSONException e) {
            Logger.error(TAG, "onBizResult bad data " + dataJson);
            try {
                json.put("data", dataJson);
            } catch (JSONException ignored) {
            }
        }
        send(json);
    }

    public void sendError(String biz, String errType, String errCode, String subErrCode, String errMsg) {
        JSONObject json = result(biz, "error");
        try {
            JSONObject error = new JSONObject();
            error.put("type", errType == null ? "" : errType);
            error.put("code", errCode == null ? "" : errCode);
            error.put("sub_code", subErrCode == null ? "" : subErrCode);
            error.put("msg", errMsg == null ? "" : errMsg);
            json.put("error", error);
        } catch (JSONException e) {
            Logger.error(TAG, "sendError " + e);
        }
        send(json);
    }

    private static JSONObject result(String biz, String status) {
        JSONObject json = new JSONObject();
        try {
            json.put("biz", biz == null ? "" : biz);
            json.put("status", status);
        } catch (JSONException e) {
            Logger.error(TAG, "result " + e);
        }
        return json;
    }

    /**
     * Sends to the Unity object and method that init named; before that there is no one to send to.
     */
    private void send(JSONObject json) {
        if (TextUtils.isEmpty(callbackObject) || TextUtils.isEmpty(callbackMethod)) {
            Logger.error(TAG, "no Unity callback yet, dropped: " + json);
            return;
        }
        Logger.debug(TAG, "to Unity " + callbackObject + "." + callbackMethod + ": " + json);
        UnityPlayer.UnitySendMessage(callbackObject, callbackMethod, json.toString());
    }
}
