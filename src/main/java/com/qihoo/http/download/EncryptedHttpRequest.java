/*
 * Builds a multipart POST whose form is the caller's text encrypted under the signing key, and
 * decrypts the reply with that same key. The constructor turns off URL signing and turns on
 * multipart. Each request method encrypts into the params field, then passes it to doRequest as
 * the form. params is shared state: it is replaced only when encryption runs, so it keeps the last
 * encrypted form between calls.
 */
package com.qihoo.http.download;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.RsaUtils;
import com.qihoo.gamecenter.sdk.common.utils.DesCrypto;
import com.qihoo.http.download.model.HttpCallback;
import com.qihoo.http.download.model.HttpResult;

import java.util.HashMap;

import qihoohttp.okhttp3.Response;

/**
 * 提交时加密表单内容，服务器返回时解码的方式，为RSA和DES结合使用
 * RSA-特征码加密后,用于表示的DES密钥串，DES-加密表单内容。<br/>
 * 表单内容加密后，提交的表单为 {@code k=[RSA-特征码],d=[DES密钥加密后的表单内容]}
 */

public class EncryptedHttpRequest extends SignedHttpRequest {
    /**
     * The form handed to doRequest. It is null until encryptParams first succeeds.
     */
    private HashMap<String, String> params = null;

    public EncryptedHttpRequest() {
        // 开启multipart/form-data POST请求形式
        setSignEnabled(false);
        // With signing off, SignedHttpRequest.buildUrl defers to the base class, so no rkey or
        // signid goes in the URL. getSignKey is still the DES key for the body.
        enableMultipart();
    }

    /**
     * 采用DES加密，RSA加密的方案。表单字段k为经RSA加密的DES密钥，
     * 表单字段d为用该DES密钥加密的表单内容。
     *
     * @param send 待加密的表单内容
     * @return 是否加密成功
     */
    private boolean encryptParams(StringBuilder send) {
        // Null or empty input leaves params unchanged.
        if (send == null || send.length() <= 0) {
            return false;
        }
        // getSignKey caches its key, so this DES key, the RSA field and the reply decryption all
        // use the same value.
        String enc = DesCrypto.encryptToBase64(send.toString(), getSignKey());
        String rsa64 = RsaUtils.getInstance().encrypt(getSignKey());
        params = new HashMap<String, String>();
        params.put("k", rsa64);
        params.put("d", enc);
        return true;
    }

    public boolean requestEncrypted(Activity activity, String url, HashMap<String, String> httpParams,
                                    StringBuilder send, HttpCallback callback) {
        // No request is made for a missing or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // The boolean result is ignored, so the form sent is whatever params holds after this
        // call.
        encryptParams(send);
        return doRequest(activity, url, httpParams, params, callback);
    }

    public boolean requestEncryptedText(Activity activity, String url, HashMap<String, String> httpParams, String send, HttpCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // Empty text skips encryption, and params keeps its previous value.
        if (!TextUtils.isEmpty(send)) {
            StringBuilder stringBuilder = new StringBuilder(send);
            encryptParams(stringBuilder);
        }
        return doRequest(activity, url, httpParams, params, callback);
    }

    @Override
    protected void onParseResponse(Context context, Response response, HttpResult result) {
        super.onParseResponse(context, response, result);

        // Decryption runs only when there is a body and a key, no transport error, and the plain
        // JSON parse did not give errno 0. A body that is not JSON, for example, gives -1.
        if (result == null
                || TextUtils.isEmpty(result.body)
                || TextUtils.isEmpty(getSignKey())
                || result.error != null
                || result.errno == 0) {
            return;
        }

        // An empty decryption result is reported as errno -1.
        String dec = DesCrypto.decryptBase64(result.body, getSignKey());
        if (TextUtils.isEmpty(dec)) {
            result.errno = -1;
            return;
        }
        try {
            HttpResult tempResult = parseJson(dec, result);
            // The decrypted text replaces body only when it parses to errno 0, so callers then
            // read plain JSON from result.body.
            if (tempResult.errno == 0) {
                tempResult.body = dec;
            }
        } catch (Exception e) {
            result.errno = -1;
        }
    }

}
