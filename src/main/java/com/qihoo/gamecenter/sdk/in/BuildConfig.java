package com.qihoo.gamecenter.sdk.in;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final String EMPTY = "";
    public static final int NONE_VALUE = -1;
    public static final String PACKAGE_NAME = "com.qihoo.gamecenter.sdk.in";
    public static final boolean DEBUG = false;
}
