package com.qihoo.gamecenter.sdk.matrix;

import android.app.Application;
import android.content.Context;

/**
 * The SDK's public entry: the application and the game call the SDK through it.
 */
public class Matrix {

    private static Context sAppContext;

    /**
     * Called from Application.onCreate: keeps the application context for the SDK.
     */
    public static void initInApplication(Application application) {
        sAppContext = application.getApplicationContext();
    }
}
