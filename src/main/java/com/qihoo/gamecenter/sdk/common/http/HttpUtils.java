/*
 * Static helpers for the HTTP layer: reading a whole response stream into bytes or UTF-8 text,
 * opening a body stream that is unzipped when the server gzips it, and collecting Set-Cookie
 * headers. It also percent-encodes non-ASCII characters of a URL, tests for https, compresses a
 * bitmap to JPEG bytes and tests objects for emptiness.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.zip.GZIPInputStream;

import qihoohttp.okhttp3.Response;

/**
 * HTTP实现工具类
 */
public class HttpUtils {

	private static String TAG = "HttpHelper";

	/**
	 * 读取InputStream中的所有数据，以byte数组返回
	 * 
	 * @param is
	 *            需要读取数据的InputStream
	 * @return 读取的byte数组
	 * @throws IOException
	 */
	public static byte[] readBytes(InputStream is) throws IOException {
		// Reads in 4096-byte chunks until read returns -1; the stream is not closed here, so the
		// caller owns closing it.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int bytesRead;
		while (-1 != (bytesRead = is.read(buffer))) {
			os.write(buffer, 0, bytesRead);
		}
		return os.toByteArray();
	}

	/**
	 * 读取HTTP请求返回的String
	 * 
	 * @param is
	 *            读取String的InputStream
	 * @return 读取的String
	 * @throws IOException
	 */
	public static String readString(InputStream is) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = is.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
		// The bytes are decoded as UTF-8 whatever charset the response declares.
		return output.toString("UTF-8");
	}

	/**
	 * 编码url中的非ASCII字符（如中文）
	 * 
	 * @param url
	 *            需要编码的URL
	 * @return 编码完成的URL
	 * @throws UnsupportedEncodingException
	 */
	public static String encodeUrl(String url) throws UnsupportedEncodingException {
		String fileUrl = null;
		SdkLog.logDebug(TAG, "encodeUrl = ", url);
		// An empty or null URL returns null.
		if (TextUtils.isEmpty(url)) {
			return fileUrl;
		}

		// Spaces become %20 before the per-character pass.
		String currentULR = url.replaceAll(" ", "%20");

		final StringBuilder result = new StringBuilder();
		for (int index = 0; index < currentULR.length(); index++) {
			char charAt = currentULR.charAt(index);
			// A character that encodes to one byte in the platform charset is kept as is, so '?',
			// '&' and '=' stay unescaped. Others are URL-encoded as UTF-8: "a中" becomes
			// "a%E4%B8%AD".
			byte[] bytes = ("" + charAt).getBytes();
			if (bytes != null && bytes.length > 0) {
				if (bytes.length == 1) {
					result.append(charAt);
					continue;
				}
				String urlEncode = URLEncoder.encode(new String(bytes), "UTF-8");
				result.append(urlEncode);
			} else {
				throw new UnsupportedEncodingException();
			}
		}
		fileUrl = result.toString();
		return fileUrl;
	}

	/**
	 * 获取HTTP请求返回的InputStream，支持GZIP
	 * 
	 * @param response
	 *            HTTP请求返回的response
	 * @return 获取的InputStream，如果失败，则为null
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static InputStream getResponseStream(final Response response)
			throws IllegalStateException, IOException {
		InputStream inputStream = null;
		if (response != null) {
			// A null response gives a null stream.
			inputStream = response.body().byteStream();
			String contentEncoding = response.header("Content-Encoding");
			SdkLog.logDebug(TAG, "Content Encoding = ", contentEncoding);
			// The body is wrapped in GZIPInputStream when Content-Encoding contains "gzip".
			if (!TextUtils.isEmpty(contentEncoding)) {
				if (contentEncoding.contains("gzip")) {
					inputStream = new GZIPInputStream(inputStream);
				}
			}
		}
		return inputStream;
	}

	/**
	 * 判断是否https协议
	 * 
	 * @param url
	 *            要判断的url
	 * 
	 * @return true表示这是https协议，false表示不是
	 */
	public static boolean isHttps(String url) {
		// The test ignores case and only checks the prefix; a null URL throws.
		url = url.toLowerCase();
		if (url.startsWith("https")) {
			return true;
		}
		return false;
	}

	/**
	 * 把Bitmap转byte[]
	 * 
	 * @param bm
	 *            要转换的Bitmap对象
	 * 
	 * @return 成功转换后的byte[]
	 */
	public static byte[] bitmapToBytes(final Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 60.
		bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
		return baos.toByteArray();
	}

	/**
	 * 从HTTP请求的Reponse中获取Cookies
	 * 
	 * @param response
	 *            获取Cookies的Response
	 * 
	 * @return Reponse中获取Cookies
	 */
	public static String[] getSetCookies(final Response response) {
		List<String> cookies = response.headers("set-cookie");
		int size = cookies.size();
		// The array has one slot per header, and empty headers leave null slots: two headers with
		// an empty second give [c1, null].
		String[] result = new String[size];

		for (int i = 0; i < size; i++) {
			String cookie = cookies.get(i);
			if (!TextUtils.isEmpty(cookie)) {

				result[i] = cookie;
				SdkLog.logDebug(TAG, "getHttpCookie, cookie index = ", i);
			}
		}
		return result;
	}

	/**
	 * 判断对象是否为空
	 * 
	 * @param object
	 *            要判断的对象
	 * 
	 * @return true表示为空，false表示不为空
	 */
	public static boolean isEmpty(final Object object) {
		if (object == null) {
			return true;
		}

		// A non-null object that is not a String is never empty; a String is empty when it is "".
		if (object instanceof String) {
			if (TextUtils.isEmpty((String) object)) {
				return true;
			}
		}
		return false;
	}
}
