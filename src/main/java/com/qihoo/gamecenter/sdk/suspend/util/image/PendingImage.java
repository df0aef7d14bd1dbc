package com.qihoo.gamecenter.sdk.suspend.util.image;

import android.widget.ImageView;

class PendingImage {

	/**
	 * One waiting view per url; a second display call for the same url while pending is ignored.
	 */
	private ImageView view;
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

}
