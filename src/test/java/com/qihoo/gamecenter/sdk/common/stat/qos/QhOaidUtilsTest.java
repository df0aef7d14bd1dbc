package com.qihoo.gamecenter.sdk.common.stat.qos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SensitivePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QhOaidUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void oaidComesFromTheDeviceIdSdkAndIsKept() throws Exception {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        QhOaidUtils.sQoaid = null;

        QhOaidUtils.asyncOaid(context);
        long deadline = System.currentTimeMillis() + 5000;
        while (TextUtils.isEmpty(QhOaidUtils.getOaidFromSdk()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }

        String oaid = QhOaidUtils.getOaidFromSdk();
        assertTrue(oaid, oaid.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        // the SDK's answer is kept in the sensitive prefs as well (written right after)
        deadline = System.currentTimeMillis() + 5000;
        while (!oaid.equals(SensitivePrefs.getOaid(context)) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(oaid, SensitivePrefs.getOaid(context));

        // the same device gives the same id again
        String first = oaid;
        QhOaidUtils.sQoaid = null;
        QhOaidUtils.asyncOaid(context);
        deadline = System.currentTimeMillis() + 5000;
        while (TextUtils.isEmpty(QhOaidUtils.getOaidFromSdk()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(first, QhOaidUtils.getOaidFromSdk());
    }

    @Test
    public void m2IsTheDeviceFingerprint() {
        QhOaidUtils.sQdasM2 = "";
        String m2 = QhOaidUtils.getQdasM2(context);
        assertFalse(TextUtils.isEmpty(m2));
        assertEquals(FileUtils.getM2(context), m2);
    }
}
