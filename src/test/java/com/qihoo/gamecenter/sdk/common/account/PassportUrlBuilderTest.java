package com.qihoo.gamecenter.sdk.common.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qihoo.gamecenter.sdk.common.utils.DesCrypto;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.StringUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PassportUrlBuilderTest {

    private static final String PREFIX = "https://auth.example/api.php?parad=";

    @After
    public void tearDown() {
        PassportUrlBuilder.setUseSecondaryUrl(false);
    }

    private static Map<String, String> decryptParad(String url, String prefix) {
        int end = url.lastIndexOf("&from=");
        String plain = DesCrypto.decryptUrl(url.substring(prefix.length(), end), PassportUrlBuilder.getSignKey());
        Map<String, String> params = new LinkedHashMap<String, String>();
        StubServer.parseForm(plain, params);
        return params;
    }

    @Test
    public void signsAndEncryptsTheCallIntoThePassportUrl() throws Exception {
        // The game's passport source is its app id from the manifest.
        int from = FileUtils.getFrom(RuntimeEnvironment.getApplication());
        assertTrue(from > 0);
        Map<String, String> call = new HashMap<String, String>();
        call.put("method", "CommonAccount.getUserInfo");
        call.put("account", "玩家 a&b");

        String url = PassportUrlBuilder.buildSignedUrl(call, from);

        assertTrue(url, url.startsWith(PREFIX));
        assertTrue(url, url.endsWith("&from=" + PassportUrlBuilder.getFromParam(from)));
        Map<String, String> params = decryptParad(url, PREFIX);
        assertEquals("CommonAccount.getUserInfo", params.get("method"));
        assertEquals("玩家 a&b", params.get("account"));
        assertEquals(PassportUrlBuilder.getFromParam(from), params.get("from"));
        assertEquals(FileUtils.getSdkVersion(), params.get("v"));
        assertEquals("1", params.get("res_mode"));
        assertEquals("json", params.get("format"));
        // sig: MD5 of key=value of the other parameters (raw values, key order) and the salt.
        StringBuilder base = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (!"sig".equals(e.getKey())) {
                base.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        Method salt = PassportUrlBuilder.class.getDeclaredMethod("getSecondarySignKey");
        salt.setAccessible(true);
        base.append(salt.invoke(null));
        assertEquals(StringUtils.md5Hex(base.toString()), params.get("sig"));
    }

    @Test
    public void decryptsOnlyRepliesOfEncryptedPassportCalls() {
        Map<String, String> call = new HashMap<String, String>();
        call.put("method", "CommonAccount.getUserInfo");
        String url = PassportUrlBuilder.buildSignedUrl(call, 7);
        String reply = "{\"errno\":0}";
        String encrypted = DesCrypto.encryptToBase64(reply, PassportUrlBuilder.getSignKey());

        assertEquals(reply, PassportUrlBuilder.encryptIfPassportUrl(url, encrypted));
        // Another host's reply is passed through as it came.
        assertEquals(encrypted, PassportUrlBuilder.encryptIfPassportUrl("https://api.example/x.json", encrypted));
    }

    @Test
    public void secondaryUrlIsPlainHttpAndBadCallsGiveNoUrl() {
        Map<String, String> call = new HashMap<String, String>();
        call.put("method", "UserIntf.login");
        PassportUrlBuilder.setUseSecondaryUrl(true);
        String url = PassportUrlBuilder.buildSignedUrl(call, 0);
        assertTrue(url, url.startsWith("http://auth.example/api.php?parad="));
        assertEquals(PassportUrlBuilder.getFromParam(0), decryptParad(url, "http://auth.example/api.php?parad=").get("from"));
        assertTrue(PassportUrlBuilder.getFromParam(0).endsWith("default"));

        assertNull(PassportUrlBuilder.buildSignedUrl(new HashMap<String, String>(), 1));
        assertNull(PassportUrlBuilder.buildSignedUrl(call, -1));
    }
}
