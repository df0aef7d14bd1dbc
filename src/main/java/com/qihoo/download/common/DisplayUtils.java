/*
 * Converts dp to pixels using display metrics cached on first use. Example: 10.5 dp at density 1.5
 * gives 15.75 + 0.5 = 16.25, which is truncated to 16.
 */
package com.qihoo.download.common;

import android.util.DisplayMetrics;

public class DisplayUtils {
    public static int dpToPx(float dp) {
        float density = getDisplayMetrics2().density;
        int px = (int)(dp * density + 0.5F);
        return px;
    }
    public static DisplayMetrics displayMetrics = null;

    public static DisplayMetrics getDisplayMetrics2() {
        if(displayMetrics == null) {
            displayMetrics = AppContextHolder.getAppContext().getResources().getDisplayMetrics();
        }

        return displayMetrics;
    }
}
