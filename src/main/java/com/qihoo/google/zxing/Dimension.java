package com.qihoo.google.zxing;

/**
 * Width and height of a symbol in modules, used as a lower or upper bound on the symbol size.
 */
public final class Dimension {
    private final int width;
    private final int height;

    public Dimension(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("negative size: " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
