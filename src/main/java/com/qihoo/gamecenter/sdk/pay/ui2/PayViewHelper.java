/*
 * Static factories that build payment form views in code: text views, single-line input fields,
 * dividers, and a card-number formatter. The text and input factories scale their font sizes
 * through FileUtils.scaleTextSize and use the same gravity. The divider variants differ only in
 * which dimension fills the parent and whether thickness and colour are given.
 * applyCardNumberFormat sets a length limit and a TextWatcher that regroups the digits into blocks
 * of four and moves the cursor after each edit.
 */
package com.qihoo.gamecenter.sdk.pay.ui2;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;

public class PayViewHelper
{
    public static TextView createBlackTextView(Context context, ViewGroup.LayoutParams layoutParams) {
        return createTextView(context, layoutParams, -16777216);
    }

    public static TextView createGrayTextView(Context context, ViewGroup.LayoutParams layoutParams) {
        return createTextView(context, layoutParams, -10066330);
    }

    /**
     * Both public text factories route through here and differ only in colour; the 15 size is
     * passed through scaleTextSize before use.
     */
    private static TextView createTextView(Context context, ViewGroup.LayoutParams layoutParams, int textColor) {
        TextView result = new TextView(context);
        result.setLayoutParams(layoutParams);
        result.setTextColor(textColor);
        result.setGravity(16);
        result.setTextSize(1, FileUtils.scaleTextSize(context, 15.0F));
        return result;
    }

    /**
     * The height is 40 dp converted to pixels, while width goes straight into the layout params,
     * so it is either pixels or a layout constant.
     */
    public static EditText createInputField(Context context, String hint, int width) {
        EditText result = new EditText(context);
        result.setLayoutParams(new ViewGroup.LayoutParams(width, FileUtils.dip2px(context, 40.0F)));
        result.setSingleLine(true);
        result.setTextColor(-16777216);
        result.setHint(hint);
        result.setGravity(16);
        result.setTextSize(1, FileUtils.scaleTextSize(context, 14.0F));
        result.setBackgroundColor(-1);
        return result;
    }

    /**
     * A width of -1 fills the parent, and the default thickness is 1 pixel.
     */
    public static View createHorizontalDivider(Context context) {
        View result = new View(context);
        result.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
        result.setBackgroundColor(-2236963);
        return result;
    }

    public static View createHorizontalDivider(Context context, int height) {
        View result = new View(context);
        result.setLayoutParams(new LinearLayout.LayoutParams(-1, height));
        result.setBackgroundColor(-2236963);
        return result;
    }

    /**
     * Same as the other horizontal dividers, but the caller chooses both the thickness and the
     * colour.
     */
    public static View createHorizontalDivider(Context context, int height, int color) {
        View result = new View(context);
        result.setLayoutParams(new LinearLayout.LayoutParams(-1, height));
        result.setBackgroundColor(color);
        return result;
    }

    /**
     * The vertical form swaps the roles: 1 pixel wide, and -1 height fills the parent.
     */
    public static View createVerticalDivider(Context context) {
        View result = new View(context);
        result.setLayoutParams(new LinearLayout.LayoutParams(1, -1));
        result.setBackgroundColor(-2236963);
        return result;
    }

    public static View createVerticalDivider(Context context, int width) {
        View result = new View(context);
        result.setLayoutParams(new LinearLayout.LayoutParams(width, -1));
        result.setBackgroundColor(-2236963);
        return result;
    }

    public static View createVerticalDivider(Context context, int width, int color) {
        View result = new View(context);
        result.setLayoutParams(new LinearLayout.LayoutParams(width, -1));
        result.setBackgroundColor(color);
        return result;
    }

    /**
     * digitCount is the maximum number of digits; the key listener accepts only digits and spaces.
     */
    public static void applyCardNumberFormat(final CustEditText editText, final int digitCount) {
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
        editText.setImeOptions(268435456);// IME_FLAG_NO_EXTRACT_UI
        // digits plus one space between each group of four
        int groups = digitCount / 4;
        // Spaces sit only between groups, so a full last group needs one fewer. For example, 16
        // digits gives 16 + 3 = 19, and 19 digits gives 19 + 4 = 23.
        final int maxLength = digitCount + (digitCount % 4 == 0 ? groups - 1 : groups);
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        // These two calls come before every addTextChangedListener on this field, both here and
        // when the watcher re-adds itself.
        editText.enableAddTextWatcher();
        editText.confirmEnableAdd();
        editText.addTextChangedListener(new TextWatcher() {
            // Number of characters replaced by the latest edit, recorded in beforeTextChanged: 0
            // for a pure insertion and 1 for a single-character delete.
            private int lastLength = 0;

            // Drops every space and puts one before each fourth digit after the first group; for
            // example, 1234 56789 becomes 1234 5678 9.
            private String formatWithSpaces(CharSequence text) {
                StringBuilder result = new StringBuilder();
                int digitIndex = 0;
                for (int index = 0; index < text.length(); ++index) {
                    if (text.charAt(index) != ' ') {
                        if (digitIndex % 4 == 0 &&  digitIndex > 0)
                            result.append(' ');
                        result.append(text.charAt(index));
                        ++digitIndex;
                    }
                }
                return result.toString();
            }

            public void afterTextChanged(Editable editable) {
                // The watcher detaches itself before rewriting the text; otherwise the replace
                // below would fire afterTextChanged again and recurse.
                editText.removeTextChangedListener(this);
                String formatted = formatWithSpaces(editable);
                int rawLength = editable.length();
                int formattedLength = formatted.length();
                int selection = editText.getSelectionStart();
                // shift the cursor by the spaces added or removed in front of it
                int offset = 1;
                // With the cursor at the end, it moves by the change in length. For example,
                // typing a fifth digit turns 12345 into 1234 5, and the cursor goes from 5 to 6.
                if (selection == rawLength) {
                    offset = formattedLength - rawLength;
                } else if ((selection < rawLength) && (selection > 1)) {
                    // For an edit in the middle, a single-character delete moves the cursor back
                    // one if the formatted character just before it is a space. A multi-character
                    // replacement at a multiple of 5 moves it back one, and any other replacement
                    // leaves it. An insertion keeps the forward step of 1 only at a multiple of 5.
                    if (lastLength > 0) {
                        if (lastLength == 1) {
                            offset = 0;
                            for (int k = 0; k < lastLength; ++k)
                                if (formatted.charAt(selection - 1 - k) == ' ')
                                    offset--;
                        } else if ((lastLength > 1) && (selection % 5 == 0)) {
                            offset = -1;
                        } else {
                            offset = 0;
                        }
                    } else if (selection % 5 != 0) {
                        offset = 0;
                    }
                } else {
                    // A cursor at position 0 or 1, or past the raw length, is not shifted.
                    offset = 0;
                }
                // The whole content is swapped for the formatted version while the watcher is
                // detached.
                editable.replace(0, editable.length(), formatted);
                // The cursor is moved only when the target does not exceed maxLength; otherwise it
                // keeps wherever the replace left it.
                if (maxLength >= (selection + offset))
                    editText.setSelection(selection + offset);
                editText.enableAddTextWatcher();
                editText.confirmEnableAdd();
                // The watcher re-attaches itself last, so later user edits are formatted again.
                editText.addTextChangedListener(this);
            }

            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                // count is how many existing characters the coming edit replaces; it is kept for
                // the cursor logic in afterTextChanged.
                lastLength = count;
            }

            public void onTextChanged(CharSequence text, int start, int before, int count) {}
        });
    }
}
