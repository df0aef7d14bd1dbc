package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.cmic.sso.sdk.AuthThemeConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for China Mobile one-tap sign-in (outside SDK, plain stand-in). Sign-in is not rebuilt:
 * no carrier gateway is behind it, so loginAuth never shows the authorization page and answers on
 * the main thread the way the SDK answers on a phone where the carrier cannot take the number: no
 * ready SIM gives 200010, no mobile data network gives 200027, anything else 200028.
 */
public class AuthnHelper {

    private static AuthnHelper instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LoginPageInListener pageInListener;
    private AuthThemeConfig themeConfig;

    private AuthnHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper(context);
        }
        return instance;
    }

    public void setPageInListener(LoginPageInListener listener) {
        this.pageInListener = listener;
    }

    public void setAuthThemeConfig(AuthThemeConfig config) {
        this.themeConfig = config;
    }

    public void loginAuth(String appId, String appKey, final TokenListener listener, final int requestCode) {
        final JSONObject result = new JSONObject();
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
                result.put("resultCode", "200010");
                result.put("resultDesc", "无法识别sim卡或没有sim卡");
            } else if (!isMobileNetwork()) {
                result.put("resultCode", "200027");
                result.put("resultDesc", "未开启数据网络");
            } else {
                result.put("resultCode", "200028");
                result.put("resultDesc", "网络请求出错");
            }
        } catch (JSONException e) {
            // put with a String key never fails
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetTokenComplete(requestCode, result);
                }
            }
        });
    }

    /**
     * The authorization page is never opened here, so there is nothing to close.
     */
    public void quitAuthActivity() {
    }

    private boolean isMobileNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
