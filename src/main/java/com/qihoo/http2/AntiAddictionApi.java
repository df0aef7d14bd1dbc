/*
 * Sends the SDK's HTTP calls to game-platform endpoints, adding the logged-in user's cookie header
 * when one exists and running each request from LoginStat's current activity. Parameters travel in
 * one of three ways: a SignedHttpRequest whose signing is switched by a flag, an
 * EncryptedHttpRequest whose body is a parameter string signed with a key derived from the app
 * secret, or a DefaultHttpRequest with that signed string appended to the URL. The authentication
 * check first validates the token and user id locally, then queries the check endpoint and wraps a
 * non-empty "ret" array in an error_code/error_msg/content envelope before calling back.
 */
package com.qihoo.http2;

import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LoginStat;
import com.qihoo.gamecenter.sdk.common.user.PluginUserProxy;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.RealNamePrefs;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.http.download.DefaultHttpRequest;
import com.qihoo.http.download.EncryptedHttpRequest;
import com.qihoo.http.download.SignedHttpRequest;
import com.qihoo.http.download.model.HttpCallback;
import com.qihoo.http.download.model.HttpResult;

import java.util.HashMap;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class AntiAddictionApi {
    public static final String AUTH_V2_URL = "https://pay.games.example/internal/authentication_v2.json?";
    public static final String LATEST_MSG_URL = "http://msg.games.example/msg/get_latest.json?";
    public static final String AUTH_CHECK_URL = "https://pay.games.example/user/check_authentication.json?";

    /**
     * isECCPUB only toggles signing on the request; the boolean result is whatever
     * requestFromActivity returns.
     */
    private static boolean sendRequest(boolean isECCPUB, String url,
            HashMap<String, String> args,
            HashMap<String, String> forceSendArgs, HttpCallback callback) {
        SignedHttpRequest request = new SignedHttpRequest();
        request.setSignEnabled(isECCPUB);
        String cookie = PluginUserProxy.getCookie();
        if (!TextUtils.isEmpty(cookie)) {
            request.putHeader("Cookie", cookie);
        }
        return request.requestFromActivity(LoginStat.getActivity(), url, args,
                forceSendArgs, callback);
    }

    public static boolean postSignedRequest(String url,
            HashMap<String, String> args,
            HashMap<String, String> forceSendArgs, HttpCallback callback) {
        EncryptedHttpRequest request = new EncryptedHttpRequest();
        AtomicBoolean hasForceSendArgs = new AtomicBoolean(false);
        // A non-empty forceSendArgs replaces args entirely rather than merging with it; a null or
        // empty forceSendArgs falls back to args.
        if (forceSendArgs != null && forceSendArgs.size() > 0) {
            hasForceSendArgs.set(true);
        }
        // TreeMap orders the parameters by key, so the signed text is built in the same order
        // whatever order the HashMap iterates in.
        TreeMap<String, String> sortedArgs = new TreeMap<String, String>();
        String postText = null;
        if (hasForceSendArgs.get()) {
            sortedArgs = new TreeMap<String, String>(forceSendArgs);
        }
        else if (args != null) {
            sortedArgs = new TreeMap<String, String>(args);
        }
        // With no parameters at all, postText stays null and the request goes out without a signed
        // body.
        if (sortedArgs != null && sortedArgs.size() > 0) {
            // The signing key is derived from the app secret, and signParams turns the sorted map
            // and that key into the text that is posted.
            String appsecret = FileUtils.getAppSecret(LoginStat.getAppContext());
            String keySign = FileUtils.buildSignKey(appsecret);
            postText = FileUtils.signParams(sortedArgs, keySign);
        }
        String cookie = PluginUserProxy.getCookie();
        if (!TextUtils.isEmpty(cookie)) {
            request.putHeader("Cookie", cookie);
        }
        // The args argument is null because every parameter already travels inside postText.
        return request.requestEncryptedText(LoginStat.getActivity(), url, null,
                postText, callback);
    }

    public static boolean sendAsyncRequest(String url,
            HashMap<String, String> args,
            HashMap<String, String> forceSendArgs, HttpCallback callback) {
        // Differs from sendSyncRequest only in passing true, which turns signing on.
        return sendRequest(true, url, args, forceSendArgs, callback);
    }

    public static boolean sendSyncRequest(String url,
            HashMap<String, String> args,
            HashMap<String, String> forceSendArgs, HttpCallback callback) {
        return sendRequest(false, url, args, forceSendArgs, callback);
    }

    /**
     * type is sent as idcard_check_type; only accessToken and qid are checked before sending.
     */
    public static boolean checkAuthentication(String accessToken, String qid,
            String type, final HttpCallback callback) {
        // An empty token is reported to the callback at once, with errno -1 and a JSON body whose
        // error_code is "-1", and no request is made, so the method returns false.
        if (TextUtils.isEmpty(accessToken)) {
            String error = "{\"error_code\":\"-1\",\"error_msg\":\"防沉迷参数ACCESS_TOKEN为空，无法调用防沉迷\",\"content\":\""
                    + "防沉迷参数ACCESS_TOKEN为空，无法调用防沉迷"
                    + "\"}";
            HttpResult httpResult = new HttpResult();
            httpResult.body = error;
            httpResult.errno = -1;
            if (callback != null) {
                callback.onResult(httpResult);
            }
            return false;
        }
        if (TextUtils.isEmpty(qid)) {
            // Same early failure for an empty qid, except that the content field is left empty.
            String error = "{\"error_code\":\"-1\",\"error_msg\":\"防沉迷参数QIHOO_USER_ID为空，无法调用防沉迷\",\"content\":\""
                    + ""
                    + "\"}";
            HttpResult httpResult = new HttpResult();
            httpResult.body = error;
            httpResult.errno = -1;
            if (callback != null) {
                callback.onResult(httpResult);
            }
            return false;
        }
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("qids", qid);
        args.put("access_token", accessToken);
        args.put("idcard_check_type", type);
        // Goes through sendSyncRequest, so this request is sent with signing disabled.
        return sendSyncRequest(AUTH_CHECK_URL, args, null,
                new HttpCallback() {

                    @Override
                    public void onResult(HttpResult httpResult) {
                        if (httpResult != null && httpResult.isSuccess()) {
                            // Holds the unmodified body so the catch can restore it if parsing
                            // fails; this local type shadows the parameter of the same name.
                            String type = httpResult.body;
                            SdkLog.logDebug("",
                                    ""
                                            + httpResult.body
                                            + "");
                            try {
                                JSONObject jObj = new JSONObject(
                                        httpResult.body);
                                // getJSONArray throws when "ret" is missing or not an array, which
                                // lands in the catch and leaves the original body in place.
                                JSONArray jArray = jObj
                                        .getJSONArray("ret");
                                // Example: a body {"ret":[{...}]} becomes
                                // {"error_code":"0","error_msg":"...","content":{"ret":[{...}]}};
                                // an empty ret array leaves the body unwrapped.
                                if (jArray!=null && jArray.length()>0) {
                                    httpResult.body = "{\"error_code\":\"0\",\"error_msg\":\"请求成功\",\"content\":"
                                            + httpResult.body + "}";
                                    SdkLog.logDebug("",
                                            ""
                                                    + httpResult.body
                                                    + "");
                                }
                            } catch (Exception e) {
                                httpResult.body = type;
                            }
                        }

                        // The caller's callback receives every result, including failed requests
                        // and bodies that were not wrapped.
                        if (callback != null) {
                            callback.onResult(httpResult);
                        }
                    }
                });
    }

    public static void checkAuthenticationFromIntent(Intent intent,
            final IDispatcherCallback callback) {
        // With a null intent or callback the method returns without reporting anything.
        if (intent == null || callback == null) {
            return;
        }
        String accessToken = intent.getStringExtra("access_token");
        String qid = intent.getStringExtra("qihoo_user_id");
        String type = RealNamePrefs.getRealNameFrom(intent);
        checkAuthentication(accessToken, qid, type, new HttpCallback() {
            @Override
            public void onResult(HttpResult httpResult) {
                String error = "";
                // Only the body string reaches the caller; on failure a missing or empty body is
                // passed on as "", including the early errors raised by checkAuthentication.
                if (httpResult != null && httpResult.isSuccess()) {
                    callback.onFinished(httpResult.body);
                }
                else {
                    if (httpResult != null
                            && !TextUtils.isEmpty(httpResult.body)) {
                        error = httpResult.body;
                    }
                    callback.onFinished(error);
                }
            }
        });
    }

    public static boolean postRawBody(String url,
            HashMap<String, String> args, StringBuilder jsonText,
            HttpCallback callback) {
        EncryptedHttpRequest request = new EncryptedHttpRequest();
        String cookie = PluginUserProxy.getCookie();
        if (!TextUtils.isEmpty(cookie)) {
            request.putHeader("Cookie", cookie);
        }
        // args and jsonText are passed to requestEncrypted unchanged, with no signing done here.
        return request.requestEncrypted(LoginStat.getActivity(), url, args,
                jsonText, callback);
    }

    public static boolean postForm(String url, HashMap<String, String> args,
            HashMap<String, String> forceSendArgs, HttpCallback callback) {
        DefaultHttpRequest request = new DefaultHttpRequest();
        AtomicBoolean hasForceSendArgs = new AtomicBoolean(false);
        if (forceSendArgs != null && forceSendArgs.size() > 0) {
            hasForceSendArgs.set(true);
        }
        // Unlike postSignedRequest, sortedArgs starts null, and the check below stops signing when
        // neither map supplied parameters.
        TreeMap<String, String> sortedArgs = null;
        String appsecret = null;
        String keySign = null;
        String postText = null;
        if (hasForceSendArgs.get()) {
            sortedArgs = new TreeMap<String, String>(forceSendArgs);
        }
        else if (args != null) {
            sortedArgs = new TreeMap<String, String>(args);
        }
        if (sortedArgs != null && sortedArgs.size() > 0) {
            appsecret = FileUtils.getAppSecret(LoginStat.getAppContext());
            keySign = FileUtils.buildSignKey(appsecret);
            postText = FileUtils.signParams(sortedArgs, keySign);
        }
        // The signed string is appended followed by "&", so url must already end with a separator
        // such as the "?" that ends the URL constants, e.g. AUTH_CHECK_URL + postText + "&".
        if (!TextUtils.isEmpty(postText)) {
            url += (postText + "&");
        }
        String cookie = PluginUserProxy.getCookie();
        if (!TextUtils.isEmpty(cookie)) {
            request.putHeader("Cookie", cookie);
        }
        // Parameters travel only in the query string, so null is passed for both argument maps.
        request.setSendPackageName(false);
        return request.requestFromActivity(LoginStat.getActivity(), url, null, null,
                callback);
    }
}
