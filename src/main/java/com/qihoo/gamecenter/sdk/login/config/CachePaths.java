/*
 * Builds the cache directory paths: the root name is passed through CryptoUtils.encodeName once at
 * class load, and both subdirectories are nested under that result.
 */
package com.qihoo.gamecenter.sdk.login.config;

import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;

public class CachePaths {
    /**
     * 对sdk本地缓存名进行混淆
     */
    public static final String CACHE_DIR_NAME = ".cache/";

    public static final String CACHE_ROOT_DIR = CryptoUtils.encodeName(CACHE_DIR_NAME);

    public static final String COVER_DIR = CACHE_ROOT_DIR + "/cover/";
    public static final String AVATAR_DIR = CACHE_ROOT_DIR + "/avatars/";
}
