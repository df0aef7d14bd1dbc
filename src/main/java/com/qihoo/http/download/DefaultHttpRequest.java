/*
 * Parses JSON replies and fills outgoing request parameters with device, app and login fields.
 * onParseResponse reads the whole body once as text, keeps it in result.body, then parseJson sets
 * errno and errmsg from it; any failure there sets errno to -1. prepareParams adds its fields on
 * top of the map returned by the base class. Subclasses call super.onParseResponse first, so
 * result.body and the plain JSON errno are already set when they run.
 */
package com.qihoo.http.download;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.LoginStat;
import com.qihoo.gamecenter.sdk.common.stat.qos.QhOaidUtils;
import com.qihoo.gamecenter.sdk.common.user.PluginUser;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.http.download.model.HttpResult;

import java.util.HashMap;

import org.json.JSONObject;

import qihoohttp.okhttp3.Response;
import qihoohttp.okhttp3.ResponseBody;

public class DefaultHttpRequest extends BaseHttpRequest {

    @Override
    protected void onParseResponse(Context context, Response response, HttpResult result) {
        // The base parse runs before the null checks, so it sees null inputs too.
        super.onParseResponse(context, response, result);
        if (response == null || result == null) {
            return;
        }
        try {
            ResponseBody body = response.body();
            if (body == null) {
                return;
            }
            // body.string() consumes the stream, so the text is kept in result.body and subclasses
            // read it from there instead of the body.
            String json = body.string();
            result.body = json;
            parseJson(json, result);
        } catch (Exception e) {
            result.errno = -1;
        }
    }

    /**
     * A reply without "errno" counts as success: {"data":1} gives errno 0 and errmsg is untouched,
     * {"errno":5,"errmsg":"x"} gives errno 5 and errmsg "x", and text that is not JSON gives -1.
     * The object passed in is the one returned.
     */
    protected HttpResult parseJson(String json, HttpResult result) {
        if (result == null || TextUtils.isEmpty(json)) {
            return result;
        }
        try {
            JSONObject jObj = new JSONObject(json);
            result.errno = jObj.optInt("errno", 0);
            if (result.errno != 0) {
                result.errmsg = jObj.optString("errmsg");
            }
        } catch (Exception e) {
            result.errno = -1;
        }
        return result;
    }

    @Override
    public void setSendPackageName(boolean sendPackageName) {
        super.setSendPackageName(sendPackageName);
    }

    @Override
    protected HashMap<String, String> prepareParams(Context context, HashMap<String, String> params) {
        // Without a context the map from super is returned as is, and it may be null.
        params = super.prepareParams(context, params);
        if (context == null) {
            return params;
        }
        if (params == null) {
            params = new HashMap<>();
        }
        try {
            params.put("m1", FileUtils.getM1(context));
            params.put("m2", FileUtils.getM2(context));
        } catch (Throwable t) {
            // ignored
        }

        // Empty or null values are sent as "", so both keys are always present when this block
        // does not throw.
        try {
            String qdasM2 = QhOaidUtils.getQdasM2(context);
            SdkLog.logDebug("qh_oaid", "33qdasM2=", qdasM2);
            String oaidFromSdk = QhOaidUtils.getOaidFromSdk();
            SdkLog.logDebug("qh_oaid", "33oaid=", oaidFromSdk);
            params.put("qdas_m2", TextUtils.isEmpty(qdasM2) ? "" : qdasM2);//允许为空
            params.put("oaid", TextUtils.isEmpty(oaidFromSdk) ? "" : oaidFromSdk);//允许为空
        } catch (Exception e) {
        }

        // These puts are outside any try, so an exception from them reaches the caller.
        params.put("nt", String.valueOf(FileUtils.getNetworkType(context)));
        params.put("appid", String.valueOf(FileUtils.getAppId(context)));
        params.put("appkey", FileUtils.getAppKey(context));
        params.put("sdkver", "" + FileUtils.getSdkVersion());
        if (sendPackageName) {
            params.put("pname", context.getPackageName());
        }
        params.put("os", Build.VERSION.RELEASE);
        params.put("model", Build.MODEL);
        // Channel is looked up with the global app context from LoginStat, not the context passed
        // in.
        params.put("channel", FileUtils.getChannel(LoginStat.getAppContext()));
        if (!TextUtils.isEmpty(PluginUser.getQid())) {
            params.put("qid", PluginUser.getQid());
        }
        // -1 means not set, and the plugin fields are sent only when both id and version are set.
        if (LoginStat.getPluginId() != -1 && LoginStat.getPluginVersion() != -1) {
            try {
                params.put("pluginid", String.valueOf(LoginStat.getPluginId()));
                params.put("pluginversion", String.valueOf(LoginStat.getPluginVersion()));
            } catch (Throwable ignored) {
                // ignore
            }
        }
        return params;
    }
}
