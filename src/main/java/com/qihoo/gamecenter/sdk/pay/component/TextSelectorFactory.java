package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A {@link PaySelectorGrid.SelectorFactory} whose items are plain texts: dark on white, white on
 * orange while selected. There is no extra item.
 */
public abstract class TextSelectorFactory implements PaySelectorGrid.SelectorFactory {

    private final Context context;

    protected TextSelectorFactory(Context context) {
        this.context = context;
    }

    /** The text an item shows for its label; the label itself by default. */
    protected String getText(String label) {
        return label;
    }

    /** Told the item the user selected. */
    protected abstract void onSelected(String label, int index);

    @Override
    public Pair<View, String> getExtraItem() {
        return null;
    }

    @Override
    public View createSelectorView(View convertView, String label, int pos) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        // one line with room around it, so that a cell fits its label
        view.setSingleLine(true);
        view.setMinEms(5);
        view.setText(getText(label));
        view.setTextColor(0xFF333333);
        view.setBackgroundColor(0xFFFFFFFF);
        return view;
    }

    @Override
    public View createExtraView() {
        return null;
    }

    @Override
    public boolean onItemDeselected(View which, String label, int index) {
        which.setBackgroundColor(0xFFFFFFFF);
        ((TextView) which).setTextColor(0xFF333333);
        return true;
    }

    @Override
    public boolean onItemSelected(View which, String label, int index) {
        which.setBackgroundColor(0xFFFF8A00);
        ((TextView) which).setTextColor(0xFFFFFFFF);
        onSelected(label, index);
        return true;
    }
}
