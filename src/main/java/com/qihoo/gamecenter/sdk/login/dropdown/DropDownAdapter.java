/*
 * Backs the account drop-down list. It keeps the account names in order along with the selected
 * one, and for each position it fills a reused DropDownItemView with the name, the selection, the
 * click listener, the position and the total count. Changes made through setItems, setSelectedItem
 * or removeItem call notifyDataSetChanged so that the list redraws.
 */
package com.qihoo.gamecenter.sdk.login.dropdown;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.login.plugin.login.view.DropDownItemView;

import java.util.ArrayList;

/**
 * 下拉账号列表的Adapter
 * 用于账号列表的展示
 */
public class DropDownAdapter extends BaseAdapter {

    private String viewStyle;
    private Context context;
    private ArrayList<String> items;
    private DropDownItemView.OnItemActionListener listener;
    private String selectedItem;

    /**
     * 构造函数
     *
     * @param context   上下文环境
     * @param viewStyle 下拉列表项的样式
     * @param listener  下拉列表的Item触发点击的点击事件
     */
    public DropDownAdapter(Context context, String viewStyle, DropDownItemView.OnItemActionListener listener) {
        this.context = context;
        this.items = new ArrayList<String>();
        this.viewStyle = viewStyle;
        this.listener = listener;
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedItem(String selectedItem) {
        this.selectedItem = selectedItem;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;
        // A new view stores its holder as its tag, and a recycled view is expected to carry that
        // tag; this holds as long as every view handed back to this adapter was made here.
        if (null == convertView) {
            holder = new ViewHolder();
            DropDownItemView itemView = new DropDownItemView(context, viewStyle);
            holder.itemView = itemView;
            itemView.setTag(holder);
            convertView = itemView;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DropDownItemView itemView = holder.itemView;
        itemView.updateUi(items.get(position), selectedItem, listener, position, items.size());
        return convertView;
    }

    public void removeItem(String item) {
        // Removing the selected account moves the selection to the first remaining one. If the
        // list becomes empty, the removed name stays selected.
        if (items.remove(item)) {
            if (selectedItem != null && selectedItem.equals(item)) {
                if (items.size() > 0) {
                    selectedItem = items.get(0);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 设置账号集合
     *
     * @param accounts        下拉列表的的账号集合
     * @param selectedAccount 当前选中的账号
     */
    public void setItems(String[] accounts, String selectedAccount) {
        // A null or empty array is ignored, leaving the old items and selection in place, so this
        // cannot be used to clear the list.
        if (accounts == null || accounts.length == 0) {
            return;
        }
        items.clear();
        selectedItem = selectedAccount;

        for (String info : accounts) {
            items.add(info);
        }
        notifyDataSetChanged();
    }

    // 列表项视图缓存
    static class ViewHolder {
        DropDownItemView itemView;
    }
}
