package com.qihoo.google.zxing.encoding;

/**
 * ASCII encodation, the start scheme: a digit pair is one codeword (130 + pair), a character up to
 * 127 is its value + 1, a character above 127 is Upper Shift followed by its value - 127. Where the
 * look-ahead prefers another scheme, the latch codeword of that scheme is written instead.
 */
final class AsciiEncoder implements ModeEncoder {

    @Override
    public int getValueCount() {
        return HighLevelEncoder.MODE_ASCII;
    }

    @Override
    public void encode(EncoderContext context) {
        CharSequence msg = context.getMessage();
        if (HighLevelEncoder.countLeadingDigits(msg, context.pos) >= 2) {
            int pair = (msg.charAt(context.pos) - '0') * 10 + (msg.charAt(context.pos + 1) - '0');
            context.writeChar((char) (pair + 130));
            context.pos += 2;
            return;
        }
        char c = context.getCurrentChar();
        int newMode = HighLevelEncoder.selectMode(msg, context.pos, getValueCount());
        if (newMode != getValueCount()) {
            context.writeChar(latchTo(newMode));
            context.signalEncoderChange(newMode);
            return;
        }
        if (HighLevelEncoder.isHighAscii(c)) {
            context.writeChar(HighLevelEncoder.UPPER_SHIFT);
            context.writeChar((char) (c - 128 + 1));
        } else {
            context.writeChar((char) (c + 1));
        }
        context.pos++;
    }

    private static char latchTo(int mode) {
        switch (mode) {
            case HighLevelEncoder.MODE_C40:
                return HighLevelEncoder.LATCH_C40;
            case HighLevelEncoder.MODE_TEXT:
                return HighLevelEncoder.LATCH_TEXT;
            case HighLevelEncoder.MODE_X12:
                return HighLevelEncoder.LATCH_X12;
            case HighLevelEncoder.MODE_EDIFACT:
                return HighLevelEncoder.LATCH_EDIFACT;
            case HighLevelEncoder.MODE_BASE256:
                return HighLevelEncoder.LATCH_BASE256;
            default:
                throw new IllegalStateException("no latch to mode " + mode);
        }
    }
}
