/*
 * Adapter that shows a list of strings as single-line text rows. Each row is a TextView of fixed
 * height, padded, with long text ellipsized in the middle, built by createItemView and reused when
 * the list recycles it.
 */
package com.qihoo.gamecenter.sdk.support.list;

import android.content.Context;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;

import java.util.List;

public class StringListAdapter extends BaseAdapter {
    private List<String> items;
    private Context context;

    public StringListAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list is shown as zero rows.
        int count = 0;
        if (null != this.items)
            count = this.items.size();
        return count;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public String getItem(int position) {
        String item = null;
        if (null != this.items) {
            int count = this.items.size();
            // A null list or an out-of-range position returns null instead of throwing.
            if (count > 0 && position >= 0 && position < count)
                item = this.items.get(position);
        }
        return item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            // A recycled view is cast to TextView below, so every row view must come from
            // createItemView.
            convertView = this.createItemView();
        }
        TextView tv = (TextView) convertView;
        String item = this.getItem(position);
        tv.setText(item);
        return tv;
    }

    private View createItemView() {
        TextView tv = new TextView(this.context);
        // The height of 43 dp is converted to pixels for the current display.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                FileUtils.dip2px(context, 43F));
        tv.setLayoutParams(layoutParams);
        tv.setSingleLine(true);
        tv.setTextColor(0xFF333333);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FileUtils.scaleTextSize(context, 13.7F));
        tv.setPadding(FileUtils.dip2px(context, 15F), 0, FileUtils.dip2px(context, 15F), 0);
        // With a single line, the middle truncation keeps the start and end of long strings
        // visible.
        tv.setEllipsize(TruncateAt.MIDDLE);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        return tv;
    }
}
