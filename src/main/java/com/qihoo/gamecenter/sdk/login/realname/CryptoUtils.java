package com.qihoo.gamecenter.sdk.login.realname;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;

import com.qihoo.gamecenter.sdk.common.CallbackChecker;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.PassportUrlBuilder;
import com.qihoo.gamecenter.sdk.common.user.AccountValidator;
import com.qihoo.gamecenter.sdk.common.utils.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.utils.DesCrypto;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.StreamUtils;
import com.qihoo.gamecenter.sdk.common.utils.StringUtils;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.login.agent.LoginCallback;
import com.qihoo.gamecenter.sdk.login.agent.LoginLogic;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginConstants;
import com.qihoo.gamecenter.sdk.login.dispatch.SdkVersionInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录模块的工具集：签名请求、加解密、版本、网络与界面辅助、打开 SDK 容器界面、解析服务端返回。
 */
public class CryptoUtils {

    private static final String TAG = "CryptoUtils";

    /**
     * 每次请求的随机密钥用它加密后随请求发出（参数 k），服务端解出后用同一个随机密钥加密返回内容。
     */
    private static final String KEY_WRAP_KEY = PassportUrlBuilder.getSignKey();

    /** relogin 等待自动登录结果的最长时间（秒） */
    private static final int RELOGIN_TIMEOUT_SECONDS = 30;

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 签名请求的一个参数。
     */
    public static class RequestParam {
        private final String name;
        private final String value;

        public RequestParam(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    // ======================= 签名请求 =======================

    /**
     * 请求防重放用的随机串：时间戳加随机数。
     */
    public static String generateNonce() {
        return System.currentTimeMillis() + "" + (100000 + RANDOM.nextInt(900000));
    }

    /**
     * 一次请求用的随机 DES 密钥（8 位）：签名、请求、解密返回内容都用它。
     */
    public static String getSalt() {
        return FileUtils.generateKey();
    }

    public static String getDesKey() {
        return getSalt();
    }

    public static String getSecretKey() {
        return getSalt();
    }

    public static String generateDesKey() {
        return getSalt();
    }

    /**
     * 组装签名的 GET 地址：baseUrl（以 ? 结尾）+ plainParams + queryParams，再加 k（用 KEY_WRAP_KEY
     * 加密的 key）和 sign。sign 为 plainParams 与 signParams 按参数名排序后 "name=value" 用 & 连接、
     * 再接上 key 的 MD5。参数值都做 URL 编码，空值按空串处理。
     */
    public static String buildSignedUrl(String baseUrl, List<RequestParam> plainParams, List<RequestParam> queryParams,
            List<RequestParam> signParams, String key) {
        StringBuilder url = new StringBuilder(baseUrl == null ? "" : baseUrl);
        List<RequestParam> all = new ArrayList<RequestParam>();
        if (plainParams != null) {
            all.addAll(plainParams);
        }
        if (queryParams != null) {
            all.addAll(queryParams);
        }
        for (RequestParam p : all) {
            appendParam(url, p.getName(), p.getValue());
        }

        TreeMap<String, String> signed = new TreeMap<String, String>();
        if (plainParams != null) {
            for (RequestParam p : plainParams) {
                signed.put(p.getName(), p.getValue() == null ? "" : p.getValue());
            }
        }
        if (signParams != null) {
            for (RequestParam p : signParams) {
                signed.put(p.getName(), p.getValue() == null ? "" : p.getValue());
            }
        }
        StringBuilder base = new StringBuilder();
        for (String name : signed.keySet()) {
            if (base.length() > 0) {
                base.append('&');
            }
            base.append(name).append('=').append(signed.get(name));
        }
        base.append(key == null ? "" : key);

        appendParam(url, "k", DesCrypto.encryptToBase64(key, KEY_WRAP_KEY));
        appendParam(url, "sign", StringUtils.md5Hex(base.toString()));
        return url.toString();
    }

    public static String buildUrl(String baseUrl, List<RequestParam> plainParams, List<RequestParam> queryParams,
            List<RequestParam> signParams, String key) {
        return buildSignedUrl(baseUrl, plainParams, queryParams, signParams, key);
    }

    private static void appendParam(StringBuilder url, String name, String value) {
        char last = url.length() > 0 ? url.charAt(url.length() - 1) : '?';
        if (last != '?' && last != '&') {
            url.append(url.indexOf("?") >= 0 ? '&' : '?');
        }
        url.append(name).append('=').append(urlEncode(value == null ? "" : value));
    }

    private static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    // ======================= 加解密 =======================

    /**
     * DES 加密并转 Base64。同样的明文和 key 得到同样的密文，用户库按密文查找依赖这一点。
     */
    public static String encrypt(String data, String key) {
        return DesCrypto.encryptToBase64(data, key);
    }

    public static String decrypt(String data, String key) {
        return DesCrypto.decryptBase64(data, key);
    }

    public static String decryptResponse(String data, String key) {
        return decrypt(data, key);
    }

    /**
     * 签名摘要：MD5 十六进制串。
     */
    public static String encrypt(String data) {
        return StringUtils.md5Hex(data);
    }

    /**
     * 上行短信绑定用的随机码。
     */
    public static String getKey() {
        return FileUtils.generateKey();
    }

    /**
     * 本地缓存目录名的混淆形式。
     */
    public static String encodeName(String name) {
        return "." + StringUtils.md5Hex(name).substring(0, 16);
    }

    // ======================= 版本 =======================

    /**
     * 接口参数 sdkver：SDK 版本号。
     */
    public static String getSdkVersion() {
        return String.valueOf(SdkVersionInfo.SDK_VERSION_CODE);
    }

    /**
     * SDK 版本名。
     */
    public static String getVersion() {
        return SdkVersionInfo.SDK_VERSION_NAME;
    }

    // ======================= 网络与界面 =======================

    public static boolean isNetworkAvailable(Context context) {
        return context != null && ConnectionTools.isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Activity activity) {
        return activity != null && ConnectionTools.isNetworkConnected(activity);
    }

    /**
     * 网络不通时提示 tip（有 detail 时接在后面），返回网络是否可用。
     */
    public static boolean checkNetworkWithTip(Activity activity, String tip, String detail) {
        if (isNetworkAvailable(activity)) {
            return true;
        }
        String msg = TextUtils.isEmpty(detail) ? tip : tip + detail;
        if (activity != null && !TextUtils.isEmpty(msg)) {
            ToastUtil.showToastDefault(activity, msg);
        }
        return false;
    }

    /**
     * 打开网页前准备 WebView 的 cookie 存储，网页层随后把登录 cookie 同步进去。
     */
    public static void prepare(Activity activity) {
        if (activity != null) {
            CookieSyncManager.createInstance(activity);
        }
    }

    public static void setScreenOrientation(boolean landscape, Activity activity) {
        if (activity == null) {
            return;
        }
        activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public static void showErrorMessage(Context context, int code, String msg, boolean refresh) {
        FileUtils.showError(context, code, msg, refresh);
    }

    /**
     * 切换界面步骤时收起软键盘。
     */
    public static void resetState(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    /**
     * 错误结果 JSON：{"errno":errno,"errmsg":errmsg}。
     */
    public static String buildErrorResult(int errno, String errmsg) {
        JSONObject json = new JSONObject();
        try {
            json.put("errno", errno);
            json.put("errmsg", errmsg == null ? "" : errmsg);
        } catch (JSONException e) {
            SdkLog.logError(TAG, "buildErrorResult error!", e);
        }
        return json.toString();
    }

    // ======================= 打开 SDK 容器界面 =======================

    /**
     * 在 SDK 的容器 Activity 里打开 intent 的 function_code 对应的界面，结果回给 callback。
     */
    public static void dispatchIntent(Context context, Intent intent, IDispatcherCallback callback) {
        if (context == null || intent == null) {
            return;
        }
        Intent target = new Intent(intent);
        target.setClassName(context, LoginConstants.ActivityNames.CONTAINER_ACTIVITY);
        if (callback != null) {
            target.putExtra("callback_id", CallbackChecker.addCallback(callback));
        }
        if (!(context instanceof Activity)) {
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        SdkLog.logDebug(TAG, "dispatchIntent function_code = ", target.getIntExtra("function_code", 0));
        context.startActivity(target);
    }

    public static void launchLogin(Context context, Intent intent, IDispatcherCallback callback) {
        dispatchIntent(context, intent, callback);
    }

    public static void launchIntent(Activity activity, Intent intent, IDispatcherCallback callback) {
        dispatchIntent(activity, intent, callback);
    }

    public static void startPay(Context context, Intent intent, IDispatcherCallback callback) {
        dispatchIntent(context, intent, callback);
    }

    /**
     * 登录态失效后用记住的账号（QT）重新登录一次，等到结果后返回是否成功。
     * 登录在主线程上执行，所以不能在主线程调用。
     */
    public static boolean relogin(final Context context) {
        if (context == null || Looper.myLooper() == Looper.getMainLooper()) {
            SdkLog.logWarn(TAG, "relogin must not run on the main thread");
            return false;
        }
        final CountDownLatch done = new CountDownLatch(1);
        final boolean[] success = new boolean[1];
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final LoginLogic logic = LoginLogic.create(context, new Intent());
                if (!logic.canAutoLoginBySdkSelf(true)) {
                    done.countDown();
                    return;
                }
                logic.setAutoLogin(true);
                logic.doLogin(new LoginCallback() {
                    @Override
                    public void onResult(JSONObject result) {
                        if (result != null && result.optInt("errno", -1) == 0) {
                            logic.onLoginSuccess(result, logic.getCurrentAccount(), "auto", false);
                            success[0] = true;
                        }
                        done.countDown();
                    }
                }, logic.buildLoginInfo(true, false, null, null));
            }
        });
        try {
            done.await(RELOGIN_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            SdkLog.logError(TAG, "relogin interrupted", e);
        }
        SdkLog.logDebug(TAG, "relogin result = ", success[0]);
        return success[0];
    }

    // ======================= 服务端返回 =======================

    /**
     * 解析服务端返回（完整的 {error_code, error_msg, content} 或其中的 content），不会返回 null。
     * resultCode 为 error_code，它为 0 时取 content（或返回本身）里的 errno；出错的返回上报接口错误统计。
     */
    public static ResultPayload parseResponse(String tag, Context context, String response, String url) {
        ResultPayload payload = new ResultPayload();
        payload.rawResult = response;
        if (TextUtils.isEmpty(response)) {
            SdkLog.logDebug(tag, "empty response, url = ", url);
            return payload;
        }
        try {
            JSONObject json = new JSONObject(response);
            payload.jsonResult = json;
            int code = json.has("error_code") ? json.optInt("error_code", -1) : 0;
            if (code == 0) {
                JSONObject content = json.optJSONObject("content");
                JSONObject body = content != null ? content : json;
                code = body.has("errno") ? body.optInt("errno", -1) : 0;
            }
            payload.resultCode = code;
        } catch (JSONException e) {
            SdkLog.logError(tag, "parse response error!", e);
            payload.stringResult = response;
        }
        if (payload.resultCode != 0) {
            LoginStatUtils.sendApiErrorStat(context, String.valueOf(payload.resultCode), url, response, false);
        }
        return payload;
    }

    // ======================= 其它 =======================

    public static boolean isPhoneAccount(Context context, String account) {
        return AccountValidator.getAccountType(account) == AccountValidator.TYPE_PHONE;
    }

    public static boolean hasFlag(int flags, int bit) {
        return (flags & bit) == bit;
    }

    public static int clearFlag(int flags, int bit) {
        return flags & ~bit;
    }

    /**
     * 记下用 QT 自动登录的账号（外部存储，失败时存配置）。
     */
    public static void saveLastLoginAccount(Context context, String account) {
        SDCardConfigManager.saveQtLoginAccount(context, account);
    }

    public static void removeJsonKey(JSONObject json, String key) {
        if (json != null && key != null) {
            json.remove(key);
        }
    }

    /**
     * 敏感字段已存入会话后，从要返回给游戏的 JSON 里去掉它。
     */
    public static void saveSecureField(JSONObject json, String key) {
        removeJsonKey(json, key);
    }

    public static void closeQuietly(Cursor cursor) {
        StreamUtils.closeQuietly(cursor);
    }

    public static void closeQuietly(SQLiteDatabase db) {
        StreamUtils.closeQuietly(db);
    }
}
