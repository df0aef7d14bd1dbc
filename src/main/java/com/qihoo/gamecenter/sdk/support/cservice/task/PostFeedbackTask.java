/*
 * Background task that posts a user's feedback, with the contact at params index 0 and the
 * question at index 1, along with the app key and the current user's id. doInBackground chooses
 * between a plain form post and a v2 post. In the v2 post the fields are encrypted with a freshly
 * generated key, and that key is encrypted with RSA. Because shouldCancel returns true here, the
 * v2 path is the one always taken.
 */
package com.qihoo.gamecenter.sdk.support.cservice.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.crypto.RsaUtils;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.request.BaseTask;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.DesCrypto;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;

import java.net.URLEncoder;
import java.util.HashMap;

public class PostFeedbackTask extends BaseTask {

    private static final String TAG = "PostFeedbackTask";
    private Context context;
    private HttpExecutor client;
    private String aesKey;

    public PostFeedbackTask(Context context, Intent intent) {
        super(context, intent);
        this.context = context;
        this.client = new HttpExecutor(context);
    }

    private String buildAddRequest(String... params) {
        String userId = CurrentUser.getQid();
        String url = "https://gameservice.example/feedback/add?";
        HashMap<String, String> formDataMap = new HashMap<String, String>();
        formDataMap.put("app_key", FileUtils.getAppKey(context));
        formDataMap.put("user_id", userId);
        formDataMap.put("contact", getArg(params, 0));
        formDataMap.put("question", getArg(params, 1));
        // Sends the current user's cookies with the post. The v2 request does the same.
        client.setCookies(CurrentUser.getCookies());
        return client.postForm(url, formDataMap);
    }

    private String buildAddV2Request(String... params) {
        HashMap<String, String> formDataMap = new HashMap<String, String>();
        String app_key = FileUtils.getAppKey(context);
        String user_id = CurrentUser.getQid();
        // Only contact and question are URL-encoded. app_key and user_id go into the plaintext
        // string as they are.
        String contact = URLEncoder.encode(getArg(params, 0));
        String question = URLEncoder.encode(getArg(params, 1));
        // 密钥保存在字段中，用于解密返回数据
        aesKey = FileUtils.generateKey();
        // For example, contact "a b" and question "hi" produce
        // "app_key=K&user_id=U&contact=a+b&question=hi" before encryption.
        String d = "app_key=" + app_key + "&user_id=" + user_id + "&contact=" + contact + "&question=" + question;
        String dET = DesCrypto.encryptToBase64(d, aesKey);
        // The form carries the key as k, encrypted with RSA, and the ciphertext of the field
        // string as d.
        String kET = RsaUtils.getInstance().encrypt(aesKey);
        formDataMap.put("k", kET);
        formDataMap.put("d", dET);
        client.setCookies(CurrentUser.getCookies());
        String url = "https://gameservice.example/feedback/add_v2?";
        return client.postForm(url, formDataMap, aesKey);
    }

    @Override
    protected boolean shouldCancel() {
        return true;
    }

    @Override
    protected String doInBackground(String... params) {
        if (shouldCancel()) {
            return buildAddV2Request(params);
        } else {
            return buildAddRequest(params);
        }
    }

}
