package com.qihoo.gamecenter.sdk.common.diagnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetDiagnoseManagerTest {

    private Activity activity;
    private final AtomicInteger done = new AtomicInteger();
    private final DiagnoseCallback callback = new DiagnoseCallback() {
        @Override
        public void onDone() {
            done.incrementAndGet();
        }
    };

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.clearRequests();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        NetDiagnoseManager.getInstance().setListener(new DomainProbeDiagnoser());
    }

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void diagnosisProbesEachDomainThenCallsBack() throws Exception {
        assertTrue(NetDiagnoseManager.getInstance().isReady());
        NetDiagnoseManager.getInstance().startDiagnose(activity, DomainConfig.mgameHosts, callback);

        long deadline = System.currentTimeMillis() + 10000;
        while (done.get() == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, done.get());
        Set<String> probed = new HashSet<String>();
        for (StubServer.Request request : StubServer.requests()) {
            probed.add(request.host);
        }
        for (String domain : DomainConfig.mgameHosts.getDomains()) {
            assertTrue(domain, probed.contains(domain));
        }
        assertEquals("网络诊断完成：3/3 个域名可以访问", toastText());
    }

    @Test
    public void withoutADiagnoserItOnlyTellsTheUser() throws Exception {
        NetDiagnoseManager.getInstance().setListener(null);
        assertFalse(NetDiagnoseManager.getInstance().isReady());

        NetDiagnoseManager.getInstance().startDiagnose(activity, DomainConfig.allHosts, callback);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("网络诊断工具未初始化！", toastText());
        assertEquals(0, done.get());
    }
}
