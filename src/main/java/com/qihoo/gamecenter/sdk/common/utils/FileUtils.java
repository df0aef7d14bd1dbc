package com.qihoo.gamecenter.sdk.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.qihoo.channel.ChannelReader;
import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.account.PassportUrlBuilder;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The SDK's shared helpers: the game's identity (app id, key and secret from the manifest's
 * meta-data), device identifiers, network state, request signing, sizes and error toasts.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /** Manifest meta-data the game declares; the same names travel as intent extras. */
    private static final String META_APP_ID = "QHOPENSDK_APPID";
    private static final String META_APP_KEY = "QHOPENSDK_APPKEY";
    private static final String META_APP_SECRET = "QHOPENSDK_APPSECRET";

    private static final String DEVICE_PREFS = "qihoo_sdk_device";
    private static final String KEY_DEVICE_UUID = "device_uuid";
    private static final String SEED_FILE = "sdk_seed";

    private static final String USER_AGREEMENT_URL = "http://play.example/user.html";
    private static final String PRIVACY_POLICY_URL = "http://play.example/privacy.html";

    /** Text sizes are designed for a screen whose shorter side is this many dp. */
    private static final float DESIGN_SHORT_SIDE_DP = 360f;

    /** Network types of getNetworkType. */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;
    public static final int NETWORK_5G = 5;
    public static final int NETWORK_OTHER = 6;

    private static final char[] KEY_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static Handler mainHandler;
    private static String channel;

    // ------------------------------------------------------------------ files

    /**
     * Opens the file for writing, creating its parent folders; a folder at that path is an error.
     */
    public static FileOutputStream openOutputStream(File file) throws IOException {
        if (file.exists()) {
            if (file.isDirectory()) {
                throw new IOException("File '" + file + "' exists but is a directory");
            }
            if (!file.canWrite()) {
                throw new IOException("File '" + file + "' cannot be written to");
            }
        } else {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("File '" + file + "' could not be created");
            }
        }
        return new FileOutputStream(file);
    }

    /**
     * A random seed kept in the app's files, made on first use; its start keys the local
     * encryption of the cookies and the user-token database.
     */
    public static synchronized String readSeed(Context context) {
        File file = new File(context.getFilesDir(), SEED_FILE);
        try {
            if (file.isFile()) {
                String seed = FileUtils2.readFileToString(file).trim();
                if (!TextUtils.isEmpty(seed)) {
                    return seed;
                }
            }
            String seed = StringUtils.md5Hex(UUID.randomUUID().toString() + System.nanoTime());
            FileUtils2.writeStringToFile(file, seed);
            return seed;
        } catch (IOException e) {
            SdkLog.logError(TAG, "readSeed ", e);
        }
        return null;
    }

    // ------------------------------------------------------------------ the game

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            CharSequence label = info.loadLabel(context.getPackageManager());
            return label == null ? "" : label.toString();
        } catch (Exception e) {
            SdkLog.logError(TAG, "getAppName ", e);
        }
        return "";
    }

    /**
     * The game's versionName, "" when unknown.
     */
    public static String getGameVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            SdkLog.logError(TAG, "getPackageInfo ", e);
        }
        return null;
    }

    public static String getAppId(Context context) {
        return getMetaData(context, META_APP_ID);
    }

    public static String getAppKey(Context context) {
        return getMetaData(context, META_APP_KEY);
    }

    public static String getAppSecret(Context context) {
        return getMetaData(context, META_APP_SECRET);
    }

    /**
     * The passport's client key: the app key the game registered.
     */
    public static String getCkey(Context context) {
        return getAppKey(context);
    }

    /**
     * The passport "from" id of the game: its numeric app id, or 0 (the default source) when the
     * app id is missing or not a number.
     */
    public static int getFrom(Context context) {
        try {
            return Integer.parseInt(getAppId(context).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The game's passport source (PassportUrlBuilder.getFromParam), encrypted with the passport key
     * as PassportUrlBuilder.buildSignedUrlForContext reads it.
     */
    public static String getAppParams(Context context) {
        return DesCrypto.encryptToBase64(PassportUrlBuilder.getFromParam(getFrom(context)), PassportUrlBuilder.getSignKey());
    }

    private static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object value = meta == null ? null : meta.get(name);
            if (value != null) {
                return String.valueOf(value);
            }
        } catch (Exception e) {
            SdkLog.logError(TAG, "getMetaData ", name, " ", e);
        }
        SdkLog.logWarn(TAG, "no meta-data ", name);
        return "";
    }

    public static String getSdkVersion() {
        return SDKVersion.SDK_NEW_VERSION_NAME;
    }

    /**
     * The channel written into the game's APK ("qch_..."), or "default" for an APK without one.
     */
    public static synchronized String getChannel(Context context) {
        if (channel == null) {
            channel = ChannelReader.readChannel(context.getApplicationInfo().sourceDir);
        }
        return channel;
    }

    /**
     * The source an order comes from: the game's channel (渠道号).
     */
    public static String getSrc(Context context) {
        return getChannel(context);
    }

    // ------------------------------------------------------------------ the device

    /**
     * The device's IMEI when the app may read it, else its Android id, else a random id kept in the
     * app's preferences; stable for the installation.
     */
    public static String getDeviceId(Context context) {
        String id = getImei(context);
        if (TextUtils.isEmpty(id)) {
            id = getAndroidId(context);
        }
        if (TextUtils.isEmpty(id)) {
            SharedPreferences prefs = context.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
            id = prefs.getString(KEY_DEVICE_UUID, null);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_DEVICE_UUID, id).commit();
            }
        }
        return id;
    }

    /**
     * "" when the app has no telephony or may not read the IMEI.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getImei();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            SdkLog.logDebug(TAG, "getImei ", e);
        }
        return "";
    }

    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Throwable e) {
            SdkLog.logDebug(TAG, "getImsi ", e);
        }
        return "";
    }

    public static String getMobileNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            return number == null ? "" : number;
        } catch (Throwable e) {
            SdkLog.logDebug(TAG, "getMobileNumber ", e);
        }
        return "";
    }

    /**
     * The Wi-Fi interface's hardware address as "aa:bb:..", or "" when there is none.
     */
    public static String getMacAddress(Context context) {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Throwable e) {
            SdkLog.logDebug(TAG, "getMacAddress ", e);
        }
        return "";
    }

    private static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            SdkLog.logDebug(TAG, "getAndroidId ", e);
        }
        return null;
    }

    /**
     * MD5 of the IMEI; "" without one.
     */
    public static String getM1(Context context) {
        String imei = getImei(context);
        return TextUtils.isEmpty(imei) ? "" : StringUtils.md5Hex(imei);
    }

    /**
     * The device fingerprint m2: MD5 of IMEI, Android id and Wi-Fi address, computed once and kept
     * in the plugin-login prefs.
     */
    public static String getM2(Context context) {
        String m2 = PluginLoginPrefs.getM2(context);
        if (TextUtils.isEmpty(m2)) {
            String androidId = getAndroidId(context);
            m2 = StringUtils.md5Hex(getImei(context) + (androidId == null ? "" : androidId) + getMacAddress(context)
                    + getDeviceId(context));
            PluginLoginPrefs.setM2(context, m2);
        }
        return m2;
    }

    /**
     * The device's model, system and screen, as JSON text.
     */
    public static String getDeviceInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("os", "android");
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("sdk_int", Build.VERSION.SDK_INT);
            json.put("screen", dm.widthPixels + "x" + dm.heightPixels);
            json.put("m2", getM2(context));
        } catch (Exception e) {
            SdkLog.logError(TAG, "getDeviceInfo ", e);
        }
        return json.toString();
    }

    /**
     * Common parameters of the SDK's configuration requests.
     */
    public static Map<String, String> getCommonParams(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appid", getAppId(context));
        params.put("channel", getChannel(context));
        params.put("sdkver", getSdkVersion());
        params.put("gamever", getGameVersion(context));
        params.put("pkg", getPackageName(context));
        params.put("m2", getM2(context));
        params.put("nt", String.valueOf(getNetworkType(context)));
        params.put("model", Build.MODEL);
        params.put("os", String.valueOf(Build.VERSION.SDK_INT));
        return params;
    }

    /**
     * Adds the extra parameters that the map doesn't hold yet; empty values are left out.
     */
    public static void appendParams(Map<String, String> params, Map<String, String> extra) {
        if (params == null || extra == null) {
            return;
        }
        for (Map.Entry<String, String> entry : extra.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue()) && !params.containsKey(entry.getKey())) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
    }

    // ------------------------------------------------------------------ network

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * One of NETWORK_NONE, NETWORK_WIFI (1), NETWORK_2G … NETWORK_5G, NETWORK_OTHER.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_OTHER;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_5G;
            default:
                return NETWORK_3G;
        }
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Throwable e) {
            SdkLog.logError(TAG, "getActiveNetwork ", e);
        }
        return null;
    }

    /**
     * The address the system's DNS gives for the host, or null when it can't be resolved.
     */
    public static String lookupHostIp(String host) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            SdkLog.logError(TAG, "lookupHostIp ", host, " ", e);
        }
        return null;
    }

    public static String getUserAgent(Context context) {
        String agent = System.getProperty("http.agent");
        if (TextUtils.isEmpty(agent)) {
            agent = "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ")";
        }
        StringBuilder sb = new StringBuilder(agent);
        if (context != null) {
            sb.append(' ').append(getPackageName(context)).append('/').append(getGameVersion(context));
        }
        sb.append(" gamesdk/").append(getSdkVersion());
        return sb.toString();
    }

    /**
     * Failed requests are reported from released games only, not from the sandbox.
     */
    public static boolean isReportEnabled(Context context) {
        return context != null && !QhSdkToggle.getInstance().isSandBox();
    }

    // ------------------------------------------------------------------ UI

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * The activity behind the context (unwrapping ContextWrappers), or null.
     */
    public static Activity getActivity(Context context) {
        Context ctx = context;
        while (ctx != null) {
            if (ctx instanceof Activity) {
                return (Activity) ctx;
            }
            if (!(ctx instanceof ContextWrapper)) {
                break;
            }
            Context base = ((ContextWrapper) ctx).getBaseContext();
            if (base == ctx) {
                break;
            }
            ctx = base;
        }
        return null;
    }

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Scales a text size (in dp) designed for a 360 dp wide screen to this screen, within 0.8 to
     * 1.2 times the size.
     */
    public static float scaleTextSize(Context context, float size) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float shortSide = Math.min(dm.widthPixels, dm.heightPixels) / dm.density;
        float factor = shortSide / DESIGN_SHORT_SIDE_DP;
        factor = Math.max(0.8f, Math.min(1.2f, factor));
        return size * factor;
    }

    /**
     * Shows a server's error message as a toast, on the main thread: with customWindow the SDK's
     * own toast (an activity context is needed), else the system toast.
     */
    public static void showError(final Context context, final int errorCode, final String errorMsg, final boolean customWindow) {
        if (context == null || TextUtils.isEmpty(errorMsg)) {
            return;
        }
        SdkLog.logDebug(TAG, "showError ", errorCode, " ", errorMsg);
        Runnable show = new Runnable() {
            @Override
            public void run() {
                if (customWindow && getActivity(context) != null) {
                    ToastUtil.showToastDefault(context, errorMsg);
                } else {
                    Toast.makeText(context.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            getMainHandler().post(show);
        }
    }

    /**
     * Whether this app's process is the one the user sees.
     */
    public static boolean isAppOnTop(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes == null) {
                return false;
            }
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid || context.getPackageName().equals(process.processName)) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        } catch (Throwable e) {
            SdkLog.logError(TAG, "isAppOnTop ", e);
        }
        return false;
    }

    /**
     * Function codes that run without a logged-in user: the login family (bit 0x100: login,
     * switch account, real name, logout …), the quit pages (2050, 2059) and the personal centre
     * (2081), which the float menu opens without a login and which asks for one itself.
     */
    public static boolean isLoginCheckExempt(int functionCode) {
        return (functionCode & 0x100) == 0x100 || functionCode == 2050 || functionCode == 2059 || functionCode == 2081;
    }

    /**
     * A value for the debug log; null shows as "null".
     */
    public static String toLogText(String value) {
        return String.valueOf(value);
    }

    /**
     * The index-th argument, or null when there is none.
     */
    public static String getArg(int index, String... args) {
        if (args != null && index >= 0 && index < args.length) {
            return args[index];
        }
        return null;
    }

    /**
     * 0 for empty or malformed numbers.
     */
    public static long parseLong(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            SdkLog.logError(TAG, "parseLong ", value);
        }
        return 0L;
    }

    /**
     * An amount that may have decimals; 0 for empty or malformed numbers.
     */
    public static double parseAmount(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0d;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            SdkLog.logError(TAG, "parseAmount ", value);
        }
        return 0d;
    }

    // ------------------------------------------------------------------ signing

    /**
     * A fresh random 8-character DES key for one request.
     */
    public static String generateKey() {
        char[] key = new char[8];
        for (int i = 0; i < key.length; i++) {
            key[i] = KEY_CHARS[RANDOM.nextInt(KEY_CHARS.length)];
        }
        return new String(key);
    }

    /**
     * The key that signs the game's payment requests, derived from its app secret.
     */
    public static String getSignKey(Context context) {
        return buildSignKey(getAppSecret(context));
    }

    public static String buildSignKey(String appSecret) {
        return StringUtils.md5Hex(appSecret);
    }

    /**
     * Signs the parameters: sign = MD5 of the non-empty values joined with '#' in key order, then
     * '#' and the key. The sign is also put into the map (when it can take it). Returns the query
     * string k=v&…&sign=… with URL-encoded values.
     */
    public static String signParams(Map<String, String> params, String key) {
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && !"sign".equals(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    sorted.put(entry.getKey(), entry.getValue());
                }
            }
        }
        StringBuilder base = new StringBuilder();
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            base.append(entry.getValue()).append('#');
            query.append(entry.getKey()).append('=').append(urlEncode(entry.getValue())).append('&');
        }
        base.append(key == null ? "" : key);
        String sign = StringUtils.md5Hex(base.toString());
        try {
            if (params != null) {
                params.put("sign", sign);
            }
        } catch (UnsupportedOperationException e) {
            SdkLog.logDebug(TAG, "signParams: read-only map");
        }
        query.append("sign=").append(sign);
        return query.toString();
    }

    private static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    // ------------------------------------------------------------------ agreements

    public static String getUserAgreementUrl() {
        return USER_AGREEMENT_URL;
    }

    public static String getPrivacyPolicyUrl() {
        return PRIVACY_POLICY_URL;
    }
}
