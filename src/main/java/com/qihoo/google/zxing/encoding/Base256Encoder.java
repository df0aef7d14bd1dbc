package com.qihoo.google.zxing.encoding;

/**
 * Base 256 encodation: a length field then the bytes themselves, each codeword randomized with
 * the 255-state algorithm. Length 0 means "to the end of the symbol"; 1..249 is one codeword,
 * longer fields take two (length / 250 + 249, length % 250). After the field the decoder is back
 * in ASCII, so no Unlatch is written.
 */
final class Base256Encoder implements ModeEncoder {
    private static final int MAX_LENGTH = 1555;

    @Override
    public int getValueCount() {
        return HighLevelEncoder.MODE_BASE256;
    }

    @Override
    public void encode(EncoderContext context) {
        StringBuilder data = new StringBuilder();
        while (context.hasMore()) {
            data.append(context.getCurrentChar());
            context.pos++;
            int newMode = HighLevelEncoder.selectMode(context.getMessage(), context.pos, getValueCount());
            if (newMode != getValueCount()) {
                context.signalEncoderChange(HighLevelEncoder.MODE_ASCII);
                break;
            }
        }
        int length = data.length();
        int toSymbolEnd = context.getCodewordCount() + 1 + length;
        context.updateSymbolInfo(toSymbolEnd);
        StringBuilder field = new StringBuilder();
        if (!context.hasMore() && toSymbolEnd == context.getSymbolInfo().getDataCapacity()) {
            field.append('\u0000');
        } else if (length <= 249) {
            field.append((char) length);
        } else if (length <= MAX_LENGTH) {
            field.append((char) (length / 250 + 249)).append((char) (length % 250));
        } else {
            throw new IllegalArgumentException("Base 256 field too long: " + length);
        }
        field.append(data);
        for (int i = 0; i < field.length(); i++) {
            context.writeChar(randomize255State(field.charAt(i), context.getCodewordCount() + 1));
        }
    }

    /** position is the 1-based place of the codeword in the data codewords. */
    private static char randomize255State(char value, int position) {
        int pseudoRandom = 149 * position % 255 + 1;
        int result = value + pseudoRandom;
        return result <= 255 ? (char) result : (char) (result - 256);
    }
}
