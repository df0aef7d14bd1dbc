/*
 * Fetches the floating-ball configuration from the API host and turns it into a FloatInfoResponse
 * that holds the red-dot and show flags, the icon URL and a filtered list of FloatGate entries.
 * requestFloatInfoAsync runs fetchFloatInfoJson and then parseResponse on a new thread, and posts
 * the result through a Handler created on the calling thread, so the callback runs on that thread.
 * fetchFloatInfoJson builds a signed GET URL from app, device and session values and returns
 * whatever the HTTP wrapper gives back. A gate is kept only when its type passes isValidFloatType;
 * getIconResId and getActionId then map that type to fixed ids.
 */
package com.qihoo.gamecenter.sdk.suspend.floatconfig;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.OkHttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;
import com.qihoo.gamecenter.sdk.login.realname.SdkUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取悬浮球小图标信息、小图标入口信息
 *
 */
public class FloatInfoRequest {

	/**
	 * 获取悬浮球小图标的结果回调
	 */
	public interface FloatInfoCallback {
		/**
		 * Receives null when the fetch or the parse failed; otherwise it gets the parsed response,
		 * whose errno may still be non-zero.
		 */
		public void onFloatInfo(FloatInfoResponse response);
	}

	private static final String TAG = "FloatInfoRequest";
	/**
	 * 悬浮球数据
	 */
	public static class FloatInfoResponse {
		/**
		 * 请求返回的错误码，0表示成功
		 */
		public int errno = -1;
		/**
		 * 是否显示红点
		 */
		public int redTip = 1;
		/**
		 * 是否显示小球
		 */
		public int showFloat = 1;
		/**
		 * 小图标图片的URL地址
		 */
		public String iconUrl = null;
		/**
		 * 小图标入口列表
		 */
		public List<FloatGate> gates = new ArrayList<FloatGate>();

		/**
		 * 解析服务器端返回的JSON数据
		 *
		 * @param result
		 * @return
		 */
		public static FloatInfoResponse parseResponse(String result) {
			// Null or empty input gives null, which the async path passes straight on to the
			// callback.
			if (TextUtils.isEmpty(result)) {
				return null;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				FloatInfoResponse response = new FloatInfoResponse();
				// A missing errno counts as -1, so the data is read only after an explicit 0; any
				// other value returns a response with the field defaults and no gates.
				response.errno = jsonObject.optInt("errno", -1);
				if (response.errno == 0) {
					// getJSONObject and getJSONArray throw when a key is missing or has the wrong
					// type, which ends in the catch below and gives null for the whole response; a
					// successful reply therefore has to carry data, data.icon and data.gate.
					JSONObject juData = jsonObject.getJSONObject("data");
					if (juData != null) {
						// 是否显示红点
						response.redTip = juData.optInt("redtip", -1);
						// 小球图标的地址
						JSONObject juIcon = juData.getJSONObject("icon");
						if (juIcon != null) {
							// Once data is read, missing fields fall back to -1 and "", replacing
							// the field defaults of 1, 1 and null.
							response.showFloat = juIcon.optInt("show_float", -1);
							response.iconUrl = juIcon.optString("icon_url", "");
						}
					}
					JSONArray jaGate = juData.getJSONArray("gate");
					if (jaGate != null) {
						int length = jaGate.length();
						// Example: gates of types float_live, other_x and FLOAT_WALLET keep the
						// first and the third, in array order, because isValidFloatType ignores
						// case; a null element or an unparsable gate is skipped rather than
						// failing the loop.
						for (int i = 0; i < length; i++) {
							JSONObject juGate = jaGate.getJSONObject(i);
							if (juGate == null) {
								continue;
							}
							FloatGate gate = FloatGate.parseGate(juGate);
							if ((gate == null)
								|| !isValidFloatType(gate.type)) {
								continue;
							}
							response.gates.add(gate);
						}
					}
				}
				return response;
			} catch (Throwable e) {
				SdkLog.logError(TAG, "parse error ",
						e.getLocalizedMessage());
				return null;
			}
		}
	}

	/**
	 * 小图标的入口信息
	 */
	public static class FloatGate {
		/**
		 * 小图标的入口类型
		 */
		public String type;
		/**
		 * 入口图标的URL地址
		 */
		public String iconUrl;
		/**
		 * 小图标的跳转地址
		 */
		public String target;
		/**
		 * 小图标的入口名称
		 */
		public String typeCn;

		/**
		 * 解析最底部的icon信息
		 *
		 * @param jsonObject
		 * @return
		 */
		public static FloatGate parseGate(JSONObject jsonObject) {
			if (jsonObject == null) {
				return null;
			}
			try {
				FloatGate gate = new FloatGate();
				gate.typeCn = jsonObject.optString("type_cn", "");
				// Missing keys become "", so a parsed gate's type is non-null, and an empty type
				// later fails isValidFloatType.
				gate.type = jsonObject.optString("type", "");
				gate.iconUrl = jsonObject.optString("icon_url", "");
				gate.target = jsonObject.optString("target", "");
				SdkLog.logDebug(TAG, "mTypeCN=" + gate.typeCn + ", mKey="
						+ gate.type + ", mIconUrl=" + gate.iconUrl
						+ ", mTarget=" + gate.target);
				return gate;
			} catch (Throwable e) {
				SdkLog.logError(TAG, "parse error ",
						e.getLocalizedMessage());
				return null;
			}
		}
		
		/**
		 * 入口类型对应的图标Id
		 *
		 * @return
		 */
		public int getIconResId() {
			// The default id is also used for float_personal and for any type not listed here;
			// matching ignores case.
			int iconId = 0x00000821;
			if (!TextUtils.isEmpty(type)) {
				if (type.compareToIgnoreCase("float_speedup") == 0) {
					iconId = 0x00000814; // 加速
				} else if (type.compareToIgnoreCase("float_personal") == 0) {
					// 个人中心：使用默认图标
				} else if(type.compareToIgnoreCase("float_live") == 0) {
					iconId = 0x00000815; // 直播
				} else if(type.compareToIgnoreCase("float_activity") == 0) {
					iconId = 0x00000801; // 活动
				}
			}
			return iconId;
		}

		/**
		 * 是否有入口类型
		 *
		 * @return
		 */
		public boolean hasType() {
			return !TextUtils.isEmpty(type);
		}

		/**
		 * 悬浮球小图标入口action
		 *
		 * @return
		 */
		public int getActionId() {
			// The default id is also used for float_activity, float_board and any type not listed
			// here.
			int actionId = 0x0400016e;
			if (!TextUtils.isEmpty(type)) {
				if (type.compareToIgnoreCase("float_speedup") == 0) {
					actionId = 0x04000177; // 加速
				} else if (type.compareToIgnoreCase("float_personal") == 0) {
					actionId = 0x04000172; // 个人中心
				} else if(type.compareToIgnoreCase("float_live") == 0) {
					actionId = 0x04000173;  // 直播
				} else if(type.compareToIgnoreCase("float_activity") == 0) {
					// 活动：使用默认值
				} else if(type.compareToIgnoreCase("float_wallet") == 0) {
					actionId = 0x04000178; // 钱包
				} else if(type.compareToIgnoreCase("float_board") == 0) {
					// 公告：使用默认值
				}
			}
			return actionId;
		}
	}

	/**
	 * 根据type判断是否为可用的悬浮球入口
	 * @param type
	 * @return
	 */
	public static boolean isValidFloatType(String type){
		// A null or empty type is rejected; the six accepted names are matched ignoring case, the
		// same six that getActionId branches on.
		if (TextUtils.isEmpty(type)){
			return false;
		}
		return (type.compareToIgnoreCase("float_speedup") == 0)
				|| (type.compareToIgnoreCase("float_personal") == 0)
				|| (type.compareToIgnoreCase("float_live") == 0)
				|| (type.compareToIgnoreCase("float_activity") == 0)
				|| (type.compareToIgnoreCase("float_wallet") == 0)
				|| (type.compareToIgnoreCase("float_board") == 0);
	}

	/**
	 * 异步获取小图标数据
	 *
	 * @param context
	 * @param callback
	 * @return
	 */
	public static boolean requestFloatInfoAsync(final Context context, final FloatInfoCallback callback) {
		// Returns false only for a null context; true means the worker thread was started, not
		// that the request succeeded.
		if (context == null) {
			return false;
		}

		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one, and the callback later runs on that thread.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Network and parsing both run on the worker thread; a failure in either reaches
				// the callback as a null response.
				String result = fetchFloatInfoJson(context);
				final FloatInfoResponse response = FloatInfoResponse.parseResponse(result);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// With a null callback the request still runs and the result is dropped.
						if (callback != null) {
							callback.onFloatInfo(response);
						}
					}
				});
			}
		}).start();
		return true ;
	}

	/**
	 * 从服务器获取悬浮球小图标数据
	 *
	 * @param context
	 * @return
	 */
	public static String fetchFloatInfoJson(Context context) {
		if (context == null) {
			return null;
		}

		String requestUrl = SdkUrls.API_HOST + "/popup/floatconf?";

		// gets holds app and device values and paramsGet holds the session token and SDK version;
		// both lists and the key go into the signed URL.
		List<CryptoUtils.RequestParam> gets = new ArrayList<CryptoUtils.RequestParam>();
		// appid
		String appid = FileUtils.getAppId(context);
		// nonce
		String nonce = CryptoUtils.generateNonce();
		gets.add(new CryptoUtils.RequestParam("appid", appid));
		gets.add(new CryptoUtils.RequestParam("nonce", nonce));
		// m2
		String m2 = FileUtils.getM2(context);
		gets.add(new CryptoUtils.RequestParam("m2", m2));
		// os
		String os = Build.VERSION.SDK_INT + "";
		gets.add(new CryptoUtils.RequestParam("os", os));
		// brand
		String brand = Build.BRAND;
		gets.add(new CryptoUtils.RequestParam("brand", brand));
		// model
		String model = Build.MODEL;
		gets.add(new CryptoUtils.RequestParam("model", model));

		List<CryptoUtils.RequestParam> paramsGet = new ArrayList<CryptoUtils.RequestParam>();
		// access_token
		String accessToken = LoginSession.getAccessToken();
		paramsGet.add(new CryptoUtils.RequestParam("access_token", accessToken));
		// sdkver
		String sdkver = CryptoUtils.getSdkVersion();
		paramsGet.add(new CryptoUtils.RequestParam("sdkver", sdkver));

		String secret = CryptoUtils.getDesKey();

		// get signed url
		String url = CryptoUtils.buildSignedUrl(requestUrl, gets, paramsGet, paramsGet, secret);

		SdkLog.logDebug(TAG, "getFloatInfosFromServer url = ",url);
		SdkLog.logDebug(TAG, "appid=", appid);
		SdkLog.logDebug(TAG, "nonce=", nonce);
		SdkLog.logDebug(TAG, "m2=", m2);
		SdkLog.logDebug(TAG, "os=" + os + ", brand=" + brand + ", model=" + model);

		// The request decrypts the reply with the secret.
		String ret = OkHttpServerAgentWrap.request(context, url, secret);
		// A null reply is returned as it is, and parseResponse then turns it into a null response.
		if (ret != null) {
			SdkLog.logDebug(TAG, "getFloatInfosFromServer ret = ",ret);
		}

		return ret;
	}
}
