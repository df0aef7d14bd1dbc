package com.qihoo.gamecenter.sdk.common.isp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OneTapLoginTest {

    private final List<String> results = new ArrayList<String>();

    private final IChinaMobileCallback mobileCallback = new IChinaMobileCallback() {
        @Override
        public void onCallback(boolean ok, String token, String msg, int code) {
            results.add(ok + "|" + token + "|" + msg + "|" + code);
        }
    };

    private final ICallback telecomCallback = new ICallback() {
        @Override
        public void onCallback(boolean ok, String phone, String accessCode, String gwAuth, String msg, int code) {
            results.add(ok + "|" + phone + "|" + accessCode + "|" + gwAuth + "|" + msg + "|" + code);
        }
    };

    private void setSimReady(Activity activity, boolean ready) {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(android.content.Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(ready ? TelephonyManager.SIM_STATE_READY : TelephonyManager.SIM_STATE_ABSENT);
    }

    @Test
    public void chinaMobileWithoutParametersSaysSo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChinaMobileManager.login(activity, "", "key", mobileCallback);
        ChinaMobileManager.login(activity, "300011", null, mobileCallback);

        assertEquals(2, results.size());
        assertEquals("false||移动参数缺失，请检查参数|0", results.get(0));
        assertEquals(results.get(0), results.get(1));
    }

    @Test
    public void chinaMobileWithoutItsSimReportsTheCarrierAnswer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        setSimReady(activity, false);

        ChinaMobileManager.login(activity, "300011", "appkey300011", mobileCallback);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertEquals("false||无法识别sim卡或没有sim卡|0", results.get(0));
        assertEquals("无法识别sim卡或没有sim卡", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // the agreement is only stored after a successful sign-in
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("qihoo.chinamobile.user_agreenment", null));
    }

    @Test
    public void chinaTelecomPreLoginFailsWithItsMessage() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        setSimReady(activity, true);

        assertFalse(CtAccountManager.init(app, "", "secret"));
        assertTrue(CtAccountManager.init(app, "8013", "secret8013"));
        CtAccountManager.login(activity, telecomCallback);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertEquals("false||||电信获取token失败|0", results.get(0));
    }
}
