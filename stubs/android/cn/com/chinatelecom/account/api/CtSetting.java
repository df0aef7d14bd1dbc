package cn.com.chinatelecom.account.api;

/**
 * Stand-in for China Telecom account sign-in (outside SDK, plain stand-in): request timeouts in
 * milliseconds.
 */
public class CtSetting {

    int connTimeout;
    int readTimeout;
    int totalTimeout;

    public void setConnTimeout(int connTimeout) {
        this.connTimeout = connTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setTotalTimeout(int totalTimeout) {
        this.totalTimeout = totalTimeout;
    }
}
