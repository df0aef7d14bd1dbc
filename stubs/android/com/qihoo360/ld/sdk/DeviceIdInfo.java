package com.qihoo360.ld.sdk;

/**
 * Stand-in for the device-id SDK's result (outside SDK, small working replacement).
 */
public class DeviceIdInfo {

    private final String oaid;

    DeviceIdInfo(String oaid) {
        this.oaid = oaid;
    }

    public String getOAID() {
        return oaid;
    }

    @Override
    public String toString() {
        return "DeviceIdInfo{oaid=" + oaid + "}";
    }
}
