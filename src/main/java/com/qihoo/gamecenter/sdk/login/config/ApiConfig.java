/*
 * Holds the fixed scheme, host, path and character encoding used to build and encode calls to the
 * API endpoint.
 */
package com.qihoo.gamecenter.sdk.login.config;

/**
 *
 * API通用参数配置类，在此配置域名、schema等常见配置
 */

public class ApiConfig {
    /** URL常量*/
    public static final String SCHEME = "https";
    /**API 接口主机地址*/
    public static final String HOST = "api.portal.example";
    public static final String INTERFACE_PATH = "/intf.php";
    public static final String ENCODING = "UTF-8";
}
