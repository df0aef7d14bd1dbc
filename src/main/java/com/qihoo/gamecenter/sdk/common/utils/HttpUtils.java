/*
 * Wraps HttpURLConnection for GET and POST calls that never throw. Each method opens a connection,
 * sets timeouts and the method, and writes any body; getResponseCode then sends the request and
 * blocks for the reply. Response bodies go through readStream, which joins the lines without their
 * line breaks, and the static request methods disconnect in finally. Failures are caught and
 * turned into markers instead of exceptions: statusCode -1 with empty content in postText and
 * postWithHeaders, statusCode 0 in httpGet, and an empty or partial string from the
 * String-returning methods. No state is shared apart from the log tag.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUtils {
    private static String logTag = "QHttp";

    /**
     * The constructor's -1 and empty content mark a request that got no usable response. The POST
     * methods overwrite these only once a status code has been read, while httpGet always replaces
     * them with its own values.
     */
    public static class HttpResult {
        public int statusCode;
        public String content;

        public HttpResult() {
            this.statusCode = -1;
            this.content = "";
        }
    }

    /**
     * Sends a GET to url plus "?" plus query, adding the "?" even when query is empty. The body is
     * read as UTF-8 from the normal stream on 200 and from the error stream otherwise. Exceptions
     * are swallowed, so the caller gets whatever text was read before the failure, often an empty
     * string, and cannot tell an error page from a success body.
     */
    public String httpGetWithQuery(String url, String query) {
        StringBuilder sb = new StringBuilder();
        BufferedReader buffer = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url + "?" + query)
                    .openConnection();
            conn.connect();
            buffer = new BufferedReader(new InputStreamReader(
                    conn.getResponseCode() == HttpURLConnection.HTTP_OK ? new BufferedInputStream(conn
                            .getInputStream()) : new BufferedInputStream(conn.getErrorStream()), "UTF-8"));
            String data;
            while ((data = buffer.readLine()) != null) {
                sb.append(data);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (buffer != null) {
                    buffer.close();
                }
            } catch (Exception e) {
            }
        }
        return sb.toString();
    }

    /**
     * readLine strips line terminators, so a body of "a\nb" comes back as "ab"; the reader uses
     * the platform default charset. Any exception, including one from a null stream such as
     * getErrorStream can return, leaves the result empty, because result is assigned only after
     * the loop finishes.
     */
    private static String readStream(InputStream is) {
        String result = "";

        try {
            StringBuilder sb = new StringBuilder();
            BufferedReader buffer = new BufferedReader(new InputStreamReader(is));
            String data;
            while ((data = buffer.readLine()) != null) {
                sb.append(data);
            }
            result = sb.toString();
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Posts query as a text/plain body with 3-second connect and read timeouts.
     */
    public static HttpResult postText(String url, String query) {
        HttpURLConnection conn = null;
        BufferedWriter bw = null;
        HttpResult httpResult = new HttpResult();
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(3000);
            conn.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
            conn.setReadTimeout(3000);
            conn.setInstanceFollowRedirects(true);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");

            bw = new BufferedWriter(
                    new OutputStreamWriter(new BufferedOutputStream(conn.getOutputStream())));
            bw.write(query);
            bw.flush();
            int statusCode = conn.getResponseCode();// 这里触发请求
            // A code of -1 means the reply was not valid HTTP, so statusCode keeps the
            // constructor's -1.
            if (statusCode == -1) {
                httpResult.content = "";
            } else {
                SdkLog.logDebug(logTag, "ex: statusCode" + statusCode);
                String result = "";
                httpResult.statusCode = statusCode;
                try {
                    InputStream is = null;
                    // Codes 201 and 202 count as success along with 200. Any other code is read
                    // from the error stream, so a 500 returns the server's error body with
                    // statusCode 500.
                    if (statusCode == HttpURLConnection.HTTP_OK
                            || statusCode == HttpURLConnection.HTTP_CREATED
                            || statusCode == HttpURLConnection.HTTP_ACCEPTED) {
                        is = conn.getInputStream();
                    } else {
                        is = conn.getErrorStream();
                    }
                    SdkLog.logDebug(logTag, "ex: is:" + is);
                    result = readStream(is);
                    SdkLog.logDebug(logTag, "result:" + result);
                } catch (Exception e) {
                    e.printStackTrace();
                    SdkLog.logDebug(logTag, "ex: " + e.toString());
                }
                httpResult.content = result;
            }
        } catch (Exception e) {
            SdkLog.logDebug(logTag, "ex: " + e.toString());
            httpResult.statusCode = -1;
            httpResult.content = "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return httpResult;
    }

    public static HttpResult postWithHeaders(Context context, String url, Map<String, String> headers, String body) {
        HttpURLConnection conn = null;
        BufferedWriter bw = null;
        HttpResult httpResult = new HttpResult();
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.setInstanceFollowRedirects(true);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");

            // Headers must be set before the getOutputStream call below, which connects; request
            // properties set after connecting are rejected.
            if (headers != null) {
                for (Map.Entry<String, String> p: headers.entrySet()) {
                    conn.setRequestProperty(p.getKey(), p.getValue());
                }
            }

            bw = new BufferedWriter(
                    new OutputStreamWriter(new BufferedOutputStream(conn.getOutputStream())));
            bw.write(body);
            bw.flush();
            int statusCode = conn.getResponseCode();// 这里触发请求
            if (statusCode == -1) {
                httpResult.content = "";
            } else {
                httpResult.statusCode = statusCode;
                // The normal stream is read whatever the code. If getInputStream throws, the outer
                // catch replaces the status with -1.
                httpResult.content = readStream(conn.getInputStream());
            }
        } catch (Exception e) {
            SdkLog.logDebug(logTag, "ex: " + e.toString());
            httpResult.statusCode = -1;
            httpResult.content = "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return httpResult;
    }
    /**
     * Posts body with 60-second timeouts and returns only the response text, either the success
     * body or the error body, with no status code. Other failures give an empty string.
     */
    public static String postForString(Context context, String url, String body) {
        HttpURLConnection conn = null;
        BufferedWriter bw = null;
        String result = "";
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            conn.setInstanceFollowRedirects(true);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");

            bw = new BufferedWriter(
                    new OutputStreamWriter(new BufferedOutputStream(conn.getOutputStream())));
            bw.write(body);
            bw.flush();

            // getInputStream throws IOException for error statuses, so the catch falls back to the
            // error stream to return the server's error text.
            try {
                InputStream in = conn.getInputStream();
                result = readStream(in);
            } catch (IOException e) {
                result = readStream(conn.getErrorStream());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }



    /**
     * Timeouts of zero or less fall back to 3000 ms; for example, httpGet(url, 0, 5000) connects
     * with a 3000 ms limit and reads with 5000.
     */
    public static HttpResult httpGet(String url, int connectTimeout, int readTimeout) {
        HttpResult httpReuslt = new HttpResult();
        HttpURLConnection httpConnection = null;
        // code stays 0 when no response code was obtained, unlike the -1 used by the POST methods.
        int code = 0;
        String content = "";
        try {
            httpConnection = ((HttpURLConnection) new URL(url).openConnection());

            if (connectTimeout > 0) {
                httpConnection.setConnectTimeout(connectTimeout);
            } else {
                httpConnection.setConnectTimeout(3000);
            }

            if (readTimeout > 0) {
                httpConnection.setReadTimeout(readTimeout);
            } else {
                httpConnection.setReadTimeout(3000);
            }

            httpConnection.setInstanceFollowRedirects(true);
            httpConnection.setDoInput(true);
            httpConnection.setRequestMethod("GET");
            code = httpConnection.getResponseCode();// 这里触发请求
            // The body comes from the normal stream only. When that throws, as it does for error
            // statuses, the catch leaves content empty while code keeps the real status, for
            // example 404 with empty content.
            if (code != -1) {
                content = readStream(httpConnection.getInputStream());
            }

        } catch (Exception e) {
            SdkLog.logDebug(logTag, "ex: " + e.toString());
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        httpReuslt.statusCode = code;
        httpReuslt.content = content;

        return httpReuslt;
    }

}
