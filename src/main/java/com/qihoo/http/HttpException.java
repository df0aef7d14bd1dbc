/*
 * An exception carrying an HTTP status code. It extends Throwable directly, so catch (Exception)
 * does not catch it.
 */
package com.qihoo.http;

public class HttpException extends java.lang.Throwable {
    private static final long serialVersionUID = 112687255707541002L;
    public int statusCode;

    public HttpException(int statusCode, String msg) {
        super(msg);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    /**
     * Never returns; it always throws. Codes 400 to 599 are kept, 3xx codes become 480, and all
     * others become 494. For example, 302 gives 480 and 200 gives 494.
     */
    public static HttpException forResponse(int statusCode, String statusMessage) throws HttpException {
        String gripe = "Unhandled HTTP response: " + statusCode + " " + statusMessage;
        if (statusCode >= 400 && statusCode < 600) {
            throw new HttpException(statusCode, gripe);
        } else if (statusCode >= 300 && statusCode < 400) {
            throw new HttpException(480, gripe);
        } else {
            throw new HttpException(494, gripe);
        }
    }

    public HttpException(int statusCode, String message, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    /**
     * cause must be non-null because its message is read. initCause succeeds here because the
     * delegated constructor leaves the cause unset.
     */
    public HttpException(int statusCode, Throwable cause) {
        this(statusCode, cause.getMessage());
        this.initCause(cause);
    }
}
