package com.zentero.framework.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * 内部接口, 请求过程中发送响应消息的回调
 */
interface ResponseMessenger {

    void sendCancelMessage();

    void sendFailedMessage(int arg);

    void sendFinishMessage();

    void sendRetryMessage(int count, Exception exception);

    void sendStartMessage();

    /**
     * here to create a success callback in addition to the message body for analysis.
     *
     * @param header Header header information collection
     * @param res    Parse the packet
     */
    void sendSuccessMessage(Header[] header, Object res);

    /**
     * Notify the message listener progress
     *
     * @param progress Progress value
     * @param total    Total value
     */
    void sendRequestProgressMessage(int progress, int total);

    /**
     * Called by the request task to parse the body before sendSuccessMessage.
     */
    Object processResponse(Header[] headers, HttpEntity entity) throws Exception;

}
