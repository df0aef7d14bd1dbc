/*
 * Sends debug messages to the Android log under one fixed tag, gated by a flag that only
 * EmulatorUtils.isHostRuntimeFile can turn on.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class DebugLog {
    public static AtomicBoolean enabled = new AtomicBoolean(false);

    private static boolean readDebugFlag() {
        return EmulatorUtils.isHostRuntimeFile("", false);
    }

    public static void setEnabled(boolean flag) {
        enabled.set(flag);
    }

    public static void log(String msg) {
        // While the flag is off, every call runs the check again; once it is on, it stays on until
        // setEnabled(false) is called.
        if(!enabled.get()) {
            boolean debug_flag = readDebugFlag();
            if(!debug_flag) {
                setEnabled(false);
                return;
            }

            setEnabled(true);
        }

        Log.d("hmyTest", "" + msg);
    }
}
