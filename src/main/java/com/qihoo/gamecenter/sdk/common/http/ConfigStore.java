/*
 * Declares the HTTP calls the SDK makes, each returning the response as text: GETs with an
 * optional encoding key and cookies given as an array or a string, form POSTs, a login fetch that
 * can turn a redirect into JSON, an image fetch, and a file upload.
 */
package com.qihoo.gamecenter.sdk.common.http;

import java.util.HashMap;

public interface ConfigStore {
	
	String fetch(String url);
	
	String fetchLogin(String url, int mode, boolean trustAllCer);

	String fetch(String url, String encoding);

	String fetchHeadShot(String url, String headShot);
	
	String fetchBitmap(String url, boolean trustAllCer);

	String fetchWithCookies(String url, String[] cookier);

	String fetchWithCookies(String url, String encoding, String[] cookies);

	String post(HashMap<String, String> params, String url);

	String post(HashMap<String, String> params, String url, String encoding);

	String postWithCookies(HashMap<String, String> params, String url,
			String[] cookies);

	String postWithCookies(HashMap<String, String> params, String url,
			String encoding, String[] cookies);

	String post(HashMap<String, String> params, String url, String encoding,
			String cookie);

	String fetchWithCookieString(String url, String encoding,
                                 String cookieString);

    String uploadFile(String url, String filePath, String fileName);
	
}
