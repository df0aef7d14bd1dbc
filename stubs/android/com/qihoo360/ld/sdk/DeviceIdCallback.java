package com.qihoo360.ld.sdk;

/**
 * Stand-in for the device-id SDK's asynchronous answer (outside SDK, small working replacement).
 */
public interface DeviceIdCallback {
    void onValue(DeviceIdInfo info);
}
