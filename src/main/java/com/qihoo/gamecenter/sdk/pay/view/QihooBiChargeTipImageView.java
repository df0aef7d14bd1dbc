/*
 * Sets the image view's height from its measured width, ignoring the height the parent offers.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.widget.ImageView;

/** 充值提示图片，高度按宽度的 78/481 比例测量
 */
class QihooBiChargeTipImageView extends ImageView {

	public QihooBiChargeTipImageView(Context context) {
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// Integer math truncates: a width of 1080 gives 84240/481, so the exact height is 175 px.
		int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize*78/481, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
	}

}
