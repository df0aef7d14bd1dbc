package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;

/**
 * 账号下拉列表的一行：账号名，和可删除样式下的删除按钮。选中的账号高亮显示。
 */
public class DropDownItemView extends LinearLayout {

    /** 行里带删除按钮 */
    public static final String STYLE_DELETABLE = "deletable";
    /** 只有账号名 */
    public static final String STYLE_PLAIN = "plain";

    /**
     * 行的点击与删除。
     */
    public interface OnItemActionListener {
        void onItemClick(String item, int position);

        void onItemDelete(String item, int position);
    }

    private final TextView nameView;
    private final TextView deleteView;
    private final View divider;

    public DropDownItemView(Context context, String viewStyle) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = FileUtils.dip2px(context, 10);
        row.setPadding(pad, pad, pad, pad);

        nameView = new TextView(context);
        nameView.setTextSize(15);
        nameView.setSingleLine(true);
        row.addView(nameView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        deleteView = new TextView(context);
        deleteView.setText("×");
        deleteView.setTextSize(18);
        deleteView.setTextColor(Color.parseColor("#999999"));
        deleteView.setPadding(pad, 0, 0, 0);
        deleteView.setVisibility(STYLE_DELETABLE.equals(viewStyle) ? View.VISIBLE : View.GONE);
        row.addView(deleteView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#DDDDDD"));
        addView(divider, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * 绑定一行的数据；列表复用行视图，所以每次都重设全部内容。最后一行不画分隔线。
     */
    public void updateUi(final String item, String selectedItem, final OnItemActionListener listener,
            final int position, int count) {
        nameView.setText(item);
        boolean selected = item != null && item.equals(selectedItem);
        nameView.setTextColor(selected ? Color.parseColor("#2A9A2A") : Color.parseColor("#333333"));
        setBackgroundColor(selected ? Color.parseColor("#EEF7EE") : Color.WHITE);
        divider.setVisibility(position == count - 1 ? View.GONE : View.VISIBLE);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item, position);
                }
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemDelete(item, position);
                }
            }
        });
    }
}
