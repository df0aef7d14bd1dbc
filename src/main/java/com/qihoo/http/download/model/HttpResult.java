package com.qihoo.http.download.model;

/**
 * The result of a BaseHttpRequest: the URL sent, the reply body, the server's errno/errmsg, the
 * IO error when no reply came, and the DES key of a signed or encrypted exchange.
 */
public class HttpResult {
    public String url;
    public String body;
    public int errno = 0;
    public String errmsg;
    public Exception error;
    public String key;

    /**
     * A reply came and its errno is 0.
     */
    public boolean isSuccess() {
        return error == null && body != null && errno == 0;
    }
}
