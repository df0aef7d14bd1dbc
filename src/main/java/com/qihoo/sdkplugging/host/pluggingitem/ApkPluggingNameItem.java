package com.qihoo.sdkplugging.host.pluggingitem;

/**
 * A plugin APK the host has: its id, its version and where the file is.
 */
public class ApkPluggingNameItem {
    public int mPluginId = 0;
    public int mPluginVersion = 0;
    public String mApkPath = null;

    @Override
    public String toString() {
        return "ApkPluggingNameItem [" + mPluginId + "|" + mPluginVersion + ", " + mApkPath + "]";
    }
}
