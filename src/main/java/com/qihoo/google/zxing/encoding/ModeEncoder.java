package com.qihoo.google.zxing.encoding;

/**
 * One DataMatrix encodation scheme. {@link #encode} consumes characters from the context until the
 * message ends or another scheme is signalled; {@link #getValueCount} names the scheme (one of the
 * HighLevelEncoder.MODE_* values).
 */
interface ModeEncoder {
    void encode(EncoderContext context);

    int getValueCount();
}
