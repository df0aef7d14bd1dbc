/*
 * Mutable value holder pairing a domain with an IP, a source string and a timestamp.
 */
package com.qihoo.gamecenter.sdk.common.domain;

public class HostEntry {

    private String domain;
    private String ip;
    private String source;
    private long timestamp = 0;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDomain() {
        return domain;
    }

    public String getIp() {
        return ip;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Delegates with timestamp 0, so getTimestamp returns 0 until setTimestamp is called.
     */
    public HostEntry(String domain, String ip, String source) {
        this(domain, ip, source, 0);
    }

    public HostEntry(String domain, String ip, String source, long timestamp) {
        this.domain = domain;
        this.ip = ip;
        this.source = source;
        this.timestamp = timestamp;
    }

    public String getSource() {
        return source;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
