package com.zentero.framework.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;

import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.zentero.framework.MD5;
import com.zentero.framework.http.response.TextResponseHandler;
import com.zentero.qcoinpay.QcoinTestSupport;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.QcoinRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PositionRequestTest {
    private static final String KEY = "k3y8byte";

    private final List<String> results = new ArrayList<String>();
    private final TextResponseHandler handler = new TextResponseHandler() {
        @Override
        public void onSuccess(Header[] headers, String content) {
            results.add(content);
        }

        @Override
        public void onFailed(int errorCode) {
            results.add("failed " + errorCode);
        }
    };
    private Activity activity;

    @Before
    public void setUp() {
        QcoinTestSupport.startServer();
        QcoinRoutes.addPositionApp("qcoinapp", KEY, "s3cret");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void sendsTheSignedEncryptedFingerprintAndDecodesTheRecord() throws Exception {
        PositionRequest.requestPosition(activity, handler, "qcoinapp", KEY, "s3cret");
        ContainerTestSupport.await(() -> results.size() == 1);
        JSONObject record = new JSONObject(results.get(0));
        assertEquals(Build.MODEL, record.getString("model"));

        StubServer.Request request = StubServer.last("/index/position");
        assertTrue(request.path, request.path.startsWith("/index/position/platform/"));
        assertTrue(request.query, request.query.matches("dev=[0-9a-f]{32}&version=254&appver=111&os=android&ts=\\d+"));
        assertEquals(record.getString("dev"), request.param("dev"));
        assertEquals("qcoinapp", request.param("appid"));
        String fingerprint = DesCipher.decryptString(request.param("secure_paras"), KEY);
        int sign = fingerprint.lastIndexOf("&sign=");
        assertTrue(fingerprint, fingerprint.contains("ad=1&") && fingerprint.contains("md=" + Build.MODEL));
        assertEquals(MD5.getMD5(fingerprint.substring(0, sign) + "s3cret"), fingerprint.substring(sign + 6));
    }

    @Test
    public void aRefusedRequestReportsTheServersCode() {
        PositionRequest.requestPosition(activity, handler, "qcoinapp", KEY, "wrong");
        ContainerTestSupport.await(() -> results.size() == 1);
        assertEquals("failed 1002", results.get(0));

        PositionRequest.requestPosition(activity, handler, "other", KEY, "s3cret");
        ContainerTestSupport.await(() -> results.size() == 2);
        assertEquals("failed 1001", results.get(1));
    }
}
