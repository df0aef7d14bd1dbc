/*
 * Stand-in for the outside "safepay" secure pay keyboard (not available to this build): a small
 * working replacement written from its callers. The keyboard used to enter an existing password
 * (to verify it): the digits are not checked against the weak-password rules.
 */
package com.qihoo.safepay.keyboard;

import android.content.Context;

public class TokenKeyboardView extends KeyboardView {

    public TokenKeyboardView(Context context) {
        super(context);
    }

    @Override
    protected int checkLegal(String digits) {
        return 0;
    }
}
