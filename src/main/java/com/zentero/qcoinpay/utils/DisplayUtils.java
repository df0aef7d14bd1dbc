package com.zentero.qcoinpay.utils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentero.framework.util.EncodeUtils;
import com.zentero.qcoinpay.common.DrawableUtils;
import com.zentero.qcoinpay.common.MessageStrings;
import com.zentero.qcoinpay.common.MessageStrings.StringKey;

import java.util.Map;
import java.util.TreeMap;

/**
 * 青币支付模块的界面、结果广播和请求签名工具
 */
public class DisplayUtils {

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dipToPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int dpToPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int toPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int generateViewId() {
		return View.generateViewId();
	}

	public static int generateId() {
		return generateViewId();
	}

	/**
	 * 橙色圆角按钮: 白字, 按下时深橙, 不可用时灰
	 */
	public static TextView createButton(Context context, String label, View.OnClickListener listener) {
		TextView button = new TextView(context);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(0xFFFFFFFF);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		button.setText(label);
		button.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(0xFFFB6A00, 0xFFCCCCCC, 0xFFE15F00,
				dip2px(context, 3)));
		button.setOnClickListener(listener);
		return button;
	}

	public static Configuration getConfiguration(Context context) {
		return context.getResources().getConfiguration();
	}

	public static int getStatusBarHeight(Activity activity) {
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}

	public static void hideKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus == null) {
			focus = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static void hideSoftInput(Activity activity) {
		hideKeyboard(activity);
	}

	/**
	 * 在 duration 毫秒内把 scrollView 滚动到 y
	 */
	public static void smoothScrollTo(Activity activity, ScrollView scrollView, int y, int duration) {
		if (scrollView == null) {
			return;
		}
		ObjectAnimator.ofInt(scrollView, "scrollY", y).setDuration(duration).start();
	}

	public static void smoothScrollViewTo(Activity activity, ScrollView scrollView, int y, int duration) {
		smoothScrollTo(activity, scrollView, y, duration);
	}

	/**
	 * 把流程结果广播给调用方, action 为 包名+caller, 只发给本应用
	 */
	public static void sendResult(Context context, Intent intent, String caller) {
		intent.setAction(context.getPackageName() + caller);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * 按参数名排序后拼成 k=v&k=v (空值跳过)
	 */
	private static String joinSorted(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (TextUtils.isEmpty(entry.getValue())) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}

	/**
	 * 用 seckey 对排序后的参数串做 AES 加密, 服务器据此核对明文参数
	 */
	public static String getSecureParams(Context context, Map<String, String> params, String key) throws Exception {
		AES128 aes = new AES128(key.substring(0, 16), key.substring(16), "AES/CBC/PKCS5Padding", 128);
		return EncodeUtils.encode(aes.encrypt(joinSorted(params)));
	}

	/**
	 * 签名: md5(排序后的参数串 + seckey)
	 */
	public static String getSign(Map<String, String> params, String key) {
		try {
			return Md5Utils.md5(joinSorted(params) + key);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 检查设置的支付密码
	 *
	 * @return 错误提示, 通过时为空串
	 */
	public static String checkPasswords(String pwd, String confirm, String loginName, String loginPwd) {
		if (pwd.length() < 6 || pwd.length() > 18) {
			return MessageStrings.get(StringKey.error_pwd_length);
		}
		if (!pwd.equals(confirm)) {
			return MessageStrings.get(StringKey.error_pwd_differ);
		}
		if (pwd.equals(loginPwd)) {
			return MessageStrings.get(StringKey.error_pwd_same_login);
		}
		if (pwd.equals(loginName)) {
			return MessageStrings.get(StringKey.error_pwd_same_name);
		}
		return "";
	}
}
