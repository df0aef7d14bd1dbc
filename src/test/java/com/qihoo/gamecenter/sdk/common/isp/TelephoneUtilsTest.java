package com.qihoo.gamecenter.sdk.common.isp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class TelephoneUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private TelephonyManager tm;
    private ConnectivityManager cm;

    @Before
    public void setUp() {
        tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // the mobile data switch is read through the telephony of the default data subscription
        shadowOf(tm).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), tm);
    }

    private void sim(String simOperator, String networkOperator, int state) {
        shadowOf(tm).setSimOperator(simOperator);
        shadowOf(tm).setNetworkOperator(networkOperator);
        shadowOf(tm).setSimState(state);
    }

    private void activeNetwork(int type) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void readySimOfEachCarrierWithDataOn() {
        activeNetwork(ConnectivityManager.TYPE_MOBILE);
        shadowOf(tm).setDataEnabled(true);
        assertTrue(TelephoneUtils.isMobileEnableReflex(context));

        sim("46000", "46000", TelephonyManager.SIM_STATE_READY);
        assertEquals(TelephoneUtils.SIM_CHINA_MOBILE, TelephoneUtils.isReadySim(context));
        sim("46009", "", TelephonyManager.SIM_STATE_READY);
        assertEquals(TelephoneUtils.SIM_CHINA_UNICOM, TelephoneUtils.isReadySim(context));
        // a SIM code outside the lists is judged by the network it is registered on
        sim("46020", "46011", TelephonyManager.SIM_STATE_READY);
        assertEquals(TelephoneUtils.SIM_CT_ACCOUNT, TelephoneUtils.isReadySim(context));
        sim("31026", "31026", TelephonyManager.SIM_STATE_READY);
        assertEquals(TelephoneUtils.SIM_OTHER_OR_UNKOWN, TelephoneUtils.isReadySim(context));

        // with mobile data switched off no SIM counts
        shadowOf(tm).setDataEnabled(false);
        sim("46000", "46000", TelephonyManager.SIM_STATE_READY);
        assertFalse(TelephoneUtils.isMobileEnableReflex(context));
        assertEquals(TelephoneUtils.SIM_OTHER_OR_UNKOWN, TelephoneUtils.isReadySim(context));
    }

    @Test
    public void noUsableSimGivesNoCarrier() {
        shadowOf(tm).setDataEnabled(true);
        sim("46000", "46000", TelephonyManager.SIM_STATE_PIN_REQUIRED);
        assertFalse(TelephoneUtils.hasSim(context));
        assertEquals(TelephoneUtils.SIM_OTHER_OR_UNKOWN, TelephoneUtils.isReadySim(context));
        sim("", "46000", TelephonyManager.SIM_STATE_READY);
        assertFalse(TelephoneUtils.hasSim(context));
    }

    @Test
    public void networkAndAirplaneState() {
        activeNetwork(ConnectivityManager.TYPE_WIFI);
        assertTrue(TelephoneUtils.isWiFiEnable(context));
        assertFalse(TelephoneUtils.isMobileEnable(context));
        activeNetwork(ConnectivityManager.TYPE_MOBILE);
        assertFalse(TelephoneUtils.isWiFiEnable(context));
        assertTrue(TelephoneUtils.isMobileEnable(context));

        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        assertTrue(TelephoneUtils.isAirModeOn(context));
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        assertFalse(TelephoneUtils.isAirModeOn(context));
    }
}
