package com.qihoo.gamecenter.sdk.common.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * External storage (sd card) state.
 */
public class StorageUtils {
    private static final String TAG = "StorageUtils";

    /**
     * Free bytes on the external storage, or 0 when it is not mounted or can't be read.
     */
    public static long getSdCardAvailableSize() {
        try {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return 0;
            }
            StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return sf.getAvailableBlocksLong() * sf.getBlockSizeLong();
        } catch (Exception e) {
            SdkLog.logError(TAG, e.toString());
        }
        return 0;
    }
}
