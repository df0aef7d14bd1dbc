package com.qihoo.google.zxing.encoding;

import com.qihoo.google.zxing.Dimension;

/**
 * The ECC 200 symbol sizes (ISO/IEC 16022) and how many data codewords each one holds. The encoder
 * asks for the smallest symbol that takes a given number of codewords.
 */
final class SymbolInfo {
    /** width, height (modules), data codewords; ordered by capacity, square sizes first on a tie. */
    private static final int[][] SIZES = {
            {10, 10, 3}, {12, 12, 5}, {18, 8, 5}, {14, 14, 8}, {32, 8, 10}, {16, 16, 12},
            {26, 12, 16}, {18, 18, 18}, {20, 20, 22}, {36, 12, 22}, {22, 22, 30}, {36, 16, 32},
            {24, 24, 36}, {26, 26, 44}, {48, 16, 49}, {32, 32, 62}, {36, 36, 86}, {40, 40, 114},
            {44, 44, 144}, {48, 48, 174}, {52, 52, 204}, {64, 64, 280}, {72, 72, 368},
            {80, 80, 456}, {88, 88, 576}, {96, 96, 696}, {104, 104, 816}, {120, 120, 1050},
            {132, 132, 1304}, {144, 144, 1558}};

    private final int width;
    private final int height;
    private final int dataCapacity;

    private SymbolInfo(int width, int height, int dataCapacity) {
        this.width = width;
        this.height = height;
        this.dataCapacity = dataCapacity;
    }

    int getDataCapacity() {
        return dataCapacity;
    }

    boolean isRectangular() {
        return width != height;
    }

    /**
     * The smallest symbol of the allowed shape and size range that holds the codewords.
     *
     * @throws IllegalArgumentException when no symbol is big enough
     */
    static SymbolInfo lookup(int codewords, ForcedShape shape, Dimension minSize, Dimension maxSize) {
        for (int[] size : SIZES) {
            boolean rectangular = size[0] != size[1];
            if (shape == ForcedShape.FORCE_SQUARE && rectangular) {
                continue;
            }
            if (shape == ForcedShape.FORCE_RECTANGLE && !rectangular) {
                continue;
            }
            if (minSize != null && (size[0] < minSize.getWidth() || size[1] < minSize.getHeight())) {
                continue;
            }
            if (maxSize != null && (size[0] > maxSize.getWidth() || size[1] > maxSize.getHeight())) {
                continue;
            }
            if (size[2] >= codewords) {
                return new SymbolInfo(size[0], size[1], size[2]);
            }
        }
        throw new IllegalArgumentException("no DataMatrix symbol holds " + codewords + " data codewords");
    }

    @Override
    public String toString() {
        return width + "x" + height + " (" + dataCapacity + " data codewords)";
    }
}
