/*
 * Fetches the forum address from the server and hands it back parsed. requestBbsUrl runs the
 * blocking fetchBbsUrlFromServer on a new thread and feeds its raw reply to BbsUrlResult.parse. It
 * then posts the result to a Handler bound to the calling thread, where the Callback runs. Empty,
 * malformed or data-less replies reach the callback as a null result rather than an exception.
 */
package com.qihoo.gamecenter.sdk.suspend.floatmenu;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.OkHttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;
import com.qihoo.gamecenter.sdk.login.realname.SdkUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BbsUrlRequest {

    public static class BbsUrlResult {
        /**
         * Starts at -1, so a reply without errno reads as a failure; only errno 0 leads to the
         * data part being read.
         */
        public int errno = -1;
        public String bbs;//论坛地址

        /**
         * Returns null for empty input, malformed JSON, or errno 0 without a "data" object
         * (getJSONObject throws and the catch turns that into null). Otherwise it returns a
         * result: {"errno":0,"data":{"bbs":"u"}} gives errno 0 and bbs "u", while {"errno":5}
         * gives errno 5 with bbs left null.
         */
        public static BbsUrlResult parse(String url) {
            BbsUrlResult result = null;

            try {
                if (TextUtils.isEmpty(url)) {
                    return null;
                }

                JSONObject obj = new JSONObject(url);

                result = new BbsUrlResult();
                result.errno = obj.optInt("errno", -1);
                if (result.errno == 0) {
                    JSONObject objData = obj.getJSONObject("data");
                    if (objData == null) {
                        return null;
                    }

                    // A data object without "bbs" yields an empty string, which loadBbsUrl treats
                    // like no address.
                    result.bbs = objData.optString("bbs", "");

                }
            } catch (Throwable throwable) {
                SdkLog.logError("BBSUrlRequest", "parse error", throwable.getLocalizedMessage());
                result = null;
            }

            return result;
        }
    }

    public interface Callback {

        void onResult(BbsUrlResult urlResult);

    }

    private static final String TAG = "BBSUrlRequest";

    /**
     * Returns false only for a null context; true means the fetch thread started, not that it
     * succeeded. The Handler is created on the calling thread, so this must run on a thread with a
     * Looper, and the callback later runs there, possibly with a null result.
     */
    public static boolean requestBbsUrl(final Context context, final Callback callback) {
        if (context == null) {
            return false;
        }

        final Handler handler = new Handler();
        (new Thread(new Runnable() {
            @Override
            public void run() {
                final BbsUrlResult urlResult = BbsUrlResult.parse(fetchBbsUrlFromServer(context));

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(urlResult);
                        }
                    }
                });
            }
        })).start();

        return true;
    }

    /**
     * 获取论坛地址
     */
    public static String fetchBbsUrlFromServer(Context context) {
        // Blocks on the network, so it belongs off the UI thread, as requestBbsUrl runs it.
        // Returns null for a null context or when the request yields nothing.
        String url;
        String ret = null;

        if (context == null) {
            return ret;
        }

        url = SdkUrls.BASE_URL + "/popup/bbs?";

        List<CryptoUtils.RequestParam> paramsNoSign = new ArrayList<CryptoUtils.RequestParam>();
        String appid = FileUtils.getAppId(context);
        // A new nonce is generated on every call, so each request carries its own value.
        String nonce = CryptoUtils.generateNonce();
        paramsNoSign.add(new CryptoUtils.RequestParam("appid", appid));
        paramsNoSign.add(new CryptoUtils.RequestParam("nonce", nonce));

        // access_token and sdkver go in this list, which is passed for both of buildUrl's last two
        // list arguments; appid and nonce go only in the first list.
        List<CryptoUtils.RequestParam> paramsSign = new ArrayList<CryptoUtils.RequestParam>();
        String token = LoginSession.getAccessToken();
        paramsSign.add(new CryptoUtils.RequestParam("access_token", token));
        String sdkver = CryptoUtils.getSdkVersion();
        paramsSign.add(new CryptoUtils.RequestParam("sdkver", sdkver));

        String secret = CryptoUtils.getSecretKey();

        // 加密
        url = CryptoUtils.buildUrl(url, paramsNoSign, paramsSign, paramsSign, secret);
        SdkLog.logDebug(TAG, "getBBSUrlInfoFromServer url = ", url);
        // 获取服务器数据（请求已用 secret 解密返回内容）
        ret = OkHttpServerAgentWrap.request(context, url, secret);


        // A failed request leaves ret null for the parser.
        if (ret != null) {
            SdkLog.logDebug(TAG, "getBBSUrlInfoFromServer ret = ", ret);
        }

        return ret;
    }
}
