package com.qihoo.google.zxing.encoding;

import com.qihoo.google.zxing.Dimension;

/**
 * State of one encoding run: the message and the read position in it, the codewords written so
 * far, the scheme the next encoder is to use, and the smallest symbol that holds the codewords.
 */
final class EncoderContext {
    private final String message;
    private final StringBuilder codewords;
    public int pos;
    private ForcedShape shape = ForcedShape.FORCE_NONE;
    private Dimension minSize;
    private Dimension maxSize;
    private int newEncoding = -1;
    private int skipAtEnd;
    private SymbolInfo symbolInfo;

    EncoderContext(String msg) {
        // Each character becomes one byte value (ISO-8859-1); anything above 255 has no codeword.
        for (int i = 0; i < msg.length(); i++) {
            if (msg.charAt(i) > 255) {
                throw new IllegalArgumentException("character outside ISO-8859-1 at index " + i);
            }
        }
        message = msg;
        codewords = new StringBuilder(msg.length());
    }

    void setShape(ForcedShape shape) {
        this.shape = shape == null ? ForcedShape.FORCE_NONE : shape;
    }

    void setSizeConstraints(Dimension minSize, Dimension maxSize) {
        this.minSize = minSize;
        this.maxSize = maxSize;
    }

    /** Characters at the end of the message that are not encoded (a macro trailer). */
    void setSkipAtEnd(int count) {
        skipAtEnd = count;
    }

    CharSequence getMessage() {
        return message;
    }

    char getCurrentChar() {
        return message.charAt(pos);
    }

    boolean hasMore() {
        return pos < message.length() - skipAtEnd;
    }

    int getRemainingCharacters() {
        return message.length() - skipAtEnd - pos;
    }

    void writeChar(char codeword) {
        codewords.append(codeword);
    }

    StringBuilder getCodewords() {
        return codewords;
    }

    int getCodewordCount() {
        return codewords.length();
    }

    void signalEncoderChange(int encoding) {
        newEncoding = encoding;
    }

    int getNewEncoding() {
        return newEncoding;
    }

    void clearNewEncoding() {
        newEncoding = -1;
    }

    SymbolInfo getSymbolInfo() {
        return symbolInfo;
    }

    /** Fits the symbol to the codewords written so far. */
    void updateSymbolInfo() {
        updateSymbolInfo(getCodewordCount());
    }

    /** Picks a bigger symbol when the current one holds fewer than the given codewords. */
    void updateSymbolInfo(int count) {
        if (symbolInfo == null || count > symbolInfo.getDataCapacity()) {
            symbolInfo = SymbolInfo.lookup(count, shape, minSize, maxSize);
        }
    }
}
