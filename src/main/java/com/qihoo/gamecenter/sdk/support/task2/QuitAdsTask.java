/*
 * Fetches and parses the exit-screen advert settings for the host app. getUrl puts the package
 * name, the app key, an MD5 hex of the IMEI, the caller's qid and the screen orientation into the
 * path of a GET URL, while getParams and getPostUrl return null. parseContent turns the JSON reply
 * into a QuitAdsResult. Which fields it fills depends on window_type: news fills the picture, the
 * forum link and a NewsItem array; pic fills the picture, the forum link and picDirect; any other
 * type leaves them null.
 */
package com.qihoo.gamecenter.sdk.support.task2;

import android.content.Context;
import android.graphics.Color;

import com.qihoo.gamecenter.sdk.common.http.BaseTask;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.StringUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuitAdsTask extends BaseTask<QuitAdsTask.QuitAdsResult> {
	private static final String TAG = "GCGetQuitAdsTask";
	private static final String QUIT_ADS_URL = "http://ads.example/msdk/getexit";

	public class NewsItem {
		private String title; // 标题
		/**
		 * Stays 0 when the color string is missing or rejected by Color.parseColor.
		 */
		private int color; // 新闻标题呈现的颜色
		private String url; // 需要打开的url地址

		public String getUrl() {
			return url;
		}

		public String getTitle() {
			return title;
		}
		
		public int getColor() {
			return color;
		}
	}

	public class QuitAdsResult {
		// "default" / "news" / "pic"
		public static final String TYPE_DEFAULT = "default";
		public static final String TYPE_NEWS = "news";
		public static final String TYPE_PIC = "pic";
		private static final String DEFAULT_PIC_URL = "http://portal.example";

		private int errorCode;
		private String errorMessage;

		/**
		 * Stays "default" unless a successful reply carries a data object.
		 */
		private String windowType = TYPE_DEFAULT;

		private String windowPic;
		private String bbsUrl; // 论坛链接地址
		private NewsItem[] news; // 资讯内容
		private String picDirect;

		public String getPicDirect() {
			return picDirect;
		}

		public String getWindowPic() {
			return windowPic;
		}

		/**
		 * parseContent uses -1 when errno is missing, so a reply without errno counts as a
		 * failure.
		 */
		public boolean isSuccess() {
			return errorCode == 0;
		}
		
		public int getErrorCode() {
			return errorCode;
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		public NewsItem[] getNews() {
			return news;
		}

		public String getWindowType() {
			return windowType;
		}

		public String getBbsUrl() {
			return bbsUrl;
		}
	}

	public QuitAdsTask(Context context,
			BaseTask.ResponseCallback<QuitAdsResult> listener) {
		super(context, listener, false);
	}

	@Override
	protected Map<String, String> getParams(Context context, String... params) {
		return null;
	}

	@Override
	protected String getUrl(Context context, String... params) {
		// params must hold at least two entries: params[0] is the qid and params[1] is read as a
		// boolean. Only "true", in any case, selects landscape; anything else, including null,
		// gives portrait.
		String orientation = Boolean.parseBoolean(params[1]) ? "landscape" : "portrait";
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(QUIT_ADS_URL)
				.append("/package_name/")
				.append(context.getPackageName())
				.append("/app_key/")
				.append(FileUtils.getAppKey(context))
				.append("/imei/")
				.append(StringUtils.md5Hex(FileUtils.getImei(context)))
				.append("/qid/").append(params[0])
				.append("/screen_orientations/")
				.append(orientation);

		return urlBuilder.toString();
	}

	@Override
	protected String getPostUrl() {
		return null;
	}

	@Override
	protected QuitAdsResult parseContent(JSONObject jsonObject) {
		if (jsonObject != null) {
			QuitAdsResult quitAds = new QuitAdsResult();
			quitAds.errorCode = jsonObject.optInt("errno", -1);
			quitAds.errorMessage = jsonObject.optString("errmsg", "");

			if (quitAds.isSuccess()) {
				JSONObject data = jsonObject.optJSONObject("data");
				if (data != null) {
					quitAds.windowType = data.optString("window_type",
							QuitAdsResult.TYPE_DEFAULT);
					JSONObject windowContent = data
							.optJSONObject("window_content");
					if (windowContent != null) {
						if (quitAds.windowType.equals(QuitAdsResult.TYPE_NEWS)) {
							quitAds.windowPic = windowContent.optString(
									"window_pic", "");
							quitAds.bbsUrl = windowContent.optString("bbs_url",
									"");
							JSONArray newsJson = windowContent
									.optJSONArray("news");
							if (newsJson != null) {
								// Slots are filled in order. If getJSONObject throws for a
								// non-object entry, the outer catch ends the loop and every later
								// slot stays null, so readers of getNews must allow null elements.
								quitAds.news = new NewsItem[newsJson.length()];
								try {
									for (int j = 0; j < newsJson.length(); j++) {
										quitAds.news[j] = new NewsItem();
										JSONObject newsInfo = newsJson
												.getJSONObject(j);
										quitAds.news[j].title = newsInfo.optString("title");
										// This catch is nested so that a bad color string only
										// leaves color at 0 and the url of that entry is still
										// read.
										try {
											quitAds.news[j].color = Color.parseColor(newsInfo
													.optString("color"));
										} catch (Exception e) {
											SdkLog.logError(TAG, e.toString());
										}
										quitAds.news[j].url = newsInfo.optString("url");
									}
								} catch (Exception e) {
									SdkLog.logError(TAG, e.toString());
								}
							}
						} else if (quitAds.windowType
								.equals(QuitAdsResult.TYPE_PIC)) {
							quitAds.windowPic = windowContent.optString(
									"window_pic", "");
							quitAds.bbsUrl = windowContent.optString("bbs_url",
									"");
							// Falls back to DEFAULT_PIC_URL when pic_direct is absent.
							quitAds.picDirect = windowContent.optString(
									"pic_direct", QuitAdsResult.DEFAULT_PIC_URL);
						}
					}
				}
			}

			return quitAds;
		}
		// A null JSON object yields a null result rather than a failed QuitAdsResult.
		return null;
	}

}
