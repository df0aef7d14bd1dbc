package com.qihoo.sdk.report.common;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.ld.sdk.DeviceIdCallback;
import com.qihoo360.ld.sdk.DeviceIdInfo;
import com.qihoo360.ld.sdk.LDConfig;
import com.qihoo360.ld.sdk.LDSdk;

/**
 * The device's OAID from the device-id SDK. The SDK answers asynchronously, so the first call
 * starts the request and returns "", later calls return the answer once it came.
 */
public final class OaidHelper
{
    private static volatile String oaid;
    private static boolean requested;

    private OaidHelper()
    {
    }

    public static String getOaid()
    {
        if (TextUtils.isEmpty(oaid))
        {
            request(QHStatAgent.getContext());
        }
        return oaid == null ? "" : oaid;
    }

    private static synchronized void request(Context context)
    {
        if (requested || context == null)
        {
            return;
        }
        requested = true;
        try
        {
            LDSdk.init(context, new LDConfig());
            LDSdk.getOAID(new DeviceIdCallback()
            {
                @Override
                public void onValue(DeviceIdInfo info)
                {
                    if (info != null && !TextUtils.isEmpty(info.getOAID()))
                    {
                        oaid = info.getOAID();
                    }
                    else
                    {
                        retryLater();
                    }
                }
            });
        }
        catch (Throwable t)
        {
            Utils.logError("OaidHelper", "getOAID", t);
            retryLater();
        }
    }

    private static synchronized void retryLater()
    {
        requested = false;
    }
}
