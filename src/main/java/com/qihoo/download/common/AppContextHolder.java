/*
 * Holds the application Context used across the download code. If nothing has set it, the first
 * getAppContext call fills it from ContextProvider while holding the class lock.
 */
package com.qihoo.download.common;

import android.content.Context;

public class AppContextHolder {
    private static Context appContext;

    public static void setAppContext(Context context) {
        synchronized(AppContextHolder.class) {
            appContext = context;
        }
    }

    public static Context getAppContext() {
        if(appContext != null) {
            return appContext;
        } else {
            synchronized(AppContextHolder.class) {
                if(appContext == null) {
                    appContext = ContextProvider.getContext();
                }

                return appContext;
            }
        }
    }

}
