package com.qihoo.gamecenter.sdk.suspend.util.image;

import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

class PendingImage {

	/**
	 * The first view waiting for the url; views that ask for the same url while it is pending are
	 * kept in otherViews and get the same image.
	 */
	private ImageView view;

	private final List<ImageView> otherViews = new ArrayList<ImageView>();
	/*
	 * 是否模糊处理，默认不模糊
	 */
	private boolean blur;

	/**
	 * Set once a download has been submitted so loadPending does not start it twice.
	 */
	private boolean loading = false;

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public boolean isLoading() {
		return loading;
	}

	public boolean isBlur() {
		return blur;
	}

	public ImageView getView() {
		return view;
	}

	public void setBlur(boolean blur) {
		this.blur = blur;
	}

	public void setView(ImageView view) {
		this.view = view;
	}

	public void addOtherView(ImageView view) {
		otherViews.add(view);
	}

	public List<ImageView> getOtherViews() {
		return otherViews;
	}

}
