package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that takes a text watcher only when the caller has opened it for one: first
 * enableAddTextWatcher, then confirmEnableAdd, then addTextChangedListener. Each opening admits one
 * watcher; other adds are ignored, so a formatting watcher that removes and re-adds itself while
 * it rewrites the text is never registered twice.
 */
public class CustEditText extends EditText {

    private boolean addRequested;
    private boolean addConfirmed;

    public CustEditText(Context context) {
        super(context);
    }

    public CustEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableAddTextWatcher() {
        addRequested = true;
    }

    public void confirmEnableAdd() {
        addConfirmed = addRequested;
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        if (!addConfirmed) {
            return;
        }
        addRequested = false;
        addConfirmed = false;
        super.addTextChangedListener(watcher);
    }
}
