package com.qihoo.sdk.report.upload;

/**
 * Kinds of activation reporting: the app's own (on activity resume), online (at init) and manual.
 * type travels in the report, keySuffix keeps each kind's stored state apart.
 */
public enum ReportType
{
    Initiative(1, "initiative"),
    Online(2, "online"),
    Manual(3, "manual");

    public final int type;
    public final String keySuffix;

    ReportType(int type, String keySuffix)
    {
        this.type = type;
        this.keySuffix = keySuffix;
    }
}
