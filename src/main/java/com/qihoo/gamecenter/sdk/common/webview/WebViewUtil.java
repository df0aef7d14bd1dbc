/*
 * Helpers for the shared WebView cookie store and for WebView lifecycle. syncCookies writes
 * cookies only for hosts under 360.com or 360.cn, or under a domain in a JSON array stored in
 * preferences as qtWhiteList. setCookies appends expires, path and domain attributes to each
 * cookie before writing it, then flushes through CookieSyncManager. The other methods read, clear,
 * load and destroy independently.
 */
package com.qihoo.gamecenter.sdk.common.webview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Locale;

public class WebViewUtil {
	private static final String TAG = "WebViewUtil";

	/**
	 * Matches a host equal to the domain or to any subdomain of it, after trimming the domain,
	 * lower-casing it and dropping a leading dot. For example, ".360.cn" becomes "360.cn", so
	 * "i.360.cn" matches but "a360.cn" does not, because the suffix has to start with a dot. The
	 * host must already be lower case.
	 */
	private static boolean hostMatches(String host, String domain) {
		if (TextUtils.isEmpty(host) || TextUtils.isEmpty(domain)) {
			return false;
		}
		String d = domain.trim().toLowerCase(Locale.US);
		if (d.startsWith(".")) {
			d = d.substring(1);
		}
		if (d.length() == 0) {
			return false;
		}
		return host.equals(d) || host.endsWith("." + d);
	}

	/**
	 * Cookie setting tools
	 * @param context The context
	 * @param url
	 * @param cookies cookie that needs to be set
	 */
	private static void setCookies(Context context, String url, String[] cookies, String expires, String path, String domain) {
		SdkLog.logDebug(TAG, "cookie defined  begin.  url=" + url);
		// createInstance has to run before getInstance is used for the sync at the end.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		for (String str : cookies) {
			if (!TextUtils.isEmpty(str)) {
				str = str.trim();
				if (!TextUtils.isEmpty(expires)) {
					// Attributes already present in the cookie string are kept as they are; e.g.
					// "a=1" with expires "X" becomes "a=1; expires=X".
					if (!str.contains("expires=")) {
						if (!str.endsWith(";")) {
							str = str + "; ";
						}
						str = str + "expires=" + expires.trim();
					}
				}
				if (!TextUtils.isEmpty(path)) {
					if (!str.contains("path=")) {
						if (!str.endsWith(";")) {
							str = str + "; ";
						}
						str = str + "path=" + path.trim();
					}
				}
				if (!TextUtils.isEmpty(domain)) {
					if (!str.contains("domain=")) {
						if (!str.endsWith("; ")) {
							str = str + "; ";
						}
						str = str + "domain=" + domain.trim();
					}
				}
				SdkLog.logDebug(TAG, "set cookie");
				cookieManager.setCookie(url, str);
			}
		}
		CookieSyncManager.getInstance().sync();
		SdkLog.logDebug(TAG, "cookie defined  end");
	}

	public static boolean syncCookies(Context context, String url, String[] cookies, String expires, String path, String domain) {
		// Empty URLs and null or empty cookie arrays are rejected before any parsing.
		if (TextUtils.isEmpty(url) || cookies == null || cookies.length < 1) {
			SdkLog.logDebug(TAG, "The url or cookie is undefined. url=" + url);
			return false;
		}
		
		String host = Uri.parse(url).getHost();
		// A URL without a host becomes an empty string, which hostMatches rejects.
		host = host == null ? "" : host.toLowerCase(Locale.US);
		if(!hostMatches(host, "360.com") && !hostMatches(host, "360.cn")){
			try {
				String urls = PreferenceUtils.getString2(context, "qtWhiteList");
				SdkLog.logDebug(TAG, "云控Cookie域名列表 urls = " + urls);
				// A stored value of the literal text "null" is treated as having no list.
				if (!TextUtils.isEmpty(urls) && !"null".equals(urls)) {
					JSONArray urlList = new JSONArray(urls);
					for (int i = 0; i < urlList.length(); i++) {
						// Cookies are written for the first list entry that matches, then the loop
						// stops.
						if (hostMatches(host, urlList.getString(i))) {
							setCookies(context, url, cookies, expires, path, domain);
							return true;
						}
					}
				}
			} catch (JSONException e) {
				// A malformed list means the URL is refused and false is returned.
				e.printStackTrace();
			}
			return false;
		}else{
			setCookies(context, url ,cookies, expires, path, domain);
			return true;
		}
	}

	public static boolean hasCookie(String url) {
		if (TextUtils.isEmpty(url)) {
			SdkLog.logDebug(TAG, "The url is undefined");
			return false;
		}

		String result = getCookie(url);
		SdkLog.logDebug(TAG, "The Synced Cookie present: ", String.valueOf(!TextUtils.isEmpty(result)));
		return !TextUtils.isEmpty(result);
	}

	public static String getCookie(String url) {
		return CookieManager.getInstance().getCookie(url);
	}

	/**
	 * Clear all cookies
	 * @param context
	 */
	public static void clearAllCookies(Context context) {
		SdkLog.logDebug(TAG, "clear all cookies");
		try {
			CookieSyncManager.createInstance(context);
			CookieManager.getInstance().removeAllCookie();
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
			SdkLog.logError(TAG,e.toString());
		}
	}

	public static void destroyWebView(WebView webView) {
		SdkLog.logDebug(TAG, "destroy webView");
		if (null == webView) {
			return;
		}
		try {
			// The WebView is detached from its parent before it is cleared and destroyed.
			ViewGroup p = (ViewGroup) webView.getParent();
			if (null != p) {
				p.removeView(webView);
			}
			webView.removeAllViews();
			webView.clearHistory();
			webView.destroy();
		} catch (Exception e) {

		}
	}

	public static void loadUrl (WebView webView, String url) {
		SdkLog.logDebug(TAG, "webView=", (null == webView? "null" : webView.toString()));
		SdkLog.logDebug(TAG, "loadUrl=", url);
		if (null == webView || TextUtils.isEmpty(url)) {
			return;
		}

		try {
			webView.loadUrl("javascript:searchBoxJavaBridge_=\"\";void(0)");
			webView.loadUrl(url);
		} catch (Exception e) {

		}
	}
}
