package com.qihoo.sdk.ureport.network;

/**
 * The answer to one request: HTTP status and body, or the error that stopped it.
 */
public class QResponse {

    private final int statusCode;
    private final String body;
    private final String errmsg;

    QResponse(int statusCode, String body, String errmsg) {
        this.statusCode = statusCode;
        this.body = body;
        this.errmsg = errmsg;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
