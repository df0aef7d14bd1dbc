/*
 * Receives JSON requests from Unity, turns each into a Matrix call, and reports outcomes back
 * through SdkHolder's onBizResult, onBizSuccess and sendError. The three public entry points
 * (init, action and uninit) post their work to SdkHolder's handler and return 0 at once, so Unity
 * learns the real outcome only from those callbacks. Each request names its operation in a "biz"
 * code, and anUnityOneSDKActionInMainThread dispatches on it. Version and log requests are
 * accepted before init finishes; the rest are rejected until mSDKCallback receives action 2092 and
 * sets mIsInitEnd. Login stores mAccessToken, which pay, report and real-name requests require,
 * and logout clears it, while a confirmed quit resets mIsInitEnd. Matrix answers arrive as JSON
 * strings in IDispatcherCallback instances, which read errno or error_code and map them to error
 * types such as CANCEL, DEF or THRBL.
 */
package com.ws.gc.sdk.one;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.ws.gc.sdk.one.util.Logger;
import com.ws.gc.sdk.one.util.Preferences;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session state (token, user id, init flag, orientation) lives in instance fields, so init,
 * actions and uninit must all go through the same instance; a new instance starts with mIsInitEnd
 * false.
 */
public class OneSdkAndroidUnityManager {

    /**
     * Only calls SdkHolder.getInstance() and discards the result, so any effect comes from that
     * call itself.
     */
    public OneSdkAndroidUnityManager() {
        SdkHolder.getInstance();
    }

    /**
     * Unity初始化OneSdk接口：
     */
    public int anUnityInitOneSDK(final String paramJson) {
        // SdkHolder.init() runs synchronously on the calling thread before the real work is posted
        // to the handler. The method returns 0 whatever happens later.
        SdkHolder.getInstance().init();
        SdkHolder.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    anUnityInitOneSDKInMainThread(paramJson);
                } catch (Throwable tw) {
                    Logger.debug(TAG, "anUnityInitOneSDK() Throwable=" + tw.toString());
                    // A Throwable is not propagated, because run() executes on the handler's
                    // thread where no caller waits; it is reported instead as a BIZ-1100 THRBL
                    // error with code INIT-E.
                    sendErrorFull("BIZ-1100", "THRBL", "INIT-E", null, tw.toString());
                    tw.printStackTrace();
                }
            }
        });

        return 0;
    }

    /**
     * 真正的，初始化接口
     *
     * @param paramJson 初始化接口配置参数
     */
    public int anUnityInitOneSDKInMainThread(String paramJson) {

        // A second call made while a Sub call is still running gets -9, and no error is sent to
        // Unity.
        if( isInitializing ) {
            return -9;
        }
        isInitializing = true;
        // The Sub result is returned unchanged: 0 when Matrix was handed the request, or -1 to -4
        // for the failures reported inside Sub.
        int haha = anUnityInitOneSDKInMainThreadSub(paramJson);
        isInitializing = false;

        return  haha;
    }
    public int anUnityInitOneSDKInMainThreadSub(String paramJson)
    {
        // mIsInitEnd is set only by mSDKCallback on action 2092. A repeat call that arrives before
        // that callback therefore passes this check.
        if(mIsInitEnd) {
            sendErrorFull("BIZ-1100", "REINITSDK", null, null, "Reinit.");
            return -1;
        }

        // Needs an application from SdkHolder and a non-empty string. A null or "" paramJson
        // returns -2 with error code 192001.
        if(SdkHolder.getInstance().getApplication() == null || paramJson == null || paramJson.length() <= 0) {
            Logger.error(TAG, "init android one sdk error, json param empty");
            sendErrorFull("BIZ-1100", "JSON", "192001", null, "Error json.");
            return -2;
        }

        String strBizCode = "";
        String objName = "";
        String methodName = "";
        // A parse failure is only logged. objName and methodName keep their "" defaults, so the
        // check below then fails with -3.
        try {
            JSONObject jsonObj = new JSONObject(paramJson);
            strBizCode = jsonObj.optString("biz");

            JSONObject jData = jsonObj.optJSONObject("data");
            if(jData != null) {
                objName = jData.optString("callback_object_name");
                methodName = jData.optString("callback_method_name");
            }
        } catch (Throwable e) {
            Logger.error(TAG, "getBizCode() Throwable=" + e.toString());
        }

        if( objName == null || objName.length() <= 0 ||
                methodName == null || methodName.length() <= 0) {
            Logger.error(TAG, "init android one sdk error, object name or method name empty");
            sendErrorFull("BIZ-1100", "JSON", "192002", null, "No [callback_object_name] or [callback_method_name] in JSON.");
            return -3;
        }

        // The callback names are registered before the biz code is checked, so a request with a
        // wrong biz still leaves them set.
        SdkHolder.getInstance().setCallback(objName, methodName);

        // The comparison ignores case, so "biz-1100" passes. A missing biz yields "" from
        // optString and fails here with -4.
        if("BIZ-1100".compareToIgnoreCase(strBizCode) != 0) {
            sendErrorFull("BIZ-1100", "JSON", "192003", null, "Error [biz] in JSON.");
            return -4;
        }

        boolean logEnable = false;
        String ball_position = "";

        // The JSON is parsed a second time. data is non-null here, since the callback names were
        // read from it. is_landscape defaults to true, and logging is on only when open_log is
        // exactly "1"; a Throwable restores those defaults.
        try {
            JSONObject jsonObj = new JSONObject(paramJson);
            JSONObject jData = jsonObj.optJSONObject("data");
            mIsLandScape = jData.optBoolean("is_landscape", true);
            logEnable = "1".equals(jData.optString("open_log", "0"));
            ball_position = jData.optString("ball_position", "");
        } catch (Throwable e) {
            Logger.debug(TAG, "anUnityInitOneSDK() Throwable=" + e.toString());
            mIsLandScape = true;
            logEnable = false;
        }
        // Logging is switched before Matrix starts, and the same logEnable value is passed to
        // Matrix.setActivity below.
        Logger.setEnabled(logEnable);
        subInit_SetBallPosition(ball_position);

        // Matrix.initInApplication runs before Matrix.setActivity. mSDKCallback, handed over here,
        // later receives Matrix action codes, including 2092, which completes init. Returning 0
        // means only that the request was handed over.
        Matrix.initInApplication(SdkHolder.getInstance().getApplication());
        Matrix.setActivity(SdkHolder.getInstance().getActivity(), mSDKCallback, logEnable);

        return 0;
    }

    public int actionOneSdkVersionInfo(String paramJson) {
        /* Unity调用这个方法来设置OneSdk的版本信息 */
        Logger.debug(TAG, "actionOneSdkVersionInfo() paramJson=" + paramJson);

        try {
            // A missing version_name or version_code falls back to 1.0.0000 and 100000. A
            // JSONException nulls both, and actionGetVersion later reports them as "". No success
            // message is sent on either path, and the dispatcher's Runnable discards the return
            // value.
            JSONObject jData = new JSONObject(paramJson).optJSONObject("data");
            mOneSdkVersionName = jData.optString("version_name", "1.0.0000");
            mOneSdkVersionCode = jData.optString("version_code", "100000");
            Logger.debug(TAG, "actionOneSdkVersionInfo() mOneSdkVersionName=" + mOneSdkVersionName + ", mOneSdkVersionCode=" + mOneSdkVersionCode);
        } catch (JSONException e) {
            mOneSdkVersionName = null;
            mOneSdkVersionCode = null;
            e.printStackTrace();
            Logger.debug(TAG, "actionOneSdkVersionInfo() Throwable=" + e.toString());
            return -2;
        }
        return 0;
    }
    /**
     * Needs a non-empty body, a login token and an activity, checked in that order; each failure
     * sends its own BIZ-1402 error and return code.
     */
    private int actionReportDot(String paramJson) {
        if(TextUtils.isEmpty(paramJson)) {
            sendErrorFull("BIZ-1402", "JSON", "192001", null, "report data is empty");
            return -1;
        }
        if(TextUtils.isEmpty(mAccessToken) || SdkHolder.getInstance().getActivity() == null) {
            sendErrorFull("BIZ-1402", "NOLOGIN", null, null, "user not login");
            return -2;
        }

        try {
            JSONObject jsonObj = new JSONObject(paramJson);
            JSONObject jData = jsonObj.optJSONObject("data");
            if(jData == null) {
                sendErrorFull("BIZ-1402", "JSON", "192002", null, "No [data] in JSON.");
                return -3;
            }

            JSONObject createRoleData = jData.optJSONObject("create_role");
            if(createRoleData == null) {
                sendErrorFull("BIZ-1402", "JSON", "192003", null, "No [create_role] in JSON.");
                return -4;
            }

            // Each Unity field is copied under the key Matrix expects (sid→zoneid,
            // profid→professionid, and so on). Absent numeric-style fields default to "0" and name
            // fields to "-"; for example, a create_role without sname yields zonename "-".
            HashMap<String,String> event = new HashMap<String,String>();
            event.put("type", "createRole");
            event.put("zoneid", createRoleData.optString("sid", "0"));
            event.put("zonename", createRoleData.optString("sname", "-"));
            event.put("roleid", createRoleData.optString("roleid", "0"));
            event.put("rolename", createRoleData.optString("rolename", "-"));
            event.put("professionid", createRoleData.optString("profid", "0"));
            event.put("profession", createRoleData.optString("profname", "-"));
            event.put("rolelevel", createRoleData.optString("rolelevel", "0"));
            event.put("vip", createRoleData.optString("vip", "0"));
            event.put("balance", createRoleData.optString("balance", "0"));  //金额
            event.put("partyid", createRoleData.optString("partyid", "0"));
            event.put("partyname", createRoleData.optString("partyname", "-"));

            //调用统计参数
            Matrix.statEventInfo(SdkHolder.getInstance().getActivity(), event);

            // Success is reported only after statEventInfo returns without throwing. A Throwable
            // maps to THRBL 192004 and return -5.
            SdkHolder.getInstance().onBizSuccess("BIZ-1402");
        } catch (Throwable e) {
            sendErrorFull("BIZ-1402", "THRBL", "192004", null, e.toString());
            e.printStackTrace();
            return -5;
        }

        return 0;
    }
    /**
     * Reachable before init completes, because the dispatcher handles BIZ-1404 ahead of the
     * mIsInitEnd check.
     */
    public int actionSetLog(String paramJson) {
        if(TextUtils.isEmpty(paramJson)) {
            sendErrorFull("BIZ-1404", "JSON", "192001", null, "Empty json.");
            return -1;
        }

        try {
            JSONObject jData = new JSONObject(paramJson).optJSONObject("data");
            if(jData == null) {
                sendErrorFull("BIZ-1404", "JSON", "192002", null, "No [data] in JSON.");
                return -2;
            }

            // Only the exact string "1" enables logging. "true", 1 read as "1"? no: any other
            // text, or a missing key, disables it.
            if("1".equals(jData.optString("open_log", "0"))) {
                Logger.setEnabled(true);
            } else {
                Logger.setEnabled(false);
            }
            SdkHolder.getInstance().onBizSuccess("BIZ-1404");
        } catch (Throwable e) {
            sendErrorFull("BIZ-1404", "THRBL", "192003", null, e.toString());
            e.printStackTrace();
            return -3;
        }
        return 0;
    }

    public int actionGetVersion() {
        // Null versions, either never set or nulled by a parse error in actionOneSdkVersionInfo,
        // become "" so the output shows "" rather than "null".
        if(mOneSdkVersionName == null) {
            mOneSdkVersionName = "";
        }
        if(mOneSdkVersionCode == null) {
            mOneSdkVersionCode = "";
        }

        // The JSON is built by concatenation, with each value placed between quotes as is. For
        // example, name 1.0.0000 and code 100000 produce
        // {"version_name":"1.0.0000","version_code":"100000","sdk_info":"…","sub_sdk":{…}}, with
        // sub_sdk holding Matrix's own version pair.
        String subSdkVersion = "{\"version_name\":\"" + Matrix.getVersionName(SdkHolder.getInstance().getContext()) + "\",\"version_code\":\"" + Matrix.getVersionCode(SdkHolder.getInstance().getContext()) + "\"}";
        String dataJson = "{\"version_name\":\"" + mOneSdkVersionName + "\",\"version_code\":\"" + mOneSdkVersionCode + "\",\"sdk_info\":\"Access to Android GNUnion SDK.\",\"sub_sdk\":" + subSdkVersion + "}";
        SdkHolder.getInstance().onBizResult("BIZ-1403", dataJson);
        return 0;
    }
    /**
     * Returns -1 without a Unity message when no application is set. Otherwise the outcome arrives
     * later in mLoginCallback and is reported under BIZ-13200.
     */
    public int actionUnityLogin(String paramJson) {
        if(SdkHolder.getInstance().getApplication() == null)
            return -1;

        Logger.debug(TAG, "Login() " + Thread.currentThread().getName() + "--" + Thread.currentThread().getId());

        // The Intent targets ContainerActivity and carries the stored orientation flag from init.
        Intent intent = new Intent(SdkHolder.getInstance().getContext(), ContainerActivity.class);
        intent.putExtra("screen_orientation", mIsLandScape);
        intent.putExtra("function_code", 257);//调用登陆接口
        intent.putExtra("show_autologin_switch", true);//是否显示自动登陆按钮
        intent.putExtra("autologin_noui", false);//是否开启无UI自动登陆
        Matrix.execute(SdkHolder.getInstance().getActivity(), intent, mLoginCallback);

        return 0;
    }

    public int actionUnityLogout(String paramJson) {
        if(SdkHolder.getInstance().getApplication() == null)
            return -1;

        Logger.debug(TAG, "anUnityLogout() " + Thread.currentThread().getName() + "--" + Thread.currentThread().getId());

        // Unlike login, this Intent has no target component; only function_code 265 is passed to
        // Matrix.execute.
        Intent intent = new Intent();
        intent.putExtra("function_code", 265);
        // The response is parsed by subLogoutResult, which clears the token and user id only when
        // errno is 0.
        Matrix.execute(SdkHolder.getInstance().getActivity(), intent, new IDispatcherCallback(){
            @Override
            public void onFinished(String data) {
                subLogoutResult(data);
            }
        });

        return 0;
    }

    /**
     * Also called by mSDKCallback on action 258 with a null paramJson, which this method never
     * reads. It uses Matrix.invokeActivity rather than execute, and results reach
     * mSwitchLoginCallback under BIZ-13202.
     */
    private int actionUnitySwitchLogin(String paramJson) {
        if(SdkHolder.getInstance().getApplication() == null)
            return -1;

        Logger.debug(TAG, "anUnitySwitchLogin() " + Thread.currentThread().getName() + "--" + Thread.currentThread().getId());

        Intent intent = new Intent(SdkHolder.getInstance().getContext(), ContainerActivity.class);
        intent.putExtra("show_autologin_switch", true);
        intent.putExtra("screen_orientation", mIsLandScape);
        intent.putExtra("function_code", 258);
        Matrix.invokeActivity(SdkHolder.getInstance().getActivity(), intent, mSwitchLoginCallback);

        return 0;
    }
    /**
     * Dispatched as BIZ-1300, but every pay error and result below is reported as BIZ-1301. A
     * missing application or body returns -1 with only a log line and no Unity message.
     */
    public int actionUnityPayProduct(String paramJson) {
        if(SdkHolder.getInstance().getApplication() == null || paramJson == null || paramJson.length() <= 0)
        {
            Logger.debug(TAG, "Pay() " + Thread.currentThread().getName() + "--" + Thread.currentThread().getId() + ", paramJson=error");
            return -1;
        }

        // The login gate is only a non-empty token. The uid sent to Matrix comes from the pay JSON
        // itself inside subPayProduct.
        if(TextUtils.isEmpty(mAccessToken)) {
            sendErrorFull("BIZ-1301", "NOLOGIN", null, null, "user not login");
            return -2;
        }
        Logger.debug(TAG, "Pay() " + Thread.currentThread().getName() + "--" + Thread.currentThread().getId() + ", paramJson=" + paramJson);

        subPayProduct(paramJson);
        return 0;
    }
    private int actionOpenRealUser(String paramJson) {
        if(TextUtils.isEmpty(mAccessToken) || SdkHolder.getInstance().getActivity() == null) {
            sendErrorFull("BIZ-1205", "NOLOGIN", null, null, "user not login");
            return -1;
        }

        // getQidFromJson overwrites mQid from data.uid, so a request without a uid also clears any
        // id kept from an earlier query, and then fails with -2.
        getQidFromJson(paramJson);
        if(TextUtils.isEmpty(mQid)) {
            sendErrorFull("BIZ-1205", "JSON", "201001", null, "No [uid] in json.");
            return -2;
        }

        // Function code 260 with the user id and orientation. The response shape handled for it is
        // the errno/data branch in returnRealUserRelease.
        Bundle bundle_test = new Bundle();
        bundle_test.putBoolean("screen_orientation", mIsLandScape);
        bundle_test.putString("qihoo_user_id", mQid);
        bundle_test.putString("ui_background_pictrue", "");
        bundle_test.putInt("function_code", 260);
        Intent intent = new Intent(SdkHolder.getInstance().getActivity(), ContainerActivity.class);
        intent.putExtras(bundle_test);
        Matrix.invokeActivity(SdkHolder.getInstance().getActivity(), intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                returnRealUserRelease("BIZ-1205", data);
            }
        });

        return 0;
    }
    private int actionQueryRealUser(String paramJson) {
        if(TextUtils.isEmpty(mAccessToken) || SdkHolder.getInstance().getActivity() == null) {
            sendErrorFull("BIZ-1204", "NOLOGIN", null, null, "user not login");
            return -1;
        }

        // Unlike the open request, the user id is not taken from the Unity JSON; paramJson is
        // unused here.
        Bundle bundle_test = new Bundle();
        bundle_test.putString("access_token", mAccessToken);
        // The signed-in user's id is queried, and the result carries it back as "uid".
        mQid = LoginSession.getQid();
        bundle_test.putString("qihoo_user_id", mQid);
        bundle_test.putInt("function_code", 2052);
        Intent intent = new Intent(SdkHolder.getInstance().getActivity(), ContainerActivity.class);
        intent.putExtras(bundle_test);
        // Uses Matrix.execute, whose answer is parsed under BIZ-1204. The same parser also
        // receives action 2093 from mSDKCallback.
        Matrix.execute(SdkHolder.getInstance().getActivity(), intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                returnRealUserRelease("BIZ-1204", data);
            }
        });

        return 0;
    }

    /**
     * Unity执行OneSdk业务接口
     */
    public int anUnityOneSDKAction(final String paramJson) {
        // Unlike init, SdkHolder.init() is not called here. The caller always gets 0, and the
        // handler thread reports the real outcome.
        SdkHolder.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    anUnityOneSDKActionInMainThread(paramJson);
                } catch (Throwable tw) {
                    Logger.debug(TAG, "anUnityOneSDKAction() Throwable=" + tw.toString());
                    // mCurBizCode is set at the start of the dispatch, so the error is labelled
                    // with this request's code, or null if getBizCode could not parse it.
                    sendErrorFull(mCurBizCode, "THRBL", "ACTION-E", null, tw.toString());
                    tw.printStackTrace();
                }
            }
        });

        return 0;
    }

    private int anUnityOneSDKActionInMainThread(String paramJson)
    {
        // getBizCode returns null for unparseable JSON. String.compareToIgnoreCase(null) then
        // throws NullPointerException, which the Runnable's catch reports as THRBL ACTION-E.
        mCurBizCode = getBizCode(paramJson);
        // These three codes run before the init check, so Unity can set version info, read
        // versions and toggle logging at any time.
        if("BIZ-1409".compareToIgnoreCase(mCurBizCode) == 0)
            return actionOneSdkVersionInfo(paramJson);
        else if("BIZ-1403".compareToIgnoreCase(mCurBizCode) == 0)
            return actionGetVersion();
        else if("BIZ-1404".compareToIgnoreCase(mCurBizCode) == 0)
            return actionSetLog(paramJson);

        if(!mIsInitEnd)
        {
            // Reached with "" when biz is absent. It is replaced by err-biz-code so the error
            // still carries a label.
            if(TextUtils.isEmpty(mCurBizCode)) {
                mCurBizCode = "err-biz-code";
            }
            sendErrorFull(mCurBizCode, "NOINITSDK", null, null, "OneSdk not init or init not end.");
            return -1;
        }

        // Matching ignores case. Any code not listed falls through to a NOSUP error with return
        // -2.
        if("BIZ-13200".compareToIgnoreCase(mCurBizCode) == 0)
            return actionUnityLogin(paramJson);
        else if("BIZ-1201".compareToIgnoreCase(mCurBizCode) == 0)
            return actionUnityLogout(paramJson);
        else if("BIZ-13202".compareToIgnoreCase(mCurBizCode) == 0)
            return actionUnitySwitchLogin(paramJson);
        else if("BIZ-1300".compareToIgnoreCase(mCurBizCode) == 0)
            return actionUnityPayProduct(paramJson);
        else if("BIZ-1204".compareToIgnoreCase(mCurBizCode) == 0)
            return actionQueryRealUser(paramJson);
        else if("BIZ-1205".compareToIgnoreCase(mCurBizCode) == 0)
            return actionOpenRealUser(paramJson);
        else if("BIZ-1402".compareToIgnoreCase(mCurBizCode) == 0)
            return actionReportDot(paramJson);

        sendErrorFull(mCurBizCode, "NOSUP", null, null, "unsupported biz code");
        return -2;
    }
    /**
     * 注销OneSdk接口
     * @param paramJson 注销是传入的参数
     */
    public int anUnityUninitOneSDK(final String paramJson) {
        // Same pattern as the other entry points: posted to the handler, with 0 returned
        // immediately and a Throwable reported as BIZ-1101 THRBL UNINIT-E.
        SdkHolder.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    anUnityUninitOneSDKInMainThread(paramJson);
                } catch (Throwable tw) {
                    Logger.debug(TAG, "anUnityUninitOneSDK() Throwable=" + tw.toString());
                    sendErrorFull("BIZ-1101", "THRBL", "UNINIT-E", null, tw.toString());
                    tw.printStackTrace();
                }
            }
        });

        return 0;
    }

    private int anUnityUninitOneSDKInMainThread(String paramJson)
    {
        // Requires both an activity and a completed init. Otherwise a BIZ-1101 NOINITSDK error is
        // sent.
        if(SdkHolder.getInstance().getActivity() == null || !mIsInitEnd) {
            sendErrorFull("BIZ-1101", "NOINITSDK", null, null, "OneSdk not init or init not end.");
            return -1;
        }

        // 0 means only that the quit dialog was requested. Whether the user actually quits is
        // reported later by mQuitCallback.
        subDoSdkQuit();

        return 0;
    }


    /**
     * Resets mQid first, so it ends up as data.uid, "" when uid is absent, or null when data is
     * absent or the JSON fails to parse. Callers treat all empty results alike.
     */
    private String getQidFromJson(String jsonFromUnity) {
        mQid = null;
        try {
            JSONObject jsonObj = new JSONObject(jsonFromUnity);
            JSONObject jData = jsonObj.optJSONObject("data");
            if(jData != null) {
                mQid = jData.optString("uid");
            }
        } catch (Throwable e) {
            mQid = null;
            Logger.error(TAG, "getBizCode() Throwable=" + e.toString());
        }
        return mQid;
    }

    /**
     * Returns "" when biz is absent and null only when the input fails to parse. The dispatcher
     * handles those two cases differently.
     */
    private String getBizCode(String jsonFromUnity) {
        try {
            JSONObject jsonObj = new JSONObject(jsonFromUnity);
            return jsonObj.optString("biz");
        } catch (Throwable e) {
            Logger.error(TAG, "getBizCode() Throwable=" + e.toString());
        }
        return null;
    }

    /**
     * Shared by first login and switch login; biz selects which code every result and error below
     * is reported under.
     */
    private void subLoginResult(String biz, String loginRes) {
        // 登录结果含有access_token，日志里只记录长度
        Logger.debug(TAG, "biz=" + biz + ", loginRes length=" + (loginRes == null ? 0 : loginRes.length()));

        if(loginRes == null || loginRes.length() <= 0) {
            sendErrorFull(biz, "NET", "192002", null, "Login return data is empty.");
            return;
        }

        try {
            JSONObject jsonObj = new JSONObject(loginRes);
            // errno defaults to -1, so a response without errno is reported as a user cancel,
            // exactly like errno -1.
            int nErrNo = jsonObj.optInt("errno", -1);
            if(-1 == nErrNo) {
                sendErrorFull(biz, "CANCEL", "LOGIN", null, "Cancel by user.");
                return;
            } else if (0 != nErrNo)
            {
                String strMsg = jsonObj.optString("errmsg");
                Logger.debug(TAG, "登录返回错误：errno=" + nErrNo + ", errmsg=" + strMsg);
                if(strMsg == null || strMsg.length() <= 0) {
                    strMsg = "服务器返回登录错误";
                }
                // A server errno such as 5 is passed as subErrCode "5". An empty errmsg is
                // replaced with a fixed message.
                sendErrorFull(biz, "DEF", "192001", String.valueOf(nErrNo), strMsg);
                return;
            }

            JSONObject jData = jsonObj.optJSONObject("data");
            // A response with errno 0 but no data object throws NullPointerException here, which
            // the catch reports as THRBL 192100.
            mAccessToken = jData.optString("access_token");

            if(mAccessToken == null || mAccessToken.length() <= 0) {
                sendErrorFull(biz, "DEF", "192101", null, "Login return data error, [access_token] is empty.");
                return;
            }

            // The token is persisted via Preferences before Unity is told. For a token abc the
            // result is {"access_token":"abc"}.
            Preferences.setUserToken(SdkHolder.getInstance().getContext(), mAccessToken);
            String dataJson = "{\"access_token\":\"" + mAccessToken + "\"}";
            SdkHolder.getInstance().onBizResult(biz, dataJson);

        } catch (Exception e) {
            Logger.debug(TAG, "subLoginResult() Exception=" + e.toString());
            sendErrorFull(biz, "THRBL", "192100", null, e.toString());
            e.printStackTrace();
        }
    }

    private void subLogoutResult(String logoutRes) {
        Logger.debug(TAG, "anUnityLogout=" + logoutRes);

        if(logoutRes == null || logoutRes.length() <= 0) {
            sendErrorFull("BIZ-1201", "DEF", "192001", null, "登出失败，未接受到数据");
            return;
        }

        try {
            JSONObject jsonObj = new JSONObject(logoutRes);
            // errno defaults to -1 here too, but for logout a missing errno is a DEF 192002 error
            // with subErrCode "-1", not a cancel.
            int nErrNo = jsonObj.optInt("errno", -1);
            if(0 != nErrNo) {
                String strMsg = jsonObj.optString("errmsg");
                Logger.debug(TAG, "登出返回错误：errno=" + nErrNo + ", errmsg=" + strMsg);
                if(strMsg == null || strMsg.length() <= 0) {
                    strMsg = "服务器返回登出错误";
                }

                sendErrorFull("BIZ-1201", "DEF", "192002", nErrNo + "", strMsg);
                return;
            }

            // The signed-out user's token and id are cleared, stored and in memory.
            Preferences.setUserToken(SdkHolder.getInstance().getContext(), "");
            mAccessToken = null;
            mQid = null;
            SdkHolder.getInstance().onBizSuccess("BIZ-1201");

        } catch (Throwable e) {
            Logger.debug(TAG, "subIsCancelLogin() Exception=" + e.toString());
            sendErrorFull("BIZ-1201", "THRBL", "LOGOUT-E", null, e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Accepts only "1" to "4". Any other value, including the "" default from init, leaves
     * Matrix's float window position untouched.
     */
    private void subInit_SetBallPosition(String str) {
        int nPos;
        if("1".compareToIgnoreCase(str) == 0)
            nPos = 1;
        else if("2".compareToIgnoreCase(str) == 0)
            nPos = 2;
        else if("3".compareToIgnoreCase(str) == 0)
            nPos = 3;
        else if("4".compareToIgnoreCase(str) == 0)
            nPos = 4;
        else
            return;

        Matrix.setFloatWindowPosition(nPos);
    }

    /**
     * Every field is read with optString, so absent ones become "". Only uid is checked, and a
     * missing one fails with JSON 201001.
     */
    private void subPayProduct(String paramJson) {
        try {
            JSONObject jsonObj = new JSONObject(paramJson);
            JSONObject jData = jsonObj.optJSONObject("data");
            String strPayAmount = jData.optString("money_amount");
            String strPayProdName = jData.optString("product_name");
            String strPayProdId = jData.optString("product_id");
            String strPayAccName = jData.optString("app_user_name");
            String strPayAccId = jData.optString("app_user_id");
            String strPayCallbackInfo = jData.optString("app_ext1");
            String strPayExtraInfo = jData.optString("app_ext2");
            String strPayOrderSerial = jData.optString("app_order_id");

            String strAppName = jData.optString("app_name");
            String strAppQid = jData.optString("uid");
            if(TextUtils.isEmpty(strAppQid)) {
                sendErrorFull("BIZ-1301", "JSON", "201001", null, "No [uid] in json.");
                return;
            }

            // Unity names are mapped to Matrix bundle keys, for example money_amount→amount and
            // app_ext1→app_ext_1. Orientation comes from init, and function_code 1025 selects the
            // payment flow.
            Bundle bundle = new Bundle();
            bundle.putBoolean("screen_orientation", mIsLandScape);
            bundle.putString("qihoo_user_id", strAppQid);
            bundle.putString("amount", strPayAmount);
            bundle.putString("product_name", strPayProdName);
            bundle.putString("product_id", strPayProdId);
            bundle.putString("notify_uri", "https://www.so.com");
            bundle.putString("app_name", strAppName);   // "游戏名称"
            bundle.putString("app_user_name", strPayAccName);
            bundle.putString("app_user_id", strPayAccId);
            bundle.putString("app_ext_1", strPayCallbackInfo);
            bundle.putString("app_ext_2", strPayExtraInfo);
            bundle.putString("app_order_id", strPayOrderSerial);
            bundle.putString("qone_ext1", "from_an360ly");
            bundle.putInt("function_code", 1025);

            Intent testIntent = new Intent(SdkHolder.getInstance().getContext(), ContainerActivity.class);
            testIntent.putExtras(bundle);
            // The outcome arrives asynchronously in mPayCallback. A data object missing from the
            // JSON throws earlier and is reported as THRBL AL-PAY-E.
            Matrix.invokeActivity(SdkHolder.getInstance().getActivity(), testIntent, mPayCallback);
        } catch (Throwable e) {
            Logger.debug(TAG, "subPayProduct() Throwable=" + e.toString());
            sendErrorFull("BIZ-1301", "THRBL", "AL-PAY-E", null, e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns without any Unity message when biz, the response or mAccessToken is empty, so a
     * response arriving after logout has cleared the token is dropped.
     */
    private void returnRealUserRelease(String biz, String dataJson) {
        if(TextUtils.isEmpty(biz) || TextUtils.isEmpty(dataJson) || TextUtils.isEmpty(mAccessToken)) {
            return;
        }

        String strRealError = null;
        String strRealUserStatus = "";
        try {
            JSONObject jsonObj = new JSONObject(dataJson);
            strRealError = jsonObj.optString("error_code");

            JSONObject jsonContent = jsonObj.optJSONObject("content");
            // The real-name page (260) answers {"errno":0,"data":{"status":…}} instead.
            JSONObject jsonPageData = jsonObj.optJSONObject("data");
            if(jsonObj.optInt("errno", -1) == 0 && jsonPageData != null) {
                strRealUserStatus = jsonPageData.optString("status");
            }
            else if("0".equalsIgnoreCase(strRealError) && jsonContent != null)
            {
                JSONArray jsonArray = jsonContent.optJSONArray("ret");
                if(jsonArray == null || jsonArray.length() <= 0) {
                    sendErrorFull(biz, "DEF", "192002", null, "error content data");
                    return;
                }

                // If the first element is not an object, optJSONObject returns null and the next
                // call throws. The catch turns that into THRBL 192003.
                JSONObject jsonRet = jsonArray.optJSONObject(0);
                strRealUserStatus = jsonRet.optString("status");
            } else {
                // Any other shape is an error, with error_code as subErrCode. When it is absent,
                // optString gives "" and the message reads "get real data error:".
                sendErrorFull(biz, "DEF", "192001", strRealError, "get real data error:" + strRealError);
                return;
            }
        } catch (Throwable e) {
            sendErrorFull(biz, "THRBL", "192003", null, e.toString());
            e.printStackTrace();
            return;
        }

        if(TextUtils.isEmpty(mQid))
            mQid = "";

        // uid is mQid from the last query or open request, not from the response. For example, id
        // 42 with status 1 gives {"uid":"42","real":"1"}.
        dataJson = "{\"uid\":\"" + mQid + "\",\"real\":\"" + strRealUserStatus + "\"}";
        Logger.debug(TAG, "returnRealUserRelease, biz=" + biz + ", dataJson=" + dataJson);
        SdkHolder.getInstance().onBizResult(biz, dataJson);
    }


    /**
     * Matrix calls this with action codes after setActivity. Case 2092 is the only place
     * mIsInitEnd becomes true, which unlocks every dispatcher action beyond version and log
     * requests.
     */
    protected CPCallBackMgr.MatrixCallBack mSDKCallback = new CPCallBackMgr.MatrixCallBack() {
        @Override
        public void execute(Context ctx, int actionCode, String erroMES) {
            switch (actionCode) {
                // A switch-login request raised from inside the SDK reuses the Unity switch path,
                // so its result is reported under BIZ-13202.
                case 258:
                    actionUnitySwitchLogin(null);
                    break;
                case 2092: {
                    mIsInitEnd = true;
                    SdkHolder.getInstance().onBizSuccess("BIZ-1100");
                }   break;
                case 257: {
                    SdkHolder.getInstance().onBizSuccess("BIZ-13200");
                }   break;
                case 2093: {
                    // For 2093 the message argument is treated as the response JSON and parsed as
                    // a BIZ-1204 real-name result.
                    returnRealUserRelease("BIZ-1204", erroMES);
                }   break;
                case 2094: {
                    SdkHolder.getInstance().onBizSuccess("BIZ-1206");
                }   break;
                default: {
                    // Any unlisted code is forwarded as BIZ-1207. For example, code 300 becomes
                    // {"function_code":"300"}.
                    String resultJson = "{\"function_code\":\"" + actionCode + "\"}";
                    SdkHolder.getInstance().onBizResult("BIZ-1207", resultJson);
                }   break;
            }
        }
    };
    /**
     * Both login callbacks share subLoginResult and differ only in the biz code they report under.
     */
    private IDispatcherCallback mLoginCallback = new IDispatcherCallback(){
        @Override
        public void onFinished(String data) {
            subLoginResult("BIZ-13200", data);    // 第一次登录和游戏切换账号使用同样的结果
        }
    };

    private IDispatcherCallback mSwitchLoginCallback = new IDispatcherCallback(){
        @Override
        public void onFinished(String data) {
            subLoginResult("BIZ-13202", data);    // 第一次登录和游戏切换账号使用同样的结果
        }
    };

    protected IDispatcherCallback mPayCallback = new IDispatcherCallback(){
        @Override
        public void onFinished(String data) {
            if(TextUtils.isEmpty(data)) {
                sendErrorFull("BIZ-1301", "EMPTY", "AL192001", null, "未知错误，支付返回数据为空");
                return;
            }
        /* error_code:
        0  支付成功
        -1 支付取消
        1  支付失败
        -2 支付进行中
        4009911, 4010201 登录已失效，请重新登录
        * */
            try {
                JSONObject jData = new JSONObject(data);
                // error_code defaults to 0 when absent, so a response without it is reported as a
                // successful payment.
                int nErrorNo = jData.optInt("error_code");
                String strErrorMsg = jData.optString("error_msg");

                switch (nErrorNo) {
                    case 0:  //（支付成功）
                        SdkHolder.getInstance().onBizSuccess("BIZ-1301");
                        return;
                    case 1: { //（支付失败）
                        if (strErrorMsg == null || strErrorMsg.length() <= 0) {
                            strErrorMsg = "支付失败";
                        }
                        // The numeric code is passed as subErrCode "1", and an empty error_msg is
                        // replaced with a fixed text.
                        sendErrorFull("BIZ-1301", "DEF", "AL-PAY-ERROR", nErrorNo + "", strErrorMsg);
                    }   return;
                    case -2: { //（支付进行中）
                        sendErrorFull("BIZ-1301", "RUNNING", null, null, "支付进行中");
                    }   return;
                    case -1: { //（支付取消）；
                        sendErrorFull("BIZ-1301", "CANCEL", "AL-PAY", null, "支付取消");
                    }   return;
                    case 4009911:
                    case 4010201:  {//（登录已失效）；
                        sendErrorFull("BIZ-1301", "DEF", "AL-PAY-QT-ERROR", null, "登录已失效，请重新登录");
                    }   return;
                }

            } catch (Throwable e) {
                sendErrorFull("BIZ-1301", "THRBL", "AL-PAY-E", null, e.toString());
                e.printStackTrace();
            }
        }
    };


    private IDispatcherCallback mQuitCallback = new IDispatcherCallback(){
        @Override
        public void onFinished(String data) {
            Logger.debug(TAG, "退出游戏回调, 返回数据 data=" + data);
            if(!TextUtils.isEmpty(data))
            {
                try {
                    JSONObject jsonObj = new JSONObject(data);
                    // which defaults to 0, so any parsed response without which == 2 counts as
                    // "back to game" and leaves the SDK running. Unparseable JSON skips this check
                    // and the SDK is torn down.
                    int nQuitType = jsonObj.optInt("which", 0);
                    if(nQuitType != 2) {
                        Logger.debug(TAG, "Android 用户在退出游戏时选择【返回游戏】");
                        sendErrorFull("BIZ-1101", "UBTG", null, null, "用户选择继续玩游戏，不退出游戏");
                        return;
                    }
                } catch (Throwable tv) {
                }
            }

            // mIsInitEnd is cleared before Matrix.destroy, so later actions get NOINITSDK and a
            // fresh init is needed. The token and mQid are left as they were.
            mIsInitEnd = false;
            Logger.debug(TAG, "Android 用户在退出游戏时选择【退出游戏】");
            Matrix.destroy(SdkHolder.getInstance().getActivity());

            SdkHolder.getInstance().onBizSuccess("BIZ-1101");
        }
    };

    /**
     * Every error report in this class goes through here, and the arguments are forwarded
     * unchanged; errCode and subErrCode may be null.
     */
    private void sendErrorFull(String biz, String errTye, String errCode, String subErrCode, String errMsg) {
        SdkHolder.getInstance().sendError(biz, errTye, errCode, subErrCode, errMsg);
    }

    /**
     * Returns silently without an activity. anUnityUninitOneSDKInMainThread has already checked
     * for one and sent an error in that case.
     */
    private void subDoSdkQuit() {
        if(SdkHolder.getInstance().getActivity() == null)
            return;

        Bundle bundle_quit = new Bundle();
        bundle_quit.putBoolean("screen_orientation", mIsLandScape);
        // 2059 selects the quit dialog. An empty response or which == 2 tears the SDK down in
        // mQuitCallback.
        bundle_quit.putInt("function_code", 2059);
        Intent intent_paySdk = new Intent(SdkHolder.getInstance().getActivity(), ContainerActivity.class);
        intent_paySdk.putExtras(bundle_quit);
        Matrix.invokeActivity(SdkHolder.getInstance().getActivity(), intent_paySdk, mQuitCallback);
    }

    public static final String TAG = "OneSdkAndroidMgr";
    /**
     * Set only by a successful login and cleared by logout. Being non-empty is the login gate for
     * pay, report and real-name requests.
     */
    private String mAccessToken = null;
    /**
     * The user id last read by a real-name query or open request. It is echoed as uid in real-name
     * results and cleared by logout.
     */
    private String mQid = null;
    /**
     * False until Matrix sends action 2092, and false again after a confirmed quit. The dispatcher
     * and uninit both check it.
     */
    private boolean mIsInitEnd = false;
    /**
     * Read from init's is_landscape, true by default. Every Matrix screen launched here passes it
     * as screen_orientation.
     */
    private boolean mIsLandScape = true;
    private String mOneSdkVersionName = null;
    private String mOneSdkVersionCode = null;
    /**
     * Set on each dispatch so the Runnable's catch can label a Throwable with the request's code.
     */
    private String mCurBizCode = null;
    /**
     * Re-entry guard for init. It is true only while anUnityInitOneSDKInMainThreadSub runs.
     */
    private boolean isInitializing = false;
}
