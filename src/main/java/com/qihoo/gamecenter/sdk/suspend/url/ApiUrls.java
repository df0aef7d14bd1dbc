/*
 * Builds the endpoint URL strings once, at class load, by joining host constants with fixed paths;
 * SERVER_HOST picks one of two hosts from the sandbox toggle as it is at that moment, so a later
 * change to the toggle does not affect it.
 */
package com.qihoo.gamecenter.sdk.suspend.url;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.login.realname.SdkUrls;

public class ApiUrls {

    /** 服务器域名 */
    public static final String SERVER_HOST =  QhSdkToggle.getInstance().isSandBox() ? "http://sandbox.example" : "https://production.example";

    public static final String FLOAT_OPEN_URL = SdkUrls.XGAMEBOX_HOST + "/xgamebox/isFloatOpen?";

    public static final String PROFILE_URL = SdkUrls.API_HOST + "/user/profileex?";
    public static final String GUIDE_URL = SdkUrls.API_HOST + "/popup/guide?";
    public static final String BASE_URL = SdkUrls.BASE_HOST;
}
