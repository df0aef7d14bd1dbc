/*
 * Stand-in for the outside "safepay" secure pay keyboard (not available to this build): a small
 * working replacement written from its callers. A digit keyboard for a 6-digit pay password. When
 * the sixth digit is typed, a weak password (all the same digit, or a run going up or down,
 * counting 9 -> 0 as a step) is refused with error 200, 300 or 400 and the entry starts over;
 * otherwise onCompleted() is called and getSec()/getSecMd5() give what was typed.
 */
package com.qihoo.safepay.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.safepay.keyboard.bean.KeyboardInfo;

import java.security.MessageDigest;

public class KeyboardView extends LinearLayout {

    public static final int PASSWORD_LENGTH = 6;
    /** All digits the same. */
    public static final int ERROR_REPEAT = 200;
    /** Digits going up by one. */
    public static final int ERROR_ASCENDING = 300;
    /** Digits going down by one. */
    public static final int ERROR_DESCENDING = 400;

    public interface OnKeyboardLegalActionListener {
        void onChanged(int length);

        void onCompleted();

        void onError(int code);
    }

    private OnKeyboardLegalActionListener listener;
    private Keyboard keyboard;
    private final StringBuilder typed = new StringBuilder();
    private String sec = "";
    private String secMd5 = "";

    public KeyboardView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFD1D5DB);
    }

    public void setOnKeyboardLegalActionListener(OnKeyboardLegalActionListener listener) {
        this.listener = listener;
    }

    public Keyboard getKeyboard() {
        return keyboard;
    }

    public void setKeyboard(Keyboard keyboard) {
        this.keyboard = keyboard;
        removeAllViews();
        KeyboardInfo info = keyboard.getInfo();
        for (String[] row : info.getRows()) {
            LinearLayout line = new LinearLayout(getContext());
            line.setOrientation(HORIZONTAL);
            for (final String label : row) {
                TextView key = new TextView(getContext());
                key.setGravity(Gravity.CENTER);
                key.setTextSize(22);
                key.setTextColor(Color.BLACK);
                key.setText("DEL".equals(label) ? "⌫" : label);
                key.setBackgroundColor(label.length() == 0 ? 0xFFD1D5DB : Color.WHITE);
                if (label.length() > 0) {
                    key.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            press(label);
                        }
                    });
                }
                LayoutParams params = new LayoutParams(0, info.getKeyHeight() - 2, 1f);
                params.setMargins(1, 1, 1, 1);
                line.addView(key, params);
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, info.getKeyHeight()));
        }
    }

    private void press(String label) {
        if ("DEL".equals(label)) {
            if (typed.length() > 0) {
                typed.deleteCharAt(typed.length() - 1);
            }
        } else if (typed.length() < PASSWORD_LENGTH) {
            typed.append(label);
        } else {
            return;
        }
        sec = "";
        secMd5 = "";
        notifyChanged();
        if (typed.length() == PASSWORD_LENGTH) {
            String digits = typed.toString();
            int error = checkLegal(digits);
            if (error != 0) {
                typed.setLength(0);
                notifyChanged();
                if (listener != null) {
                    listener.onError(error);
                }
                return;
            }
            sec = Base64.encodeToString(digits.getBytes(), Base64.NO_WRAP);
            secMd5 = md5(digits);
            if (listener != null) {
                listener.onCompleted();
            }
        }
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onChanged(typed.length());
        }
    }

    /**
     * @return 0 when the digits may be used, else the error code
     */
    protected int checkLegal(String digits) {
        boolean same = true;
        boolean up = true;
        boolean down = true;
        for (int i = 1; i < digits.length(); i++) {
            int prev = digits.charAt(i - 1) - '0';
            int cur = digits.charAt(i) - '0';
            same &= cur == prev;
            up &= cur == (prev + 1) % 10;
            down &= cur == (prev + 9) % 10;
        }
        if (same) {
            return ERROR_REPEAT;
        }
        if (up) {
            return ERROR_ASCENDING;
        }
        if (down) {
            return ERROR_DESCENDING;
        }
        return 0;
    }

    /** Clears what was typed. */
    public void reset() {
        typed.setLength(0);
        sec = "";
        secMd5 = "";
    }

    /** The typed password in its sent form (Base64 of the digits); "" until entry completes. */
    public String getSec() {
        return sec;
    }

    /** Lower-case hex MD5 of the typed digits; "" until entry completes. */
    public String getSecMd5() {
        return secMd5;
    }

    private static String md5(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder out = new StringBuilder();
            for (byte b : bytes) {
                out.append(String.format("%02x", b & 0xff));
            }
            return out.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
