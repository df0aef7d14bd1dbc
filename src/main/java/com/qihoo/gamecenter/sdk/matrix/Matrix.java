package com.qihoo.gamecenter.sdk.matrix;

import android.app.Application;
import android.content.Context;

import com.qihoo.gamecenter.sdk.common.LoginStat;
import com.qihoo.gamecenter.sdk.common.domain.DomainHostManager;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;

/**
 * The SDK's public entry: the application and the game call the SDK through it.
 */
public class Matrix {

    /**
     * Called from Application.onCreate: hands the application context to the SDK (LoginStat) and
     * refreshes the DNS-hijack table when it is due.
     */
    public static void initInApplication(Application application) {
        Context appContext = application.getApplicationContext();
        LoginStat.setAppContext(appContext);
        // The cookie key comes from the app's seed, so it is set before any cookie is stored.
        CurrentUser.init(appContext);
        DomainHostManager.getInstance(appContext).updateHosts();
    }
}
