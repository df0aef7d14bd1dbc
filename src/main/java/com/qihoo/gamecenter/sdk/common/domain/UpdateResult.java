/*
 * Holds a fetched config and an error code; isSuccess is true only once the code is set to exactly
 * 0, since it starts at -1.
 */
package com.qihoo.gamecenter.sdk.common.domain;

public class UpdateResult {

    private String config;
    private int errorCode = -1;

    public String getConfig() {
        return config;
    }

    public boolean isSuccess() {
        return 0 == errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setConfig(String config) {
        this.config = config;
    }
}
