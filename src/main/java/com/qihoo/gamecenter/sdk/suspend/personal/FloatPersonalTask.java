/*
 * Sends one HTTP request for a game package's profile data and turns the reply into a
 * PersonalResult for a listener. requestPersonalInfo builds the parameter map, stores the package
 * and starts the request through HttpUtils2, passing itself as the callback. onFinish then copies
 * status and message, parses the body only when status is 0, and hands the result on. The stored
 * package and task are shared between these two calls, and setIgnoreResult can stop delivery of a
 * reply that arrives after it is set.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpUtils2;
import com.qihoo.gamecenter.sdk.common.http.RequestTask;
import com.qihoo.gamecenter.sdk.common.net.domain.HttpResult;
import com.qihoo.gamecenter.sdk.common.net.domain.HttpTask;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;
import com.qihoo.gamecenter.sdk.suspend.constants.SuspendLog;
import com.qihoo.gamecenter.sdk.suspend.device.DeviceUtils;
import com.qihoo.gamecenter.sdk.suspend.url.ApiUrls;
import com.qihoo.gamecenter.sdk.suspend.localapp.GameApp;
import com.qihoo.gamecenter.sdk.suspend.localapp.LocalAppManager;
import com.qihoo.gamecenter.sdk.suspend.personal.model.PersonalResult;
import com.qihoo.gamecenter.sdk.support.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求当前游戏的信息和用户信息，用于显示个人中心信息
 */
public class FloatPersonalTask extends HttpTask {

    private static final String TAG = "CurrgameFloatPersonalInterfaceTask";

    private final Context context;

    private String gamePackage;

    /**
     * When true, onFinish still logs the reply but builds and delivers nothing.
     */
    private boolean ignoreResult = false;

    private final ResultListener2 listener;

    /**
     * Stays null until the first call that gets past the empty-package check, and then holds the
     * most recently started request.
     */
    private RequestTask task;

    public FloatPersonalTask(Context context,ResultListener2 listener){
        this.context = context;
        this.listener = listener;
    }
    private void dispatchResult(PersonalResult result) {
        if (listener != null) listener.onResult(result);
    }
    /**
     * False before any request has started; otherwise true until the task reports FINISHED.
     */
    public boolean isRunning() {
        if (task == null) return false;
        return AsyncTask.Status.FINISHED != task.getStatus();
    }

    @Override
    public void onFinish(HttpResult result) {
        SuspendLog.info(TAG, "onFinish -- " + result.data);
        SuspendLog.info(TAG, "content -- " + result.content);
        // Failed replies are still delivered, carrying only status and message, with no user,
        // modules or benefits.
        if (!ignoreResult) {
            PersonalResult r = new PersonalResult();
            r.setStatus(result.status);
            r.setMessage(result.message);
            if (r.getStatus() == 0) {
                r = PersonalResult.parseResult(result.data, r, gamePackage);
            }
            dispatchResult(r);
        }
    }

    /**
     * 请求网络数据接口
     * @param packageName
     * @param vapp
     */
    public void requestPersonalInfo(String packageName, String vapp) {

        // A null or empty package returns without starting a request and leaves gamePackage and
        // task from any earlier call unchanged.
        if (TextUtils.isEmpty(packageName)) {
            return;
        } else {
            this.gamePackage = packageName;
        }
        GameApp app;
        Map<String, String> params = new HashMap();
        params.put("vf", "210");
        // The "vapp" parameter is the installed version code of the requested package; the vapp
        // argument goes to startTask on its own.
        params.put("vapp", String.valueOf(AppUtils.getVersionCode(context, packageName)));
        params.put("sk", Integer.toString(DeviceUtils.SDK_VERSION));
        params.put("m1", FileUtils.getM1(context));
        params.put("m2", FileUtils.getM2(context));
        String url = ApiUrls.PROFILE_URL;
        params.put("nt", String.valueOf(AppUtils.getNetworkType(context)));
        // pname is the host app's own package, which can differ from packageName.
        params.put("pname", context.getPackageName());
        params.put("sdkver", CryptoUtils.getSdkVersion());

        // appid is sent only when a local game record exists for the package.
        if (null != (app = LocalAppManager.getGameApp(context, packageName))) {
            params.put("appid", app.getId());
        }

        // A second call replaces task and gamePackage, so isRunning then tracks only the newest
        // request and onFinish parses with the newest package.
        task = HttpUtils2.startTask(context, url, params, this, vapp, true);

    }

    public void setIgnoreResult(boolean ignoreResult) { this.ignoreResult = ignoreResult; }
}
