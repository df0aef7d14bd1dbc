package com.qihoo360.ld.sdk;

/**
 * Stand-in for the device-id SDK's configuration (outside SDK, small working replacement): the app
 * key the ids are requested for and the log switch.
 */
public class LDConfig {

    String appkey;
    boolean logEnabled;

    public LDConfig setAppkey(String appkey) {
        this.appkey = appkey;
        return this;
    }

    public LDConfig enableLog() {
        this.logEnabled = true;
        return this;
    }
}
