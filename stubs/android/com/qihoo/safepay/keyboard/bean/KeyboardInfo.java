/*
 * Stand-in for the outside "safepay" secure pay keyboard (not available to this build): a small
 * working replacement written from its callers. Describes one keyboard layout.
 */
package com.qihoo.safepay.keyboard.bean;

import android.content.Context;

public class KeyboardInfo {
    /** Portrait layout: 4 rows of 3 keys. */
    public static final int TYPE_PORTRAIT = 1;
    /** Landscape layout: 2 rows of up to 6 keys. */
    public static final int TYPE_LANDSCAPE = 2;

    private final int type;
    private final int keyHeight;
    private final String[][] rows;

    private KeyboardInfo(int type, int keyHeight, String[][] rows) {
        this.type = type;
        this.keyHeight = keyHeight;
        this.rows = rows;
    }

    /**
     * @param type {@link #TYPE_PORTRAIT} or {@link #TYPE_LANDSCAPE}; any other value is portrait
     */
    public static KeyboardInfo newStandardInstance(Context context, int type) {
        float density = context.getResources().getDisplayMetrics().density;
        if (type == TYPE_LANDSCAPE) {
            return new KeyboardInfo(type, (int) (45 * density + 0.5f), new String[][]{
                    {"1", "2", "3", "4", "5", "6"},
                    {"7", "8", "9", "0", "DEL"}});
        }
        return new KeyboardInfo(TYPE_PORTRAIT, (int) (52 * density + 0.5f), new String[][]{
                {"1", "2", "3"},
                {"4", "5", "6"},
                {"7", "8", "9"},
                {"", "0", "DEL"}});
    }

    public int getType() {
        return type;
    }

    /** Height of one key row in pixels. */
    public int getKeyHeight() {
        return keyHeight;
    }

    /** Key labels by row; "DEL" deletes, "" is an empty cell. */
    public String[][] getRows() {
        return rows;
    }
}
