/*
 * Decides whether a real-name verification screen must be shown before payment or after login,
 * launches that screen through CryptoUtils.launchIntent, and queries or forwards anti-addiction
 * status. Each payment entry reads the cloud smz code from ApkPluggingManager. Code 0 skips
 * verification. Code 1 shows the screen once per user, until RealNamePrefs records it. Codes 2 and
 * 3 show it every time. When a payment screen closes, the shown flag is stored before the caller's
 * callback runs, and both dispatch methods return false unless every plugin, version, switch,
 * login and network check passes.
 */
package com.qihoo.gamecenter.sdk.login.realname;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.analytics.StatHelper;
import com.qihoo.gamecenter.sdk.common.user.PluginUser;
import com.qihoo.gamecenter.sdk.common.utils.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.utils.RealNamePrefs;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginDispatcher;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealNameRegisterUtils {
    private static final String TAG = "RealNameRegisterUtils";
    /**
     * Returns true only when isRealNameNeeded holds and RealNamePrefs.isFcmPending also reports
     * true for username; the && short-circuits, so the pending flag is read only when verification
     * is needed.
     */
    public static boolean shouldShowRealName(Context context,String username) {
        if (isRealNameNeeded(context, username) &&
                RealNamePrefs.isFcmPending(context,username)) {
            SdkLog.logDebug("fw_smtest","isNeedFcmTrue true.....");
            return true;
        } else {
            return false;
        }
    }
    /**
     * Applies the smz code table for one user. It returns false for a null context or an
     * incomplete LoginSession. Code 1 counts only if no payment screen has been recorded for
     * userId, and codes 2 and 3 always count. Code 0 and any other value do not count. Example:
     * code 1 with the shown flag already set returns false.
     */
    private static boolean isRealNameNeeded(Context context, String userId) {
        if(context ==null){
            return false;
        }
        if(!hasRequiredAccountInfo()){
            return false;
        }
        int smzCode = ApkPluggingManager.getInstance().getPaySMZcode();
        if(smzCode ==0){
            return false;
        }else if(smzCode == 1 && !RealNamePrefs.isPayRealNameShown(context,userId)){
                return true;
        }else if(smzCode == 2 || smzCode == 3){
            //2 每次登录认证，3 不可跳过登录认证
            return true;
        }else{
            return false;
        }

    }

    /**
     * True only when the LoginSession token, user name and user id are all non-empty;
     * TextUtils.isEmpty treats null and "" alike.
     */
    protected static boolean hasRequiredAccountInfo() {
        String token = LoginSession.getAccessToken();
        String username = LoginSession.getUserName();
        String userId = LoginSession.getUserId();
        return !(TextUtils.isEmpty(token) || TextUtils.isEmpty(username) || TextUtils.isEmpty(userId));
    }

    /**
     * Same smz code branching as verifyRealNameForPayment, but launches the style-1 intent through
     * launchPayRealNameVerifyAlt. True means a screen was launched and the result arrives later
     * through callback. False means no screen was opened and callback is never called.
     */
    public static boolean checkRealNameForPayment(final Activity activity, final IDispatcherCallback callback) {
        int smzCode = ApkPluggingManager.getInstance().getPaySMZcode();
        if(smzCode ==0)
        {
            return false;//不需要实名
        }else if(smzCode == 1 && !RealNamePrefs.isPayRealNameShown(activity,LoginSession.getUserId()))
        {
            launchPayRealNameVerifyAlt(LoginSession.getUserId(),activity,smzCode,callback);
        }else if(smzCode == 2 || smzCode== 3)
        {
            SdkLog.logDebug(TAG,"每次登录认证和不可直接跳过");
            launchPayRealNameVerifyAlt(LoginSession.getUserId(),activity,smzCode,callback);
        }else{
            return false;
        }
        return true;
    }
    /**
     * Payment check that uses the style-2 intent. It returns false for code 0, for an unknown
     * code, and for code 1 when the screen was already shown for the current user id. Otherwise it
     * launches the screen and returns true, and callback fires once the screen closes.
     */
    public static boolean verifyRealNameForPayment(final Activity activity, final IDispatcherCallback callback){
        int smzCode = ApkPluggingManager.getInstance().getPaySMZcode();
        if(smzCode ==0)
        {
            return false;//不需要实名
        }else if(smzCode == 1 && !RealNamePrefs.isPayRealNameShown(activity,LoginSession.getUserId()))
        {
            launchPayRealNameVerify(LoginSession.getUserId(),activity,smzCode,callback);
        }else if(smzCode == 2 || smzCode== 3)
        {
            SdkLog.logDebug(TAG,"每次登录认证和不可直接跳过");
            launchPayRealNameVerify(LoginSession.getUserId(),activity,smzCode,callback);
        }else{
            return false;
        }
        return true;
    }

    /**
     * Logs an analytics event carrying the smz code, then launches the style-2 payment intent.
     * When the screen closes, the handler marks it as shown for qid, so a code-1 user is not asked
     * again, and then forwards data to callback if it is non-null.
     */
    protected static void launchPayRealNameVerify(final String qid,final Activity activity,int smzCode,final IDispatcherCallback callback){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("smzcode", smzCode +"");
        map.put("code_explain", "0不认证，1首次登录认证，2每次登录认证，3不可跳过登录认证");
        StatHelper.onEventWithParams(activity, "360sdk_smz_payplugin_invoke", map);
        CryptoUtils.launchIntent(activity, buildPayRealNameIntent(activity,qid,smzCode), new IDispatcherCallback() {

            @Override
            public void onFinished(String data) {
                // Stored on every close, whatever data contains, before the caller is told.
                RealNamePrefs.setPayRealNameShow(activity, true,qid);
                //统计“360sdk_smz_payplugin_close”
                StatHelper.onEvent(activity, "360sdk_smz_payplugin_close");
                if(callback!=null){
                    callback.onFinished(data);
                }
            }
        });
    }

    /**
     * Variant of launchPayRealNameVerify that records its stats through RegisterUtils instead of
     * StatHelper and builds the style-1 intent; its close handling also sets the shown flag before
     * forwarding.
     */
    protected static void launchPayRealNameVerifyAlt(final String qid, final Activity activity, final int smzCode , final IDispatcherCallback callback) {
        RegisterUtils.statSmzCode(activity, 3, smzCode + "");
        CryptoUtils.launchIntent(activity, buildPayRealNameIntentAlt(activity,qid,smzCode), new IDispatcherCallback() {

            @Override
            public void onFinished(String data) {
                RealNamePrefs.setPayRealNameShow(activity, true,qid);
                RegisterUtils.statSmzClose(activity, 1);
                if (callback != null) {
                    callback.onFinished(data);
                }
            }
        });
    }

    /**
     * Builds the payment-side intent. Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, so
     * screen_orientation is true in landscape. dispatchRealNameResult accepts function_code 260
     * and logs smrzCode_ and smrzCode_style. Style 2 is the only extra that differs from
     * buildPayRealNameIntentAlt.
     */
    private static Intent buildPayRealNameIntent(final Context activity, final String qid, final int smzCode) {
        Bundle extras = new Bundle();
        extras.putBoolean("screen_orientation", activity.getResources()
                .getConfiguration().orientation == 2);//横屏
        extras.putString("qihoo_user_id", qid);
        extras.putString("ui_background_pictrue", "");
        extras.putInt("function_code", 260);
        extras.putInt("smrzCode_", smzCode);
        extras.putInt("smrzCode_style",2);
        Intent intent = new Intent();
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("real_name_from","pay_before");
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Same as buildPayRealNameIntent except that smrzCode_style is 1; both tag real_name_from as
     * pay_before.
     */
    private static Intent buildPayRealNameIntentAlt(final Context activity, final String qid, final int smzCode) {
        Bundle extras = new Bundle();
        extras.putBoolean("screen_orientation", activity.getResources()
                .getConfiguration().orientation == 2);//横屏
        extras.putString("qihoo_user_id", qid);
        extras.putString("ui_background_pictrue", "");
        extras.putInt("function_code", 260);
        extras.putInt("smrzCode_", smzCode);
        extras.putInt("smrzCode_style",1);
        Intent intent = new Intent();
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("real_name_from","pay_before");
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Launches the after-login verification screen and passes its result string straight through;
     * unlike the payment paths, it updates no prefs.
     */
    public static void launchLoginRealName(final Activity activity, final IDispatcherCallback onResult) {
        CryptoUtils.launchIntent(activity, buildLoginRealNameIntent(activity), new IDispatcherCallback() {
            @Override
            public void onFinished(final String realNameResult) {
                // 这里是实名操作后的回调，sdk不作操作，cp自行处理
                if (onResult != null) {
                    onResult.onFinished(realNameResult);
                }
            }

        });
    }

    /**
     * Login variant: it reads the user id from PluginUser rather than taking a parameter, carries
     * no smz code or style extras, and tags the source as login_after.
     */
    private static Intent buildLoginRealNameIntent(final Context activity) {
        Bundle extras = new Bundle();
        boolean isLandScape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ;
        extras.putBoolean("screen_orientation",isLandScape);//横屏
        extras.putString("qihoo_user_id", PluginUser.getQid());
        extras.putString("ui_background_pictrue", "");
        extras.putInt("function_code", 260);
        Intent intent = new Intent();
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("real_name_from","login_after");
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Queries anti-addiction status for the PluginUser session and returns at once. Inside the
     * callback, a response with error_code 0 and a non-empty content.ret array has its first
     * entry's status stored through RealNamePrefs.setFcmKey.
     */
    public static void refreshRealNameStatus(Context context){
        if(context ==null){
            return ;
        }
        SdkLog.logDebug("main_query_antandition","母包实名制内的 resetFcmTask start");
        queryAntiAddiction(context, "pay_before", PluginUser.getAccessToken(), PluginUser.getQid(), new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                SdkLog.logDebug("main_query_antandition","母包实名制内的 resetFcmTask end :data"+ data);
                try {
                    // Bad JSON, a missing content or a missing ret throws into the catch and
                    // leaves the stored status unchanged; optInt makes an absent error_code read
                    // as 0.
                    JSONObject json = new JSONObject(data);
                    if (json.optInt("error_code") == 0) {
                        JSONObject dataObject = json.getJSONObject("content");
                        if (dataObject != null) {
                            JSONArray array = dataObject.getJSONArray("ret");
                            if (array != null && array.length() > 0) {
                                // Only the first ret entry is used; a missing status field is
                                // stored as 0 through optInt.
                                JSONObject entry = array.getJSONObject(0);
                                int status = entry.optInt("status");
                                SdkLog.logDebug("fw_smtest", "保存当前实名信息到本地22222：" + data);
                                RealNamePrefs.setFcmKey(context, status, PluginUser.getQid());
                                SdkLog.logDebug("main_query_antandition","母包实名制内的 resetFcmTask end 本地存储更新"+ status);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Forwards an anti-addiction query (function code 2052) to the plugin as command 50036. The
     * checks run in order: non-null context and intent, code 2052, working plugin, main plugin
     * version at least 2184, cloud switch on, a logged-in username, and an available network. It
     * returns true only after the command is sent, and any call to onResult is then left to the
     * plugin.
     */
    public static boolean dispatchAntiAddictionQuery(Context context, int functionCode, Intent pluginIntent, IDispatcherCallback onResult){
        SdkLog.logDebug("start_realname_test", "==========母包中====pluginQueryAntAddictionOk()=============");

        if (null != context && null != pluginIntent) {
            SdkLog.logDebug("start_realname_test", "functionCode:" + functionCode + ",from:" + pluginIntent.getStringExtra("real_name_from"));
            if (2052 != functionCode) {
                SdkLog.logDebug("start_realname_test", "不是防沉迷的code，所以不用继续");
                return false;
            }
            if (!ApkPluggingManager.apkPluginIsWork()) {
                SdkLog.logDebug("main_query_antandition", "插件不可用，因此实名制插件不可用，防沉迷插件内也不可用");
                return false;
            }
            if (ApkPluggingManager.getInstance().getMainPluginV()< 2184) {
                SdkLog.logDebug("main_query_antandition", "插件版本号不可用，因此实名制插件不可用，防沉迷插件内也不可用！");
                return false;
            }
            if (!ApkPluggingManager.getInstance().isDoRealNameWithPlugin()) {
                SdkLog.logDebug("main_query_antandition", "插件云控不可用，因此实名制插件不可用，防沉迷插件内也不可用！");
                return false;//插件云控不可用
            }
            if (TextUtils.isEmpty(PluginUser.getUsername())) {
                SdkLog.logDebug("main_query_antandition", "没有登录，因此实名制插件不可用，防沉迷插件内也不可用！");
                return false;//没有登录
            }
            if (!ConnectionTools.isNetworkAvailable(context)) {
                SdkLog.logDebug("main_query_antandition", "网络不通，因此实名制插件不可用，防沉迷插件内也不可用！");
                return false;
            }
            // args carries the callback at index 0 and the intent at index 1.
            ArrayList args = new ArrayList();
            args.add(onResult);
            args.add(pluginIntent);
            ApkPluggingManager.getInstance().doPluggingCommand(1, 31, 50036,args);
            return true;
        } else {
            SdkLog.logDebug("start_realname_test", "context == null || intent == null ，因此实名制插件不可用，防沉迷插件内也不可用！");
            return false;
        }
    }



    /**
     * Same gate sequence as dispatchAntiAddictionQuery, but for function code 260, and it sends
     * command 50035. The log shows the style, smz code and source extras, with -1 for any int
     * extra that is absent.
     */
    public static boolean dispatchRealNameResult(Context context, int functionCode, Intent pluginIntent, IDispatcherCallback onResult) {
        SdkLog.logDebug("start_realname_test", "==========母包中====pluginRealnameOk()=============");

        if (null != context && null != pluginIntent) {

            SdkLog.logDebug("start_realname_test",
                    "functionCode:" + functionCode + ",style:" + pluginIntent.getIntExtra("smrzCode_style",-1) + ",smzcode:" + pluginIntent.getIntExtra("smrzCode_",-1) + ",from:" + pluginIntent.getStringExtra("real_name_from"));
            if (260 != functionCode) {
                SdkLog.logDebug("start_realname_test", "不是实名制的code，所以不用继续");
                return false;
            }
            if (!ApkPluggingManager.apkPluginIsWork()) {
                SdkLog.logDebug("main_query_antandition", "插件不可用，因此实名制插件不可用");
                return false;
            }
            if (ApkPluggingManager.getInstance().getMainPluginV()< 2184) {
                SdkLog.logDebug("main_query_antandition", "插件版本号不可用，因此实名制插件不可用！");
                return false;
            }
            if (!ApkPluggingManager.getInstance().isDoRealNameWithPlugin()) {
                SdkLog.logDebug("main_query_antandition", "插件云控不可用，因此实名制插件不可用！");
                return false;//插件云控不可用
            }
            if (TextUtils.isEmpty(PluginUser.getUsername())) {
                SdkLog.logDebug("main_query_antandition", "没有登录，因此实名制插件不可用！");
                return false;//没有登录
            }
            if (!ConnectionTools.isNetworkAvailable(context)) {
                SdkLog.logDebug("main_query_antandition", "网络不通，因此实名制插件不可用！");
                return false;
            }
            ArrayList args = new ArrayList();
            args.add(onResult);
            args.add(pluginIntent);
            ApkPluggingManager.getInstance().doPluggingCommand(1, 31, 50035,args);
            return true;
        } else {
            SdkLog.logDebug("start_realname_test", "context == null || intent == null ，因此实名制插件不可用！");
            return false;
        }
    }


    /**
     * Builds the 2052 request aimed at ContainerActivity and runs it through
     * LoginDispatcher.execute: the anti-addiction plugin when it can, else the 2052 HTTP request.
     */
    public static void queryAntiAddiction(final Context context , final String from , String accessToken, String qid, final IDispatcherCallback antiAddicationCallback) {
        SdkLog.logDebug("main_query_antandition", "executeQueryAntAddition start: from"+from);
        Bundle extras = new Bundle();
        extras.putString("access_token", accessToken);
        extras.putString("qihoo_user_id", qid);
        extras.putInt("function_code", 2052);//防沉迷
        Intent intent = new Intent();
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("real_name_from",from);
        intent.putExtras(extras);
        // Targets ContainerActivity explicitly. Android requires FLAG_ACTIVITY_NEW_TASK to start
        // an activity from a non-Activity context.
        intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Reads back the 2052 stored just above, so execute receives the same code that the extras
        // carry.
        int functionCode = intent.getIntExtra("function_code", 0);
        intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
        new LoginDispatcher().execute(context, functionCode, intent,antiAddicationCallback);
    }
}
