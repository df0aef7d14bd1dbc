package com.zentero.qcoinpay.common;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 用代码画的背景
 */
public class DrawableUtils {

	private static GradientDrawable rect(int fill, int stroke, int strokeWidth, int radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(fill);
		if (strokeWidth > 0) {
			drawable.setStroke(strokeWidth, stroke);
		}
		drawable.setCornerRadius(radius);
		return drawable;
	}

	/**
	 * 带边框的背景
	 *
	 * @param pressed 按下时的填充色, 0(透明)表示没有按下效果
	 */
	public static Drawable createBorderDrawable(int fill, int pressed, int stroke, int strokeWidth) {
		if (pressed == 0) {
			return rect(fill, stroke, strokeWidth, 0);
		}
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[]{android.R.attr.state_pressed}, rect(pressed, stroke, strokeWidth, 0));
		states.addState(new int[]{}, rect(fill, stroke, strokeWidth, 0));
		return states;
	}

	public static Drawable createBackground(int fill, int pressed, int stroke, int strokeWidth) {
		return createBorderDrawable(fill, pressed, stroke, strokeWidth);
	}

	/**
	 * 圆角按钮背景: 正常、不可用、按下三种颜色
	 */
	public static Drawable createRoundedDrawable(int normal, int disabled, int pressed, int radius) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[]{-android.R.attr.state_enabled}, rect(disabled, 0, 0, radius));
		states.addState(new int[]{android.R.attr.state_pressed}, rect(pressed, 0, 0, radius));
		states.addState(new int[]{}, rect(normal, 0, 0, radius));
		return states;
	}

	public static Drawable createButtonBackground(int normal, int disabled, int pressed, int radius) {
		return createRoundedDrawable(normal, disabled, pressed, radius);
	}

	public static Drawable createStateBackground(int normal, int disabled, int pressed, int radius) {
		return createRoundedDrawable(normal, disabled, pressed, radius);
	}

	/**
	 * 列表行背景: 填充色上画上、左右、下边线, 颜色为 0 的边不画
	 */
	public static Drawable createShapeDrawable(int fill, int top, int sides, int bottom, int width) {
		LayerDrawable layers = new LayerDrawable(new Drawable[]{
				rect(sides == 0 ? fill : sides, 0, 0, 0),
				rect(top == 0 ? fill : top, 0, 0, 0),
				rect(bottom == 0 ? fill : bottom, 0, 0, 0),
				rect(fill, 0, 0, 0)});
		int side = sides == 0 ? 0 : width;
		layers.setLayerInset(1, side, 0, side, 0);
		layers.setLayerInset(2, side, width, side, 0);
		layers.setLayerInset(3, side, top == 0 ? 0 : width, side, bottom == 0 ? 0 : width);
		return layers;
	}
}
