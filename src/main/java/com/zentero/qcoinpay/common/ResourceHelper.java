package com.zentero.qcoinpay.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.drawable.AssetDrawableLoader;
import com.zentero.qcoinpay.QcoinUtil;

/**
 * 从模块的打包资源(QcoinUtil.setResFullPath 指定)按索引取图片
 */
public class ResourceHelper {
	private Context context;

	public ResourceHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * @return 图片, 未指定资源包或取不到时为 null
	 */
	public Drawable getDrawable(int id) {
		String path = QcoinUtil.getResFullPath();
		if (path == null || id == 0) {
			return null;
		}
		return AssetDrawableLoader.loadDrawableFromAssets(context, path, id);
	}

	public void setViewBackground(View view, int id) {
		view.setBackgroundDrawable(getDrawable(id));
	}

	/**
	 * 按钮背景: 按下用 pressed, 不可用用 disabled, 其余用 normal
	 */
	public void setButtonBackground(View view, int normal, int pressed, int disabled) {
		StateListDrawable states = new StateListDrawable();
		Drawable pressedDrawable = getDrawable(pressed);
		Drawable disabledDrawable = getDrawable(disabled);
		Drawable normalDrawable = getDrawable(normal);
		if (pressedDrawable != null) {
			states.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
		}
		if (disabledDrawable != null) {
			states.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);
		}
		if (normalDrawable != null) {
			states.addState(new int[]{}, normalDrawable);
		}
		view.setBackgroundDrawable(states);
	}
}
