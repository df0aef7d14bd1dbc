/*
 * Base list adapter that also makes subclasses handle a page index change and scrolling of an
 * AbsListView.
 */
package com.qihoo.gamecenter.sdk.support.component.data;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

public abstract class ScrollAwareAdapter extends BaseAdapter {

	public abstract void onPageChanged(int pageIndex);

	public abstract void onListScroll(AbsListView view);

}
