/*
 * Feeds pay records to a list, reusing one PayRecordListItemView per recycled row and tracking one
 * expanded row, both by position and by the view last opened. getView applies the expanded
 * position before updateUi refreshes the row. expandItem, expandView and setRecords change that
 * state, and setRecords with an empty or null list clears it.
 */
package com.qihoo.gamecenter.sdk.pay.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.pay.PayRecord;
import com.qihoo.gamecenter.sdk.pay.view.PayRecordListItemView;

import java.util.ArrayList;

public class PayRecordAdapter extends BaseAdapter {
	
	private static final String TAG = "PayRecordAdapter";

	private Context context;

	private ArrayList<PayRecord> records;
	
	private Intent intent;
	
	/**
	 * Position of the row to open on its next bind; -1 means none, and an out-of-range value never
	 * matches a bound row.
	 */
	private int expandedPosition = -1;
	
	/**
	 * Last view opened by getView or expandView; collapseView hides a row but does not clear this.
	 */
	private View expandedView = null;

	/**
	 * Passed to every row's updateUi; a new value shows only when rows are rebound, because
	 * setHighlightId does not call notifyDataSetChanged.
	 */
	private long highlightId = 0;
	
	public PayRecordAdapter(Context context, Intent intent) {
		super();
		this.context = context;
		this.records = new ArrayList<PayRecord>();
		this.intent = intent;
	}
	
	/**
	 * Returns null for any position outside 0..count-1, which covers every position of an empty or
	 * null list.
	 */
	@Override
	public PayRecord getItem(int position) {
		int size = getCount();
		if (size > 0 && position >= 0 && position < size) {
			return records.get(position);
		} else {
			return null;
		}
	}
	
	/**
	 * The position is stored even when out of range, but a record is flagged expanded only if it
	 * exists; the row changes on its next getView.
	 */
	public void expandItem(int position) {
		expandedPosition = position;
		if (position >= 0 && position < getCount())
			getItem(position).setExpanded(true);
	}

	@Override
	public int getCount() {
		return records != null ? records.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves, so they shift when records change; -1 marks an invalid
		// position.
		return position >= 0 && position < getCount() ? position : -1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final PayRecordHolder holder;
		View view = convertView;
		// A new row stores its holder as its tag, so a recycled convertView can be cast back
		// without creating another item view.
		if (null == view) {

			holder = new PayRecordHolder();

			final PayRecordListItemView itemView = new PayRecordListItemView(context, intent);

			view = itemView;
			holder.itemView = itemView;
			view.setTag(holder);
		} else {
			holder = (PayRecordHolder) view.getTag();
		}

		// Only the row at expandedPosition is opened here, and it replaces any earlier
		// expandedView.
		if (expandedPosition == position) {
			holder.itemView.showExpendview(getItem(position));
			expandedView = holder.itemView;
			SdkLog.logDebug(TAG, "mLastClickedView=", expandedView, " pos=", position);
		}
			
		// Runs after the expand step; it collapses the row when its record is not expanded.
		holder.itemView.updateUi(getItem(position), highlightId);

		return view;
	}

	public void setRecords(ArrayList<PayRecord> records) {
		// Expanded state is reset only for an empty or null list; a non-empty replacement keeps
		// the old expanded position.
		if (records == null || records.isEmpty()) {
			expandedPosition = -1;
			expandedView = null;
		}
		this.records = records;
		notifyDataSetChanged();
		SdkLog.logDebug(TAG, "setData: records size=", getCount());
	}
	
	public boolean isViewExpanded(View view) {
		return view instanceof PayRecordListItemView ? ((PayRecordListItemView) view).isExpended()
				: false;
	}
	
	public View getExpandedView() {
		return expandedView;
	}

	/**
	 * Opens the given row for the record at position and remembers it; a view of any other type is
	 * ignored.
	 */
	public void expandView(View pos, int position) {
		SdkLog.logDebug(TAG, "-----------> showExpendview, pos = ", position);
		if (pos instanceof PayRecordListItemView) {
			PayRecordListItemView itemView = (PayRecordListItemView) pos;
			itemView.showExpendview(getItem(position));
			expandedView = pos;
		}
	}
	
	public void collapseView(View pos) {
		if (pos instanceof PayRecordListItemView) {
			PayRecordListItemView itemView = (PayRecordListItemView) pos;
			itemView.hideExpendview();
		}
	}
	
	public void setHighlightId(long id) {
		highlightId = id;
	}

	static class PayRecordHolder {
		PayRecordListItemView itemView;
	}
}
