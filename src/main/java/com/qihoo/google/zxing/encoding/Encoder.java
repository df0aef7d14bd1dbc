package com.qihoo.google.zxing.encoding;

/**
 * C40 encodation: three values (0..39) per pair of codewords. Space, digits and capitals take one
 * value; other characters take a shift value plus one (Shift 1: controls, Shift 2: punctuation,
 * Shift 3: lower case and the rest of 96..127); characters above 127 add Shift 2 + Upper Shift.
 * TextEncoder and X12Encoder reuse the triplet packing with their own character sets.
 */
class Encoder implements ModeEncoder {

    @Override
    public int getValueCount() {
        return HighLevelEncoder.MODE_C40;
    }

    @Override
    public void encode(EncoderContext context) {
        StringBuilder values = new StringBuilder();
        while (context.hasMore()) {
            char c = context.getCurrentChar();
            context.pos++;
            int size = encodeChar(c, values);
            if (!context.hasMore()) {
                fitLastGroup(context, values, size);
                break;
            }
            // Another scheme is only taken on a triplet boundary, leaving through ASCII.
            if (values.length() % 3 == 0) {
                int newMode = HighLevelEncoder.selectMode(context.getMessage(), context.pos, getValueCount());
                if (newMode != getValueCount()) {
                    context.signalEncoderChange(HighLevelEncoder.MODE_ASCII);
                    break;
                }
            }
        }
        handleEOD(context, values);
    }

    /**
     * Appends the values of one character and returns how many were appended.
     */
    int encodeChar(char c, StringBuilder values) {
        if (c == ' ') {
            values.append('\u0003');
            return 1;
        }
        if (c >= '0' && c <= '9') {
            values.append((char) (c - '0' + 4));
            return 1;
        }
        if (c >= 'A' && c <= 'Z') {
            values.append((char) (c - 'A' + 14));
            return 1;
        }
        if (c < ' ') {
            values.append('\u0000').append(c);
            return 2;
        }
        if (c <= '/') {
            values.append('\u0001').append((char) (c - '!'));
            return 2;
        }
        if (c <= '@') {
            values.append('\u0001').append((char) (c - ':' + 15));
            return 2;
        }
        if (c <= '_') {
            values.append('\u0001').append((char) (c - '[' + 22));
            return 2;
        }
        if (c <= '\u007f') {
            values.append('\u0002').append((char) (c - '`'));
            return 2;
        }
        values.append("\u0001\u001e");
        return 2 + encodeChar((char) (c - 128), values);
    }

    /**
     * At the end of the data an incomplete last group is only kept where the end-of-data rules
     * allow it: two values that close the symbol's last codeword pair (a Shift 1 fills the group),
     * or one single-value character for the symbol's very last codeword (it goes in ASCII), and
     * only while nothing follows. Otherwise the characters of the group are given back to ASCII,
     * last one first.
     */
    private void fitLastGroup(EncoderContext context, StringBuilder values, int lastSize) {
        while (values.length() % 3 != 0) {
            int pending = context.getCodewordCount() + values.length() / 3 * 2;
            context.updateSymbolInfo(pending);
            int available = context.getSymbolInfo().getDataCapacity() - pending;
            int rest = values.length() % 3;
            boolean last = !context.hasMore();
            if (last && ((rest == 2 && available == 2) || (rest == 1 && lastSize == 1 && available == 1))) {
                return;
            }
            values.setLength(values.length() - lastSize);
            context.pos--;
            if (values.length() > 0) {
                lastSize = encodeChar(context.getMessage().charAt(context.pos - 1), new StringBuilder());
            }
        }
    }

    /**
     * Writes the buffered values and leaves the scheme: an Unlatch is written when more data
     * follows, or when codewords are left over for padding.
     */
    void handleEOD(EncoderContext context, StringBuilder values) {
        int rest = values.length() % 3;
        int pending = context.getCodewordCount() + values.length() / 3 * 2;
        context.updateSymbolInfo(pending);
        int available = context.getSymbolInfo().getDataCapacity() - pending;
        boolean unlatch;
        if (rest == 2) {
            values.append('\u0000');
            unlatch = context.hasMore();
        } else if (rest == 1) {
            // the symbol's last codeword: that character is written in ASCII, with no Unlatch
            values.setLength(values.length() - 1);
            context.pos--;
            unlatch = false;
        } else {
            unlatch = available > 0 || context.hasMore();
        }
        while (values.length() >= 3) {
            writeNextTriplet(context, values);
        }
        if (unlatch) {
            context.writeChar(HighLevelEncoder.UNLATCH);
        }
        context.signalEncoderChange(HighLevelEncoder.MODE_ASCII);
    }

    /** Packs the first three values into two codewords: 1600*v1 + 40*v2 + v3 + 1. */
    void writeNextTriplet(EncoderContext context, StringBuilder values) {
        int packed = 1600 * values.charAt(0) + 40 * values.charAt(1) + values.charAt(2) + 1;
        context.writeChar((char) (packed / 256));
        context.writeChar((char) (packed % 256));
        values.delete(0, 3);
    }
}
