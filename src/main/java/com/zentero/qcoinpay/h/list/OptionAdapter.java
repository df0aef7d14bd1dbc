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

/**
 * Backs a single-choice list: one row per string, with a check icon whose background marks the row
 * at selectedIndex.
 */
public class OptionAdapter extends BaseAdapter
{
  private Activity activity;
  private String[] items;
  private ResourceLoader themeHelper;
  private int selectedIndex;

  public OptionAdapter(Activity paramActivity, String[] paramArrayOfString)
  {
    this.activity = paramActivity;
    this.items = paramArrayOfString;
    this.themeHelper = ResourceLoader.getInstance(paramActivity);
  }

  /**
   * Any int is accepted; a value outside 0..getCount()-1 leaves every row unchecked. The refresh
   * makes visible rows redraw their icons.
   */
  public void setSelectedIndex(int paramInt)
  {
    this.selectedIndex = paramInt;
    notifyDataSetChanged();
  }

  @Override
  public int getCount()
  {
    // A null array is treated as an empty list, but getItem and getView still index items
    // directly, so they must not be called then.
    return this.items == null ? 0 : this.items.length;
  }

  @Override
  public Object getItem(int paramInt)
  {
    return this.items[paramInt];
  }

  @Override
  public long getItemId(int paramInt)
  {
    return paramInt;
  }

  @Override
  public View getView(int paramInt, View convertView, ViewGroup paramViewGroup)
  {
    ViewHolder localViewHolder;
    // Rows are built once and recycled through the ViewHolder tag; the per-position state is
    // applied after this branch so a reused row never keeps an old check or label.
    if (null == convertView)
    {
      RelativeLayout localRelativeLayout = new RelativeLayout(this.activity);
      localRelativeLayout.setPadding(DisplayUtils.dipToPx(this.activity, 10.0F), DisplayUtils.dipToPx(this.activity, 10.0F), DisplayUtils.dipToPx(this.activity, 10.0F), DisplayUtils.dipToPx(this.activity, 10.0F));
      // One size serves as both the square icon's width and height and the label's right margin,
      // so the text stops before the icon.
      int i = DisplayUtils.dipToPx(this.activity, 18.5F);
      TextView localTextView = new TextView(this.activity);
      localTextView.setTextColor(-13421773);
      localTextView.setSingleLine();
      localTextView.setTextSize(14.0F);
      RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
      localLayoutParams.rightMargin = i;
      localLayoutParams.addRule(15, -1);
      localRelativeLayout.addView(localTextView, localLayoutParams);
      ImageView localImageView = new ImageView(this.activity);
      localImageView.setScaleType(ImageView.ScaleType.FIT_XY);
      localLayoutParams = new RelativeLayout.LayoutParams(i, i);
      localLayoutParams.addRule(11, -1);
      localLayoutParams.addRule(15, -1);
      localRelativeLayout.addView(localImageView, localLayoutParams);
      localViewHolder = new ViewHolder();
      localViewHolder.label = localTextView;
      localViewHolder.checkIcon = localImageView;
      convertView = localRelativeLayout;
      convertView.setTag(localViewHolder);
    }
    else
    {
      localViewHolder = (ViewHolder)convertView.getTag();
    }

    // Both branches set a background, so a recycled row always loses the previous row's checked
    // state.
    if (paramInt == this.selectedIndex)
      this.themeHelper.setBackgroundResource((View)localViewHolder.checkIcon, 1073741969);
    else
      this.themeHelper.setBackgroundResource((View)localViewHolder.checkIcon, 1073741968);

    localViewHolder.label.setText(this.items[paramInt]);
    return convertView;
  }

  private class ViewHolder
  {
    public ImageView checkIcon;
    public TextView label;
  }
}
