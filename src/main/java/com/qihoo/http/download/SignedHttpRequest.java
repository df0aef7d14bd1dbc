/*
 * Signs query-string requests. buildUrl adds the RSA-encrypted session key as "rkey", hashes the
 * sorted name+value pairs with MD5, DES-encrypts "sign=" plus that hash under the key, and appends
 * it as "signid". The key comes from getSignKey, once per instance, and is also stored in
 * result.key so onParseResponse can DES-decrypt the reply with it. When signing is disabled, URL
 * building is left to the base class.
 */
package com.qihoo.http.download;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.RsaUtils;
import com.qihoo.gamecenter.sdk.common.utils.DesCrypto;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.StringUtils;
import com.qihoo.http.download.model.HttpResult;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import qihoohttp.okhttp3.FormBody;
import qihoohttp.okhttp3.Response;

public class SignedHttpRequest extends DefaultHttpRequest {
    /**
     * On by default. EncryptedHttpRequest turns it off.
     */
    private boolean signEnabled = true;
    /**
     * Filled on the first getSignKey call and reused for every later request from this instance.
     */
    protected String signKey = null;

    @Override
    protected String buildUrl(Context context, String url, HashMap<String, String> params, HttpResult result) {
        if (!isSignEnabled()) {
            return super.buildUrl(context, url, params, result);
        }
        // With signing on, a missing context or url, or any crypto step that yields empty, makes
        // the URL null.
        if (context == null || TextUtils.isEmpty(url)) {
            return null;
        }
        if (params == null) {
            params = new HashMap<>();
        }
        // result must be non-null here. The key is recorded before use so onParseResponse can
        // decrypt the reply.
        result.key = getSignKey();

        String rkey = RsaUtils.getInstance().encrypt(result.key);
        if (TextUtils.isEmpty(rkey)) {
            return null;
        }
        // rkey is added before signing, so it is both signed and sent. This changes the caller's
        // map.
        params.put("rkey", rkey);
        String signBody = buildSignature(params);
        if (TextUtils.isEmpty(signBody)) {
            return null;
        }

        String signId = signWithKey(signBody, result.key);
        if (TextUtils.isEmpty(signId)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(url);

        // HashMap order is not fixed, so URL parameter order can vary. Only the signature input is
        // sorted. Pairs with an empty name or value are skipped here and in buildSignature alike.
        // Pairs are appended straight after url with no separator added.
        Iterator<Map.Entry<String, String>> it = params.entrySet()
                .iterator();
        Map.Entry<String, String> entry;
        String name;
        String value;
        while (it.hasNext()) {
            entry = (Map.Entry<String, String>) it.next();
            if (entry == null) {
                continue;
            }
            name = entry.getKey();
            value = entry.getValue();
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                sb.append(URLEncoder.encode(name) + "=" + URLEncoder.encode(value) + "&");
            }
        }
        // signid goes last and is URL-encoded because Base64 output can contain '+', '/' and '='.
        sb.append("signid=" + URLEncoder.encode(signId));
        return sb.toString();
    }


    public void setSignEnabled(boolean enabled) {
        this.signEnabled = enabled;
    }

    public String getSignKey() {
        if (!TextUtils.isEmpty(signKey)) {
            return signKey;
        }
        // A generated key is kept only if it has exactly 8 characters. A 10-character result, for
        // example, is replaced by a random 8-character one.
        signKey = FileUtils.generateKey();
        // fall back to a random 8-character key when none could be generated
        if (TextUtils.isEmpty(signKey) || signKey.length() != 8) {
            signKey = randomKey(8);
        }
        return signKey;
    }

    private static String randomKey(int length) {
        // 62 characters, each picked with a uniform SecureRandom index.
        final String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    public boolean isSignEnabled() {
        return signEnabled;
    }

    /**
     * Example: {b:"2", a:"1", c:""} gives ["b2","a1"], sorted to ["a1","b2"], then md5Hex("a1b2").
     * An empty map returns null, though buildUrl always adds rkey first.
     */
    private String buildSignature(HashMap<String, String> params) {
        if (params == null || params.size() <= 0) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        Map.Entry<String, String> entry;
        String name;
        String value;
        for (Map.Entry<String, String> stringStringEntry : params.entrySet()) {
            entry = stringStringEntry;
            if (entry == null) {
                continue;
            }
            name = entry.getKey();
            value = entry.getValue();
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                // Name and value are joined without a separator, and so are the pairs after
                // sorting.
                list.add(name + value);
            }
        }
        Collections.sort(list);
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            sb.append(s);
        }
        String sig = StringUtils.md5Hex(sb.toString());
        return sig;
    }

    /**
     * Returns null if either the hash or the key is empty.
     */
    private String signWithKey(String sign, String key) {
        if (TextUtils.isEmpty(sign) || TextUtils.isEmpty(key)) {
            return null;
        }
        return DesCrypto.encryptToBase64("sign=" + sign, key);
    }

    @Override
    protected void onParseResponse(Context context, Response response, HttpResult result) {
        super.onParseResponse(context, response, result);
        // Uses result.key, which buildUrl sets only with signing on. Decryption is tried only when
        // the plain parse did not give errno 0.
        if (result == null
                || TextUtils.isEmpty(result.body)
                || TextUtils.isEmpty(result.key)
                || result.error != null
                || result.errno == 0) {
            return;
        }
        String dec = DesCrypto.decryptBase64(result.body, result.key);
        if (TextUtils.isEmpty(dec)) {
            result.errno = -1;
            return;
        }
        try {
            HttpResult tempResult = parseJson(dec, result);
            if (tempResult.errno == 0) {
                tempResult.body = dec;
            }
        } catch (Exception e) {
            result.errno = -1;
        }
    }

    /**
     * Delegates unchanged to the base form builder.
     */
    @Override
    protected FormBody buildFormBody(HashMap<String, String> params, HttpResult result) {
        return super.buildFormBody(params, result);
    }
}
