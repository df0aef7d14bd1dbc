package com.qihoo.download.common;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * The application context when nobody handed one to AppContextHolder: the application the
 * process runs, as the framework's ActivityThread knows it.
 */
class ContextProvider {
    static Context getContext() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentApplication = activityThread.getMethod("currentApplication");
            return (Context) currentApplication.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
