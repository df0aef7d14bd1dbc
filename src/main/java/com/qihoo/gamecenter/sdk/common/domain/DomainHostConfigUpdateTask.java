/*
 * Fetches a remote JSON config through BaseTask by posting the app key plus common parameters,
 * then turns the response into an UpdateResult. parseContent rebuilds the "dns" object so every
 * domain entry carries the keys "1" to "4", and stores that serialized object as the result's
 * config string. As side effects it writes the "channel" and "no_pwd_pay" arrays into preference
 * files. No local fallback is provided.
 */
package com.qihoo.gamecenter.sdk.common.domain;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.BaseTask;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DomainHostConfigUpdateTask extends BaseTask<UpdateResult> {

    private static final String LOG_TAG = "DomainHostConfigUpdateTask";
    private static final String CONFIG_URL = "https://pay.games.example/mobile/misc_config.json";
    private Context context;

    public DomainHostConfigUpdateTask(Context context, BaseTask.ResponseCallback<UpdateResult> callback) {
        super(context, callback, true);
        // The application context is kept so the stored reference, later used for preference
        // writes in parseContent, does not tie the task to the caller's Activity or Service.
        this.context = context.getApplicationContext();
    }

    @Override
    protected String getPostUrl() {
        return CONFIG_URL;
    }

    @Override
    protected Map<String, String> getParams(Context context, String... args) {
        // TreeMap keeps the request parameters sorted by key, so their iteration order is
        // deterministic.
        Map<String, String> map = new TreeMap<String, String>();
        map.put("app_key", FileUtils.getAppKey(context));
        FileUtils.appendParams(map, FileUtils.getCommonParams(context));
        return map;
    }

    @Override
    protected String getLocalFallback(Context context, String... params) {
        return null;
    }

    @Override
    protected UpdateResult parseContent(JSONObject res) {
        SdkLog.logDebug(LOG_TAG, "server res: ", res);
        UpdateResult r = new UpdateResult();
        if (null != res) {
            try {
                // A missing error_code defaults to -1, so only an explicit 0 takes the success
                // path; any other code is recorded and the config stays unset.
                int err = res.optInt("error_code", -1);
                r.setErrorCode(err);
                if (0 == err) {
                    // getJSONObject throws if "dns" is absent; the outer catch only logs it, so
                    // the result keeps error code 0 but has no config.
                    JSONObject d = res.getJSONObject("dns");
                    JSONObject npd = new JSONObject();
                    for (Iterator<String> iter = d.keys(); iter.hasNext(); ) {
                        String key = iter.next();
                        if (TextUtils.isEmpty(key)) {
                            continue;
                        }
                        JSONObject domain = d.getJSONObject(key);
                        JSONObject hosts = new JSONObject();
                        JSONArray onem = domain.optJSONArray("1");
                        JSONArray twom = domain.optJSONArray("2");
                        JSONArray threem = domain.optJSONArray("3");
                        JSONArray fourm = domain.optJSONArray("4");
                        // A missing tier is stored as the string "[]" rather than an empty array,
                        // so it serializes quoted, e.g.
                        // {"a.com":{"1":["h"],"2":"[]","3":"[]","4":"[]"}}.
                        hosts.put("1", null == onem ? "[]" : onem);
                        hosts.put("2", null == twom ? "[]" : twom);
                        hosts.put("3", null == threem ? "[]" : threem);
                        hosts.put("4", null == fourm ? "[]" : fourm);
                        npd.put(key, hosts);
                    }
                    String hostsJson = npd.toString();
                    r.setConfig(hostsJson);

                    JSONArray channels = res.optJSONArray("channel");
                    // A missing or empty channel list leaves the previously stored value
                    // untouched.
                    if (null != channels && channels.length() > 0) {
                        PreferenceUtils.putStringInFile(context, "channels", channels.toString(), "coolcloud_config");
                    }

                    JSONArray nopwdpay = res.optJSONArray("no_pwd_pay");
                    // Unlike channels, a missing no_pwd_pay array overwrites the stored value with
                    // "[]". The inner catch writes the same value if the first write throws.
                    if (null != nopwdpay) {
                        try {
                            PreferenceUtils.putStringInFile(context, "no_pwd_pay_array", nopwdpay.toString(), "Pay_config");
                        } catch (Exception e) {
                            e.printStackTrace();
                            PreferenceUtils.putStringInFile(context, "no_pwd_pay_array", "[]", "Pay_config");
                        }
                    } else {
                        PreferenceUtils.putStringInFile(context, "no_pwd_pay_array", "[]", "Pay_config");
                    }
                }
            } catch (Throwable t) {
                SdkLog.logError(LOG_TAG, t);
            }
        }
        // A null response returns a result whose fields were never set.
        return r;
    }



}
