package com.zentero.framework.login;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zentero.framework.Logger;
import com.zentero.framework.http.AsyncHttpClient;
import com.zentero.framework.http.RequestParams;
import com.zentero.framework.http.response.TextResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 与用户中心(UC)的连接: 用Q/T cookie换取一次性登录票据rd, 再拼出让WAP页免登录跳转到指定UC页面的地址
 */
public class UserConnection {
    private static final String TAG = "UserConnection";

    public static final String UC_HOST = "https://i.account.example";
    public static final String RD_URL = UC_HOST + "/wap/getRd";
    public static final String RD_LOGIN_URL = UC_HOST + "/wap/rdLogin";

    /** 网络或服务器返回无法解析 */
    public static final int ERROR_NETWORK = -1;

    private Context context;

    public UserConnection(Context context) {
        this.context = context;
    }

    public interface LoginCallBack {
        void onError(int errorCode, String errorMsg);

        void onSucess(LoginInfo loginInfo);
    }

    /**
     * 请求rd, 结果在主线程回调
     */
    public void requestForUserRD(final LoginInfo loginInfo, final LoginCallBack callBack) {
        RequestParams params = new RequestParams();
        params.putParam("qid", loginInfo.qid == null ? "" : loginInfo.qid);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", "Q=" + (loginInfo.qCookie == null ? "" : loginInfo.qCookie)
                + "; T=" + (loginInfo.tCookie == null ? "" : loginInfo.tCookie));
        new AsyncHttpClient(context).post(RD_URL, headers, params, new TextResponseHandler() {
            @Override
            public void onSuccess(Header[] headers, String content) {
                try {
                    JSONObject json = new JSONObject(content);
                    int errno = json.optInt("errno", ERROR_NETWORK);
                    String rd = json.optString("rd");
                    if (errno == 0 && !TextUtils.isEmpty(rd)) {
                        loginInfo.rd = rd;
                        callBack.onSucess(loginInfo);
                    } else {
                        callBack.onError(errno, json.optString("errmsg"));
                    }
                } catch (Exception e) {
                    Logger.log(TAG, "rd reply: " + content, e);
                    callBack.onError(ERROR_NETWORK, null);
                }
            }

            @Override
            public void onFailed(int errorCode) {
                Logger.log(TAG, "rd request failed " + errorCode);
                callBack.onError(errorCode, null);
            }
        });
    }

    /**
     * @param ucPage 登录后要打开的UC页面
     * @param rd     requestForUserRD取到的票据
     */
    public String getWapLoginJumpUrl(String ucPage, String rd) {
        return Uri.parse(RD_LOGIN_URL).buildUpon()
                .appendQueryParameter("rd", rd == null ? "" : rd)
                .appendQueryParameter("destUrl", ucPage == null ? "" : ucPage)
                .build().toString();
    }
}
