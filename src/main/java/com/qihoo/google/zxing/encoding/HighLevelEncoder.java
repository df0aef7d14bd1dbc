package com.qihoo.google.zxing.encoding;

import com.qihoo.google.zxing.Dimension;

import java.util.Arrays;

public final class HighLevelEncoder {
    private static final char PAD_CHAR = (char) 129;
    static final char LATCH_C40 = (char) 230;
    static final char LATCH_TEXT = (char) 239;
    static final char LATCH_X12 = (char) 238;
    static final char UPPER_SHIFT = (char) 235;
    private static final char FNC1_PREFIX_FIRST = (char) 236;
    private static final char FNC1_PREFIX_SECOND = (char) 237;
    static final char LATCH_EDIFACT = (char) 240;
    static final char LATCH_BASE256 = (char) 231;
    static final char LATCH_ASCII = (char) 240;
    static final char UNLATCH = (char) 254;
    static final char UNLATCH_END = (char) 254;
    private static final String EMPTY_START = "[)>\u001E05\u001D";
    private static final String EMPTY_END = "\u001E\u0004";
    private static final String EMPTY_MARKER = "[)>\u001E06\u001D";
    static final int MODE_ASCII = 0;
    static final int MODE_C40 = 1;
    static final int MODE_TEXT = 2;
    static final int MODE_X12 = 3;
    static final int MODE_EDIFACT = 4;
    static final int MODE_BASE256 = 5;

    private HighLevelEncoder() {
    }

    private static char randomize253State(char ch, int codewordPosition) {
        int pseudoRandom = 149 * codewordPosition % 253 + 1;
        int tempVariable = ch + pseudoRandom;
        return tempVariable <= 254 ? (char) tempVariable : (char) (tempVariable - 254);
    }

    private static boolean isC40Char(char ch) {
        return (isX12Separator(ch) || ch == 32 || ch >= 48 && ch <= 57 || ch >= 65 && ch <= 90);
    }

    public static String encode(String msg) {
        return encodeWithOptions(msg, ForcedShape.FORCE_NONE, null, null);
    }

    public static String encodeWithOptions(String msg, ForcedShape forcedShape, Dimension minSize, Dimension maxSize) {
        ModeEncoder[] encoders = new ModeEncoder[]{new AsciiEncoder(), new Encoder(), new TextEncoder(),
                new X12Encoder(), new EdifactEncoder(), new Base256Encoder()};

        EncoderContext context = new EncoderContext(msg);
        context.setShape(forcedShape);
        context.setSizeConstraints(minSize, maxSize);
        if (msg.startsWith(EMPTY_START) && msg.endsWith(EMPTY_END)) {
            context.writeChar(FNC1_PREFIX_FIRST);
            context.setSkipAtEnd(2);
            // skip the header characters
            context.pos += 7;
        }
        else if (msg.startsWith(EMPTY_MARKER) && msg.endsWith(EMPTY_END)) {
            context.writeChar(FNC1_PREFIX_SECOND);
            context.setSkipAtEnd(2);
            context.pos += 7;
        }

        int encodingMode = MODE_ASCII;

        while (context.hasMore()) {
            encoders[encodingMode].encode(context);
            if (context.getNewEncoding() >= 0) {
                encodingMode = context.getNewEncoding();
                context.clearNewEncoding();
            }
        }

        int len = context.getCodewordCount();
        context.updateSymbolInfo();
        int capacity = context.getSymbolInfo().getDataCapacity();
        if (len < capacity && encodingMode != MODE_ASCII && encodingMode != MODE_BASE256) {
            context.writeChar(UNLATCH);
        }

        StringBuilder codewords = context.getCodewords();
        if (codewords.length() < capacity) {
            codewords.append(PAD_CHAR);
        }

        while (codewords.length() < capacity) {
            char randomizedChar = randomize253State(PAD_CHAR, codewords.length() + 1);
            codewords.append(randomizedChar);
        }

        return context.getCodewords().toString();
    }

    static int selectMode(CharSequence msg, int startPos, int currentMode) {
        if (startPos >= msg.length())
            return currentMode;
        float[] charCounts = null;
        if (currentMode == MODE_ASCII) {
            charCounts = new float[]{0, 1, 1, 1, 1, 1.25f};
        }
        else {
            charCounts = new float[]{1, 2, 2, 2, 2, 2.25f};
            charCounts[currentMode] = 0;
        }
        int charsProcessed = 0;

        while (true) {
            if (startPos + charsProcessed == msg.length()) {
                byte[] mins = new byte[6];
                int[] intCharCounts = new int[6];
                int min = findMinimumCosts(charCounts, intCharCounts, Integer.MAX_VALUE, mins);
                int minCount = sumCounts(mins);

                if (intCharCounts[0] == min)
                    return MODE_ASCII;
                if (minCount == 1 && mins[5] > 0)
                    return MODE_BASE256;
                if (minCount == 1 && mins[4] > 0)
                    return MODE_EDIFACT;
                if (minCount == 1 && mins[2] > 0)
                    return MODE_TEXT;
                if (minCount == 1 && mins[3] > 0)
                    return MODE_X12;

                return MODE_C40;
            }

            char c = msg.charAt(startPos + charsProcessed);
            charsProcessed++;
            if (isDigit(c)) {
                charCounts[0] += 0.5;
            }
            else if (isHighAscii(c)) {
                charCounts[0] = (int) Math.ceil(charCounts[0]);
                charCounts[0] += 2.0f;
            }
            else {
                charCounts[0] = (int) Math.ceil(charCounts[0]);
                charCounts[0]++;
            }

            if (isBasicAlphanumeric(c)) {
                charCounts[1] += 2.0f / 3.0f;
            }
            else if (isHighAscii(c)) {
                charCounts[1] += 8.0f / 3.0f;
            }
            else {
                charCounts[1] += 4.0f / 3.0f;
            }

            if (isTextChar(c)) {
                charCounts[2] += 2.0f / 3.0f;
            }
            else if (isHighAscii(c)) {
                charCounts[2] += 8.0f / 3.0f;
            }
            else {
                charCounts[2] += 4.0f / 3.0f;
            }

            if (isC40Char(c)) {
                charCounts[3] += 2.0f / 3.0f;
            }
            else if (isHighAscii(c)) {
                charCounts[3] += 13.0f / 3.0f;
            }
            else {
                charCounts[3] += 10.0f / 3.0f;
            }

            if (isPrintableAscii(c)) {
                charCounts[4] += 3.0f / 4.0f;
            }
            else if (isHighAscii(c)) {
                charCounts[4] += 17.0f / 4.0f;
            }
            else {
                charCounts[4] += 13.0f / 4.0f;
            }

            if (isReservedChar(c)) {
                charCounts[5] += 4;
            }
            else {
                charCounts[5]++;
            }

            if (charsProcessed >= 4) {
                int[] intCharCounts = new int[6];
                byte[] mins = new byte[6];
                findMinimumCosts(charCounts, intCharCounts, Integer.MAX_VALUE, mins);
                int minCount = sumCounts(mins);

                if (intCharCounts[0] < intCharCounts[5] && intCharCounts[0] < intCharCounts[1]
                        && intCharCounts[0] < intCharCounts[2] && intCharCounts[0] < intCharCounts[3]
                        && intCharCounts[0] < intCharCounts[4]) {
                    return MODE_ASCII;
                }

                if (intCharCounts[5] < intCharCounts[0] || mins[1] + mins[2] + mins[3] + mins[4] == 0) {
                    return MODE_BASE256;
                }

                if (minCount == 1 && mins[4] > 0) {
                    return MODE_EDIFACT;
                }
                if (minCount == 1 && mins[2] > 0) {
                    return MODE_TEXT;
                }
                if (minCount == 1 && mins[3] > 0) {
                    return MODE_X12;
                }

                if (intCharCounts[1] + 1 < intCharCounts[0] && intCharCounts[1] + 1 < intCharCounts[5]
                        && intCharCounts[1] + 1 < intCharCounts[4] && intCharCounts[1] + 1 < intCharCounts[2]) {
                    if (intCharCounts[1] < intCharCounts[3])
                        return MODE_C40;

                    if (intCharCounts[1] == intCharCounts[3]) {
                        int p = startPos + charsProcessed + 1;
                        while (p < msg.length()) {
                            char tc = msg.charAt(p);
                            if (isX12Separator(tc)) {
                                return MODE_X12;
                            }
                            if (!isC40Char(tc)) {
                                break;
                            }
                            p++;
                        }

                        return MODE_C40;
                    }
                }
            }
        }
    }

    private static int findMinimumCosts(float[] charCounts, int[] intCharCounts, int min, byte[] mins) {
        Arrays.fill(mins, (byte) 0);
        for (int i = 0; i < 6; i++) {
            intCharCounts[i] = (int) Math.ceil(charCounts[i]);
            int current = intCharCounts[i];
            if (min > current) {
                min = current;
                Arrays.fill(mins, (byte) 0);
            }
            if (min == current) {
                mins[i]++;
            }
        }
        return min;
    }

    private static int sumCounts(byte[] mins) {
        int totalCount = 0;
        for (int i = 0; i < 6; i++) {
            totalCount += mins[i];
        }
        return totalCount;
    }

    public static int countLeadingDigits(CharSequence msg, int startPos) {
        int count = 0;
        int len = msg.length();
        if (startPos < len) {
            char c = msg.charAt(startPos);
            while (isDigit(c) && startPos < len) {
                count++;
                startPos++;
                if (startPos < len) {
                    c = msg.charAt(startPos);
                }
            }
        }
        return count;
    }

    static void throwUnsupported(char c) {
        String hex = Integer.toHexString(c);
        String pad = "0000".substring(0, 4 - hex.length()) + hex;
        throw new IllegalArgumentException("" + c + "" + pad + "");
    }

    static boolean isDigit(char ch) {
        return ch >= 48 && ch <= 57;
    }

    static boolean isHighAscii(char ch) {
        return ch >= 128 && ch <= 255;
    }

    private static boolean isBasicAlphanumeric(char ch) {
        return ch == 32 || ch >= 48 && ch <= 57 || ch >= 65 && ch <= 90;
    }

    private static boolean isPrintableAscii(char ch) {
        return ch >= 32 && ch <= 94;
    }

    private static boolean isTextChar(char ch) {
        return ch == 32 || ch >= 48 && ch <= 57 || ch >= 97 && ch <= 122;
    }

    private static boolean isReservedChar(char ch) {
        return false;
    }

    private static boolean isX12Separator(char ch) {
        return ch == '\r' || ch == '*' || ch == '>';
    }
}
