/*
 * Shows a list of strings, one per row, each with a check icon at the right edge. The row whose
 * position equals the chosen index gets one themed background on its icon, and every other row
 * gets another. Rows are built in code once and then recycled through a holder kept in the view's
 * tag. Calling setSelectedIndex redraws the visible rows.
 */
package com.zentero.qcoinpay.h.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource.ResourceLoader;
import com.zentero.qcoinpay.utils.DisplayUtils;

public class OptionAdapter extends BaseAdapter
{
  private Activity activity;
  private String[] items;
  private ResourceLoader themeHelper;
  /**
   * Starts at 0, so the first row shows as chosen until setSelectedIndex is called. An index
   * outside 0..count-1 leaves every row unchosen.
   */
  private int selectedIndex;

  public OptionAdapter(Activity activity, String[] items)
  {
    this.activity = activity;
    this.items = items;
    this.themeHelper = ResourceLoader.getInstance(activity);
  }

  public void setSelectedIndex(int index)
  {
    this.selectedIndex = index;
    notifyDataSetChanged();
  }

  @Override
  public int getCount()
  {
    // A null array gives an empty list, so getView is never asked for a row.
    return this.items == null ? 0 : this.items.length;
  }

  @Override
  public Object getItem(int position)
  {
    return this.items[position];
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder;
    // A null convertView means there is no recycled row to reuse, so the row is built here and its
    // holder is stored as the tag for later reuse.
    if (null == convertView)
    {
      RelativeLayout row = new RelativeLayout(this.activity);
      row.setPadding(DisplayUtils.dipToPx(this.activity, 10.0F), DisplayUtils.dipToPx(this.activity, 10.0F), DisplayUtils.dipToPx(this.activity, 10.0F), DisplayUtils.dipToPx(this.activity, 10.0F));
      int iconSize = DisplayUtils.dipToPx(this.activity, 18.5F);
      TextView label = new TextView(this.activity);
      label.setTextColor(-13421773);
      label.setSingleLine();
      label.setTextSize(14.0F);
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
      // The right margin equals the icon size, so long single-line text stops before the icon
      // instead of running under it. Rule 15 centres the text vertically.
      layoutParams.rightMargin = iconSize;
      layoutParams.addRule(15, -1);
      row.addView(label, layoutParams);
      ImageView checkIcon = new ImageView(this.activity);
      checkIcon.setScaleType(ImageView.ScaleType.FIT_XY);
      layoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
      layoutParams.addRule(11, -1);
      layoutParams.addRule(15, -1);
      row.addView(checkIcon, layoutParams);
      holder = new ViewHolder();
      holder.label = label;
      holder.checkIcon = checkIcon;
      convertView = row;
      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder)convertView.getTag();
    }

    // A recycled row keeps the background from its last position, so both branches must set it on
    // every call.
    if (position == this.selectedIndex)
      this.themeHelper.setBackgroundResource((View)holder.checkIcon, 1073741969);
    else
      this.themeHelper.setBackgroundResource((View)holder.checkIcon, 1073741968);

    holder.label.setText(this.items[position]);
    return convertView;
  }

  private class ViewHolder
  {
    public ImageView checkIcon;
    public TextView label;
  }
}
