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
    public static TextView createBlackTextView(Context paramContext, ViewGroup.LayoutParams paramLayoutParams) {
        // The colour is a packed ARGB int.
        return createTextView(paramContext, paramLayoutParams, -16777216);
    }

    public static TextView createGrayTextView(Context paramContext, ViewGroup.LayoutParams paramLayoutParams) {
        return createTextView(paramContext, paramLayoutParams, -10066330);
    }

    private static TextView createTextView(Context paramContext, ViewGroup.LayoutParams paramLayoutParams, int paramInt) {
        TextView result = new TextView(paramContext);
        result.setLayoutParams(paramLayoutParams);
        result.setTextColor(paramInt);
        // 16 is Gravity.CENTER_VERTICAL.
        result.setGravity(16);
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP.
        result.setTextSize(1, FileUtils.scaleTextSize(paramContext, 15.0F));
        return result;
    }

    public static EditText createInputField(Context paramContext, String paramString, int paramInt) {
        EditText result = new EditText(paramContext);
        result.setLayoutParams(new ViewGroup.LayoutParams(paramInt, FileUtils.dip2px(paramContext, 40.0F)));
        result.setSingleLine(true);
        result.setTextColor(-16777216);
        result.setHint(paramString);
        result.setGravity(16);
        result.setTextSize(1, FileUtils.scaleTextSize(paramContext, 14.0F));
        result.setBackgroundColor(-1);
        return result;
    }

    public static View createHorizontalDivider(Context paramContext) {
        View result = new View(paramContext);
        result.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
        result.setBackgroundColor(-2236963);
        return result;
    }

    public static View createHorizontalDivider(Context paramContext, int paramInt) {
        View result = new View(paramContext);
        result.setLayoutParams(new LinearLayout.LayoutParams(-1, paramInt));
        result.setBackgroundColor(-2236963);
        return result;
    }

    public static View createHorizontalDivider(Context paramContext, int paramInt1, int paramInt2) {
        View result = new View(paramContext);
        result.setLayoutParams(new LinearLayout.LayoutParams(-1, paramInt1));
        result.setBackgroundColor(paramInt2);
        return result;
    }

    public static View createVerticalDivider(Context paramContext) {
        View result = new View(paramContext);
        result.setLayoutParams(new LinearLayout.LayoutParams(1, -1));
        result.setBackgroundColor(-2236963);
        return result;
    }

    public static View createVerticalDivider(Context paramContext, int paramInt) {
        View result = new View(paramContext);
        result.setLayoutParams(new LinearLayout.LayoutParams(paramInt, -1));
        result.setBackgroundColor(-2236963);
        return result;
    }

    public static View createVerticalDivider(Context paramContext, int paramInt1, int paramInt2) {
        View result = new View(paramContext);
        result.setLayoutParams(new LinearLayout.LayoutParams(paramInt1, -1));
        result.setBackgroundColor(paramInt2);
        return result;
    }

    /**
     * paramInt is the digit count. maxLength adds one space per group break, for example 16 digits
     * give 16 + 3 = 19 and 19 digits give 19 + 4 = 23.
     */
    public static void applyCardNumberFormat(final CustEditText paramCustEditText, final int paramInt) {
        // Only digits and spaces can be typed, and the watcher rebuilds the spacing.
        paramCustEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
        paramCustEditText.setImeOptions(268435456);// IME_FLAG_NO_EXTRACT_UI
        // digits plus one space between each group of four
        int groups = paramInt / 4;
        final int maxLength = paramInt + (paramInt % 4 == 0 ? groups - 1 : groups);
        paramCustEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        paramCustEditText.enableAddTextWatcher();
        paramCustEditText.confirmEnableAdd();
        paramCustEditText.addTextChangedListener(new TextWatcher() {
            private int lastLength = 0;

            // Drops all existing spaces and puts one before every fourth digit, for example "12
            // 345678" becomes "1234 5678".
            private String formatWithSpaces(CharSequence paramCharSequence) {
                StringBuilder result = new StringBuilder();
                int j = 0;
                for (int index = 0; index < paramCharSequence.length(); ++index) {
                    if (paramCharSequence.charAt(index) != ' ') {
                        if (j % 4 == 0 &&  j > 0)
                            result.append(' ');
                        result.append(paramCharSequence.charAt(index));
                        ++j;
                    }
                }
                return result.toString();
            }

            public void afterTextChanged(Editable paramEditable) {
                // Detached while the text is replaced below, so the replace does not call this
                // method again. It is re-added at the end after the same enable calls used before
                // the first registration.
                paramCustEditText.removeTextChangedListener(this);
                String str = formatWithSpaces(paramEditable);
                int m = paramEditable.length();
                int n = str.length();
                int selection = paramCustEditText.getSelectionStart();
                // shift the cursor by the spaces added or removed in front of it
                int offset = 1;
                // With the cursor at the end, it moves by the net length change. For example,
                // typing "5" after "1234" gives m = 5, n = 6 and offset 1.
                if (selection == m) {
                    offset = n - m;
                } else if ((selection < m) && (selection > 1)) {
                    // lastLength is the count of replaced characters, so a value above 0 means a
                    // deletion.
                    if (lastLength > 0) {
                        // Deleting one character steps the cursor back over a space if one now
                        // sits just before it.
                        if (lastLength == 1) {
                            offset = 0;
                            for (int k = 0; k < lastLength; ++k)
                                if (str.charAt(selection - 1 - k) == ' ')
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
                    offset = 0;
                }
                paramEditable.replace(0, paramEditable.length(), str);
                // The cursor is moved only if the target is within maxLength.
                if (maxLength >= (selection + offset))
                    paramCustEditText.setSelection(selection + offset);
                paramCustEditText.enableAddTextWatcher();
                paramCustEditText.confirmEnableAdd();
                paramCustEditText.addTextChangedListener(this);
            }

            public void beforeTextChanged(CharSequence paramCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3) {
                // count is the number of characters about to be replaced, which is 0 for a pure
                // insertion.
                lastLength = paramAnonymousInt2;
            }

            public void onTextChanged(CharSequence paramCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3) {}
        });
    }
}
