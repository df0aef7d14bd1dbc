package com.qihoo.google.zxing.encoding;

final class X12Encoder extends Encoder {

    @Override
    public void encode(EncoderContext context) {
        StringBuilder buffer = new StringBuilder();
        while (context.hasMore()) {
            char c = context.getCurrentChar();
            context.pos++;

            encodeChar(c, buffer);

            int count = buffer.length();
            if (count % 3 == 0) {
                writeNextTriplet(context, buffer);

                int newMode = HighLevelEncoder.selectMode(context.getMessage(), context.pos, getValueCount());
                if (newMode != getValueCount()) {
                    context.signalEncoderChange(HighLevelEncoder.MODE_ASCII);
                    break;
                }
            }
        }

        handleEOD(context, buffer);
    }

    @Override
    public int getValueCount() {
        return HighLevelEncoder.MODE_X12;
    }

    @Override
    int encodeChar(char c, StringBuilder sb) {
        if (c == '\r') {
            sb.append('\u0000');
        }
        else if (c == '*') {
            sb.append('\u0001');
        }
        else if (c == '>') {
            sb.append('\u0002');
        }
        else if (c == ' ') {
            sb.append('\u0003');
        }
        else if (c >= '0' && c <= '9') {
            sb.append((char) (c - '0' + 4));
        }
        else if (c >= 'A' && c <= 'Z') {
            sb.append((char) (c - 'A' + 14));
        }
        else {
            HighLevelEncoder.throwUnsupported(c);
        }

        return 1;

    }

    @Override
    void handleEOD(EncoderContext context, StringBuilder buffer) {
        context.updateSymbolInfo();
        int available = context.getSymbolInfo().getDataCapacity() - context.getCodewordCount();
        int count = buffer.length();
        context.pos -= count;
        if (context.getRemainingCharacters() > 1 || available > 1
                || context.getRemainingCharacters() != available) {
            context.writeChar(HighLevelEncoder.UNLATCH);
        }
        if (context.getNewEncoding() < 0) {
            context.signalEncoderChange(HighLevelEncoder.MODE_ASCII);
        }
    }
}
