package com.qihoo360.mobilesafe.clearsdkwrapper;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.List;

/**
 * Stand-in for the Mobile Safe memory-clean SDK wrapper (outside code): a small working
 * replacement. boot() ends the background processes of other packages through
 * android.app.ActivityManager (killBackgroundProcesses, permission KILL_BACKGROUND_PROCESSES) and
 * logs the memory available before and after.
 */
public class ProcessClearWrapper {
    private static final String TAG = "ProcessClearWrapper";

    private final Context mContext;

    public ProcessClearWrapper(Context appContext) {
        mContext = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
    }

    /** Ends the background processes of other packages that it may end. */
    public void boot() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        long before = availableMemory(am);
        int cleared = 0;
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            String self = mContext.getPackageName();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // only processes in the background: nothing the user sees or a service works for
                if (process.importance < ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE
                        || process.pkgList == null) {
                    continue;
                }
                for (String pkg : process.pkgList) {
                    if (pkg == null || pkg.equals(self)) {
                        continue;
                    }
                    try {
                        am.killBackgroundProcesses(pkg);
                        cleared++;
                    } catch (SecurityException e) {
                        Log.w(TAG, "no permission to end " + pkg, e);
                        return;
                    }
                }
            }
        }
        Log.d(TAG, "cleared " + cleared + " packages, memory " + before + " -> " + availableMemory(am));
    }

    private static long availableMemory(ActivityManager am) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }
}
