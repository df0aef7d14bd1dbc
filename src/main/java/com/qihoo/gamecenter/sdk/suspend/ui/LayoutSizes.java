/*
 * Holds int size constants, nearly all of them final literals, plus two mutable shared values that
 * start at zero.
 */
package com.qihoo.gamecenter.sdk.suspend.ui;

public class LayoutSizes {

    // ==================== 大写尺寸 ====================
    public static final int layoutSizeUpperA = 28;
    /**
     * This group falls steadily from layoutSizeUpperA at 28 down to 1, with each field smaller
     * than the one before it.
     */
    public static final int layoutSizeUpperB = 25;
    public static final int layoutSizeUpperC = 23;
    public static final int layoutSizeUpperD = 22;
    public static final int layoutSizeUpperE = 21;
    public static final int layoutSizeUpperF = 20;
    public static final int layoutSizeUpperG = 16;
    public static final int layoutSizeUpperH = 15;
    public static final int layoutSizeUpperI = 13;
    public static final int layoutSizeUpperJ = 12;
    public static final int layoutSizeUpperK = 11;
    public static final int layoutSizeUpperL = 10;
    public static final int layoutSizeUpperM = 8;
    public static final int layoutSizeUpperN = 6;
    public static final int layoutSizeUpperO = 5;
    public static final int layoutSizeUpperP = 4;
    public static final int layoutSizeUpperQ = 3;
    public static final int layoutSizeUpperR = 2;
    public static final int layoutSizeUpperS = 1;

    // ==================== 可变尺寸 ====================
    public static int sharedLayoutSizeA = 0;
    /**
     * sharedLayoutSizeA and sharedLayoutSizeB are not final, so any code can overwrite them and
     * every reader sees the latest value; they stay 0 until something assigns them.
     */
    public static int sharedLayoutSizeB = 0;

    // ==================== 小写尺寸 ====================
    public static final int layoutSizeLowerC = 29;
    /**
     * Same value as layoutSizeUpperA.
     */
    public static final int layoutSizeLowerD = 28;
    public static final int layoutSizeLowerE = 24;
    /**
     * This group is not in order: layoutSizeLowerF at 16 is smaller than layoutSizeLowerG, which
     * comes after it.
     */
    public static final int layoutSizeLowerF = 16;
    public static final int layoutSizeLowerG = 18;
    public static final int layoutSizeLowerH = 14;
    public static final int layoutSizeLowerI = 12;
    public static final int layoutSizeLowerJ = 15;
    public static final int layoutSizeLowerK = 70;
    public static final int layoutSizeLowerL = 34;

    public static final int layoutSizeLowerM = 35;

    public static final int layoutSizeLowerN = 19;

    public static final int layoutSizeLowerO = 22;

    /**
     * Final fields set from literals are compile-time constants, so callers get the value copied
     * in when they compile, and changing one here means rebuilding those callers.
     */
    public static final int layoutSizeLowerP = 100;

    public static final int layoutSizeLowerQ = 80;
    public static final int layoutSizeLowerR = 75;
    public static final int layoutSizeLowerS = 65;

    public static final int layoutSizeLowerT = 42;


    public static final int layoutSizeLowerU = 52;


    public static final int layoutSizeLowerV = 50;

    public static final int layoutSizeLowerW = 48;

    public static final int layoutSizeLowerX = 45;

    public static final int layoutSizeLowerY = 36;

    /**
     * Same value as layoutSizeLowerL.
     */
    public static final int layoutSizeLowerZ = 34;
}
