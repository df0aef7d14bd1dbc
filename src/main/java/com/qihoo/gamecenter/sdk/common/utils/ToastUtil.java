/*
 * Shows a custom-styled toast: a TextView with a background drawable loaded from a bundled asset,
 * with padding and text size scaled from dp values, placed by gravity. Every public overload
 * funnels into showToast. showToast drops the request when the context is null, the message is
 * empty, the context resolves to no Activity, or that Activity is finishing. The convenience
 * methods fix a short duration and top or bottom placement.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.drawable.AssetDrawableLoader;

public class ToastUtil {
	private static final String TAG = "ToastUtil";

	/**
	 * Private constructor: the class is used only through its static methods.
	 */
	private ToastUtil() {

	}

	public static void showToast(Context context, String msg, int duration,
			int gravity) {
		SdkLog.logDebug(TAG, "Going to toast: ", msg);
		if (context == null || TextUtils.isEmpty(msg)) {
			return;
		}
		try {
			// The toast is built only when the context resolves to a live Activity; a finishing
			// Activity gets nothing.
			Activity activity = FileUtils.getActivity(context);
			if (activity == null || activity.isFinishing()) {
				return;
			}
			final Toast toast = new Toast(context);
			int topMargin = 0;
			int padding = FileUtils.dip2px(context, 10);
			TextView text = new TextView(context);
			text.setGravity(Gravity.CENTER_HORIZONTAL);
			text.setTextColor(0xff109cdc);
			Drawable drawable = null;
			// Both branches load the same asset and differ only in the numeric argument, chosen by
			// comparing SDK_NEW_VERSION_CODE with 792.
			if (SDKVersion.SDK_NEW_VERSION_CODE < 792) {
				drawable = AssetDrawableLoader.loadDrawableForVersion(context,
						"360sdk_res/res_806.dat", -1073741810);
			} else {
				drawable = AssetDrawableLoader.loadDrawableForVersion(context,
						"360sdk_res/res_806.dat",
						-1073741498);
			}
			text.setBackgroundDrawable(drawable);
			// Padding in dp: 30 left and right, 5 top, 8 bottom, each converted to pixels.
			text.setPadding(padding * 3, FileUtils.dip2px(context, 5), padding * 3,
					FileUtils.dip2px(context, 8));
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					FileUtils.scaleTextSize(context,13.3f));
			toast.setView(text);
			text.setText(msg);
			// The vertical offset is 80dp for TOP and a fifth of the screen height for BOTTOM,
			// e.g. 1920 px gives 384 px. Any other gravity, including combined flags such as
			// TOP|CENTER_HORIZONTAL, gets 0.
			switch (gravity) {
			case Gravity.TOP:
				topMargin = FileUtils.dip2px(context, 80);
				break;
			case Gravity.BOTTOM:
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				topMargin = dm.heightPixels / 5;
				break;
			default:
				break;
			}
			toast.setGravity(gravity, 0, topMargin);
			toast.setDuration(duration);
			toast.show();
		} catch (Throwable t) {
			t.printStackTrace();
			SdkLog.logDebug(TAG, "Going111: ", t.getMessage());
		}
	}

	public static void showToastBottom(Context context, String msg,
			int duration) {
		showToast(context, msg, duration, Gravity.BOTTOM);
	}

	public static void showToastTop(Context context, String msg, int duration) {
		showToast(context, msg, duration, Gravity.TOP);
	}
	
	public static void showToastTopDefault(Context context, String msg) {
		showToastTop(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showToastDefault(Context context, String msg) {
		showToastBottom(context, msg, Toast.LENGTH_SHORT);
	}
	
	/**
	 * position is passed straight through as the gravity, so only plain TOP or BOTTOM values
	 * receive an offset.
	 */
	public static void showToastAt(Context context, String msg, int position) {
		showToast(context, msg, Toast.LENGTH_SHORT, position);
	}
}
