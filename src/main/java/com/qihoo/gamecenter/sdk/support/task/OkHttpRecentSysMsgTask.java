/*
 * Asks the server for the latest system messages of one user and reports a parsed
 * OkHttpRecentSysMsgResult through a ResultCallback. requestLatest sends an asynchronous GET with
 * app_key and user_id. The HttpCallback then shows any transport error, parses the whole body with
 * parseJson and calls notifyCallback exactly once per request that was actually sent. The
 * transport's errno and errmsg become the callback's code and message, while the server's own
 * error_code and error live inside the result object. The only shared state is the context and
 * callback given to the constructor.
 */
package com.qihoo.gamecenter.sdk.support.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.message.SystemMessage;
import com.qihoo.gamecenter.sdk.support.callback.ResultCallback;
import com.qihoo.http.HttpClient;
import com.qihoo.http.download.model.HttpCallback;
import com.qihoo.http.download.model.HttpResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OkHttpRecentSysMsgTask {

    private final static String TAG = "OkHttpGetRecentSysMessageTask";
    private final static String URL = "http://msg.mgame.360.cn/msg/get_latest.json?";

    private ResultCallback<OkHttpRecentSysMsgResult> callback;
    private Context context;

    public OkHttpRecentSysMsgTask(Context context, ResultCallback<OkHttpRecentSysMsgResult> callback) {
        this.context = context;
        this.callback = callback;
    }

    public void requestLatest(String... params){
        // The first parameter is the user id; when it is missing or empty the method returns
        // without a request and the callback is never called.
        final String userId = getParam(0, params);
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        HashMap<String, String> urlparam = new HashMap<String, String>();
        urlparam.put("app_key", FileUtils.getAppKey(context));
        urlparam.put("user_id", userId);

        // The callback below runs when HttpClient delivers the result, not before this method
        // returns.
        HttpClient.get(URL, urlparam, (HashMap<String, String>) null, new HttpCallback() {
            @Override
            public void onResult(HttpResult res) {
                String reqData = null;
                if (res != null) {
                    reqData = res.body;
                    SdkLog.logDebug("658okhttp", "OKhttp 轮询最新消息消息列表消息请求：errno" + res.errno + ",errmsg:" + res.errmsg + ",exception:" + res.error);
                    SdkLog.logDebug("658okhttp", "OKhttp 轮询最新消息消息列表请求结果数据：" + res.body);
                    SdkLog.logDebug("658okhttp", "OKhttp 轮询最新消息消息列表请求url：" + res.url);
                }
                // A null result is treated as errno -1 with an empty message, so showError stays
                // silent for it.
                showError(context, res!=null ? res.errno : -1, res!=null ? res.errmsg : "");
                if (res != null) {
                    // An empty body is reported with the transport codes and a null result; a body
                    // that cannot be parsed is reported as -1 instead.
                    if (!TextUtils.isEmpty(reqData)) {
                        try {
                            JSONObject content = new JSONObject(reqData);
                            SdkLog.logDebug("658okhttp", "OKhttp 已读消息列表 content:" + content);

                            notifyCallback(res.errno, res.errmsg, parseJson(content));
                        } catch (Exception e) {
                            SdkLog.logError(TAG, e.toString());
                            // parseJson catches its own exceptions, so this path is mainly reached
                            // when the body is not a JSON object.
                            notifyCallback(-1, "JSON PARSE ERROR!!!", null);
                        }
                    }else notifyCallback(res.errno, res.errmsg, null);
                }else{
                    notifyCallback(-1, "数据获取失败", null);
                }
            }
        });
    }
    
    protected void notifyCallback(int res, String msg, OkHttpRecentSysMsgResult result){
        // Unlike the listener in HttpAsyncTask, the callback is never cleared, so every request
        // that is sent reaches it.
        if(callback != null)
            callback.onResult(res, msg, result);
    }

    protected OkHttpRecentSysMsgResult parseJson(JSONObject content) {
        SdkLog.logDebug(TAG, "get http res entry!, content: ", content);

        if (content != null) {
            OkHttpRecentSysMsgResult res = new OkHttpRecentSysMsgResult();
            // error_code defaults to -1 when absent, so isSuccess is true only when the server
            // explicitly sends 0.
            res.errorCode = content.optInt("error_code", -1);
            res.errorMsg = content.optString("error");

            // If anything inside fails, parsing stops but the partly filled object is still
            // returned; for example, a bad third message keeps the first two and leaves every
            // config string null.
            try {
                JSONArray msgs = content.optJSONArray("msgs");
                if (msgs != null) {
                    int size = msgs.length();
                    for (int i = 0; i < size; i++) {
                        SystemMessage msg = new SystemMessage();
                        msg.fromJson(msgs.getJSONObject(i));
                        res.messages.add(msg);
                    }
                }

                JSONObject newCnts = content.optJSONObject("new_cnts");
                if (newCnts != null) {
                    // Only the value 1 sets the flag; a missing new_cnts object leaves the default
                    // false.
                    if (newCnts.optInt("customer_service") == 1) {
                        res.hasCustomerService = true;
                    } else {
                        res.hasCustomerService = false;
                    }
                }

                JSONObject pkgConf = content.optJSONObject("pkg_conf");
                if (pkgConf != null) {
                    // When pkg_conf is absent, guideVersion stays null rather than "", so callers
                    // see two different empty forms.
                    res.guideVersion = pkgConf.optString("guide_ver", "");
                    // A JSON null read through optString comes back as the text "null", which is
                    // normalised to an empty string here and below.
                    if ("null".equals(res.guideVersion))
                        res.guideVersion = "";
                }

                JSONObject appConf = content.optJSONObject("app_conf");
                if (appConf != null) {
                    res.welfare = appConf.optString("welfare", "");
                    if ("null".equals(res.welfare))
                        res.welfare = "";
                    res.gift = appConf.optString("gift", "");
                    if ("null".equals(res.gift))
                        res.gift = "";
                }

                JSONObject userConf = content.optJSONObject("user_conf");
                if (userConf != null) {
                    res.wallet = userConf.optString("wallet", "");
                    if ("null".equals(res.wallet))
                        res.wallet = "";
                }
            } catch (Exception e) {
                SdkLog.logError(TAG, e.toString());
            }

            return res;
        }

        return null;
    }
    protected String getParam(int index, String... params) {
        if (params != null && params.length > index && index >= 0) {
            return params[index];
        }
        return null;
    }

    private void showError(Context context, int errno, String errorInfo) {
        // Nothing is shown on success, with no context, or when the message is empty.
        if (context != null && errno != 0 && !TextUtils.isEmpty(errorInfo)) {
            FileUtils.showError(context, errno, errorInfo, false);
        }
    }

    public static class OkHttpRecentSysMsgResult {

        public static final int SUCCESS = 0;

        /**
         * Starts at -1 so a result that was never filled in counts as a failure.
         */
        private int errorCode = -1;
        private String errorMsg;
        /**
         * getMessages returns this same list, so changes made by a caller affect the result
         * object.
         */
        private ArrayList<SystemMessage> messages = new ArrayList<SystemMessage>();
        private boolean hasCustomerService = false;
        private String guideVersion;
        private String welfare;
        private String gift;

        private String wallet;

        public OkHttpRecentSysMsgResult() {
        }

        public String getGuideVersion() {
            return guideVersion;
        }

        public String getWallet() {
            return wallet;
        }

        public boolean hasCustomerService() {
            return hasCustomerService;
        }

        public boolean isSuccess() {
            return errorCode == SUCCESS;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public String getGift() {
            return gift;
        }

        public ArrayList<SystemMessage> getMessages() {
            return messages;
        }

        public String getWelfare() {
            return welfare;
        }
    }
}
