package com.qihoo.google.zxing.encoding;

/**
 * Which symbol shapes the encoder may pick: any, only square ones or only rectangular ones.
 */
public enum ForcedShape {
    FORCE_NONE,
    FORCE_SQUARE,
    FORCE_RECTANGLE
}
