/*
 * Stand-in for the outside "safepay" secure pay keyboard (not available to this build): a small
 * working replacement written from its callers. A keyboard layout with its size.
 */
package com.qihoo.safepay.keyboard;

import android.content.Context;

import com.qihoo.safepay.keyboard.bean.KeyboardInfo;

public class Keyboard {
    private final KeyboardInfo info;

    public Keyboard(Context context, KeyboardInfo info) {
        this.info = info;
    }

    public KeyboardInfo getInfo() {
        return info;
    }

    /** Total height of the keys in pixels. */
    public int getHeight() {
        return info.getKeyHeight() * info.getRows().length;
    }
}
