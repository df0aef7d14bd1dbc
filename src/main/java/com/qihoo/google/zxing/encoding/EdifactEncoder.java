package com.qihoo.google.zxing.encoding;

/**
 * EDIFACT encodation: characters 32..94 as six-bit values, four values in three codewords. The
 * scheme is left with the Unlatch value 31, or without it where the symbol ends within two
 * codewords (see finish).
 */
final class EdifactEncoder implements ModeEncoder {
    private static final char UNLATCH_VALUE = (char) 31;

    @Override
    public int getValueCount() {
        return HighLevelEncoder.MODE_EDIFACT;
    }

    @Override
    public void encode(EncoderContext context) {
        StringBuilder values = new StringBuilder();
        while (context.hasMore()) {
            values.append(valueOf(context.getCurrentChar()));
            context.pos++;
            if (values.length() == 4) {
                writeGroup(context, values);
                values.setLength(0);
                int newMode = HighLevelEncoder.selectMode(context.getMessage(), context.pos, getValueCount());
                if (newMode != getValueCount()) {
                    break;
                }
            }
        }
        finish(context, values);
    }

    private static char valueOf(char c) {
        if (c >= ' ' && c <= '?') {
            return c;
        }
        if (c >= '@' && c <= '^') {
            return (char) (c - 64);
        }
        HighLevelEncoder.throwUnsupported(c);
        return 0;
    }

    /**
     * values holds the 0..3 characters after the last full group. A decoder leaves EDIFACT by
     * itself when at most two codewords of the symbol are left, so an Unlatch written there would
     * be read as ASCII: when the rest of the data fits in those last one or two codewords it goes
     * in ASCII with no Unlatch; otherwise the Unlatch closes the group.
     */
    private static void finish(EncoderContext context, StringBuilder values) {
        int from = context.pos - values.length();
        int ascii = asciiLength(context.getMessage(), from, context.pos + context.getRemainingCharacters());
        if (ascii <= 2) {
            context.updateSymbolInfo(context.getCodewordCount() + ascii);
            if (context.getSymbolInfo().getDataCapacity() - context.getCodewordCount() <= 2) {
                context.pos = from;
                context.signalEncoderChange(HighLevelEncoder.MODE_ASCII);
                return;
            }
        }
        values.append(UNLATCH_VALUE);
        writeGroup(context, values);
        context.signalEncoderChange(HighLevelEncoder.MODE_ASCII);
    }

    /** ASCII codewords of msg[from, to), counting no further than 3. */
    private static int asciiLength(CharSequence msg, int from, int to) {
        int length = 0;
        int i = from;
        while (i < to && length <= 2) {
            if (i + 1 < to && HighLevelEncoder.isDigit(msg.charAt(i)) && HighLevelEncoder.isDigit(msg.charAt(i + 1))) {
                i += 2;
                length++;
            } else {
                length += HighLevelEncoder.isHighAscii(msg.charAt(i)) ? 2 : 1;
                i++;
            }
        }
        return length;
    }

    /**
     * Packs up to four six-bit values, big-endian, into 24 bits and writes the bytes that hold
     * them: one value needs one codeword, two need two, three or four need three.
     */
    private static void writeGroup(EncoderContext context, StringBuilder values) {
        int count = values.length();
        int bits = 0;
        for (int i = 0; i < 4; i++) {
            bits = (bits << 6) | (i < count ? values.charAt(i) : 0);
        }
        int bytes = Math.min(count, 3);
        for (int i = 0; i < bytes; i++) {
            context.writeChar((char) ((bits >> (16 - 8 * i)) & 0xff));
        }
    }
}
