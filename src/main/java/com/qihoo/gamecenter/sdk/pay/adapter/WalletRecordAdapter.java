/*
 * Lists coupon records with one QiHooWalletRecordListItemView per recycled row. Each bind passes
 * the row its record and a flag fixed at construction. isEnabled returns that same flag for every
 * position, so rows are either all clickable or none are.
 */
package com.qihoo.gamecenter.sdk.pay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.pay.CouponInfo;
import com.qihoo.gamecenter.sdk.pay.view.QiHooWalletRecordListItemView;

import java.util.ArrayList;

public class WalletRecordAdapter extends BaseAdapter {
	
	private static final String TAG = "QiHooWalletRecordAdapter";

	private Context context;

	private ArrayList<CouponInfo> records;// 红包List
	
	/**
	 * Set once from useInPaying and never changed afterwards.
	 */
	private boolean selectable = false;// 是否可以点击

	public WalletRecordAdapter(Context context, boolean useInPaying) {
		super();
		this.context = context;
		this.records = new ArrayList<CouponInfo>();
		this.selectable = useInPaying;
	}
	
	@Override
	public CouponInfo getItem(int position) {
		int size = getCount();
		if (size > 0 && position >= 0 && position < size) {
			return records.get(position);
		} else {
			return null;
		}
	}
	
	/**
	 * Swaps the list without notifyDataSetChanged, unlike setData, so the shown rows stay stale
	 * until the caller notifies.
	 */
	public void replaceRecords(ArrayList<CouponInfo> records) {
		this.records = records;
	}

	@Override
	public int getCount() {
		return records != null ? records.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions; -1 marks a position outside the list.
		return position >= 0 && position < getCount() ? position : -1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final WalletRecordHolder holder;
		View view = convertView;
		// A new row keeps its holder in the tag so a recycled convertView can be reused directly.
		if (null == view) {

			holder = new WalletRecordHolder();

			final QiHooWalletRecordListItemView itemView = new QiHooWalletRecordListItemView(context);

			view = itemView;
			holder.itemView = itemView;
			view.setTag(holder);
		} else {
			holder = (WalletRecordHolder) view.getTag();
		}
			
		holder.itemView.updateUi(getItem(position), selectable);

		return view;
	}

	@Override 
	public boolean isEnabled(int position) { 
		// The same answer holds for every position.
		if(selectable){
			return true;
		}else {
			return false;
		}
	} 
	
	public void setData(ArrayList<CouponInfo> records) {
		this.records = records;
		notifyDataSetChanged();
		SdkLog.logDebug(TAG, "setData: records size=", getCount());
	}

	static class WalletRecordHolder {
		QiHooWalletRecordListItemView itemView;
	}
	/**
	 * Returns the held list itself, the same object last given to setData or replaceRecords.
	 */
	public ArrayList<CouponInfo> getRecords() {
		return records;
	}
}
