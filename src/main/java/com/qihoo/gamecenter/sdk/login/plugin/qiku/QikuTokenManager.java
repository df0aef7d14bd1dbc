package com.qihoo.gamecenter.sdk.login.plugin.qiku;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.OkHttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.agent.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.config.ConfigManager;

import org.json.JSONObject;

/**
 * 奇酷（酷云）账号登录态的校验：支付前用当前的登录 cookie 向 passport 取一次用户信息，取到即有效。
 */
public class QikuTokenManager {

    private static final String TAG = "QikuTokenManager";

    private static final QikuTokenManager INSTANCE = new QikuTokenManager();

    private QikuTokenManager() {
    }

    public static QikuTokenManager getInstance() {
        return INSTANCE;
    }

    /**
     * 渠道开启了酷云登录时才需要校验。
     */
    public boolean isCheckEnabled() {
        return ConfigManager.getInstance().isCoolCloudEnabled();
    }

    /**
     * 在后台请求，结果回到主线程。
     */
    public void checkToken(final Activity activity, final OnQikuTokenCheckListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                String url = LoginUtils.getAutoLoginByQTUrl(activity, null);
                String res = OkHttpServerAgentWrap.request(activity, url, 1, false);
                SdkLog.logDebug(TAG, "check token res = ", res);
                int errno = -1;
                String errmsg = "";
                boolean answered = false;
                try {
                    JSONObject content = new JSONObject(res).optJSONObject("content");
                    if (content != null && content.has("errno")) {
                        answered = true;
                        errno = content.optInt("errno", -1);
                        errmsg = content.optString("errmsg", "");
                    }
                } catch (Exception e) {
                    SdkLog.logError(TAG, "check token error!", e);
                }
                final boolean ok = answered;
                final int code = errno;
                final String msg = TextUtils.isEmpty(errmsg) ? "no response" : errmsg;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (ok) {
                            listener.onCheckResult(code == 0);
                        } else {
                            listener.onError(code, msg);
                        }
                    }
                });
            }
        }.start();
    }
}
