package com.qihoo.gamecenter.sdk.login.account;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.AccountApi;
import com.qihoo.gamecenter.sdk.common.account.PassportUrlBuilder;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号信息请求地址：passport 的 CommonAccount.getAccountInfo，返回 {errno, data:{secmobile:{number}, …}}。
 */
public class AccountUrlBuilder {

    private static final String TAG = "AccountUrlBuilder";

    /**
     * @param account 要查询的账号
     * @param fields  需要的信息字段，空串表示默认字段
     * @param version SDK 版本
     */
    public static String build(Context context, String account, String fields, String version) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", AccountApi.GET_ACCOUNT_INFO_METHOD);
        params.put("account", account);
        if (!TextUtils.isEmpty(fields)) {
            params.put("fields", fields);
        }
        params.put("sdkver", version);
        params.put("des", "0");
        String url = PassportUrlBuilder.buildSignedUrl(params, FileUtils.getFrom(context));
        SdkLog.logDebug(TAG, "account info url = ", url);
        return url;
    }
}
