package com.qihoo.sdk.report.common;

/**
 * Addresses of the statistics server.
 */
public final class Constants
{
    /** Activation and retention reports. */
    public static final String ACTIVE_URL = "http://stat.example/qdas/active";
    /** Batches of recorded events. */
    public static final String UPLOAD_URL = "http://stat.example/qdas/upload";

    private Constants()
    {
    }
}
