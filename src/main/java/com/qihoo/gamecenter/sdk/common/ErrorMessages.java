package com.qihoo.gamecenter.sdk.common;

import java.util.HashMap;

/**
 * Texts of the SDK's request errors: the messages of the HTTP envelope's state codes, and the
 * result a function code gives when login has not been called.
 */
public final class ErrorMessages {

    /**
     * One %s: the reason, e.g. 尚未调用登录接口.
     */
    public static final String NOT_LOGIN_FORMAT = "{\"error_code\":-100, \"error_msg\":\"需要先调用登录接口, %s\"}";

    public enum MessageKey {
        http_req_fail,
        http_req_success,
        http_time_out,
        http_time_out_response,
        http_io_exception,
        http_server_error,
        http_illegal_args,
        http_ssl_peer,
        http_ssl_exception,
        http_no_network,
    }

    private final static HashMap<MessageKey, String> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put(MessageKey.http_req_fail, "网络请求失败");
        MESSAGES.put(MessageKey.http_req_success, "请求成功");
        MESSAGES.put(MessageKey.http_time_out, "网络连接超时，请稍后重试");
        MESSAGES.put(MessageKey.http_time_out_response, "服务器响应超时，请稍后重试");
        MESSAGES.put(MessageKey.http_io_exception, "网络请求错误");
        MESSAGES.put(MessageKey.http_server_error, "服务器繁忙，请稍后重试");
        MESSAGES.put(MessageKey.http_illegal_args, "请求参数错误");
        MESSAGES.put(MessageKey.http_ssl_peer, "证书验证失败");
        MESSAGES.put(MessageKey.http_ssl_exception, "安全连接失败");
        MESSAGES.put(MessageKey.http_no_network, "无法连接到网络，请检查您的手机网络设置！");
    }

    public static String get(MessageKey key) {
        return MESSAGES.get(key);
    }
}
