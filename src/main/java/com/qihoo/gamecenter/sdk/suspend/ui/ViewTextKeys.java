/*
 * Holds fourteen string constants, emptyKeyA to emptyKeyN. DrawableManager passes emptyKeyM as the
 * second argument of both AssetDrawableLoader calls it makes. They are compile-time constants
 * copied into callers, so changing one means rebuilding those callers.
 */
package com.qihoo.gamecenter.sdk.suspend.ui;

public class ViewTextKeys {
    public static final String emptyKeyA = "";
    public static final String emptyKeyB = "";
    public static final String emptyKeyC = "";
    public static final String emptyKeyD = "";
    public static final String emptyKeyE = "";
    public static final String emptyKeyF = "";
    public static final String emptyKeyG = "";
    public static final String emptyKeyH = "";
    public static final String emptyKeyI = "";
    public static final String emptyKeyJ = "";
    public static final String emptyKeyK = "";
    public static final String emptyKeyL = "";
    public static final String emptyKeyM = "";
    public static final String emptyKeyN = "";
}
