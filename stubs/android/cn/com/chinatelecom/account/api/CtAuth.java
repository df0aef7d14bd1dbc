package cn.com.chinatelecom.account.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for China Telecom account sign-in (outside SDK, plain stand-in). Sign-in is not rebuilt:
 * no carrier gateway is behind it, so the pre-login answers on the main thread with a failure JSON
 * (non-zero "result" and a "msg") the way a phone without a China Telecom data connection would:
 * not initialised, no ready SIM, no mobile data network, or the gateway cannot be reached.
 */
public class CtAuth {

    private static CtAuth instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private String appId;

    public static synchronized CtAuth getInstance() {
        if (instance == null) {
            instance = new CtAuth();
        }
        return instance;
    }

    public void init(Context context, String appId, String appSecret, Object traceLogger) {
        if (context == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
            throw new IllegalArgumentException("context, appId and appSecret are required");
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
    }

    public void requestPreLogin(CtSetting setting, final ResultListener listener) {
        final JSONObject result = new JSONObject();
        try {
            if (context == null || appId == null) {
                result.put("result", "-10001");
                result.put("msg", "未初始化");
            } else if (!hasReadySim()) {
                result.put("result", "-8003");
                result.put("msg", "未检测到SIM卡");
            } else if (!isMobileNetwork()) {
                result.put("result", "-8004");
                result.put("msg", "未开启数据网络");
            } else {
                result.put("result", "-8001");
                result.put("msg", "网络异常");
            }
        } catch (JSONException e) {
            // put with a String key never fails
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResult(result.toString());
                }
            }
        });
    }

    private boolean hasReadySim() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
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
