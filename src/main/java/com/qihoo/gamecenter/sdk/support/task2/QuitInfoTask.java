/*
 * Fetches the list of items shown when the player exits, using an AsyncTask, and hands the parsed
 * result to a ResponseCallback. doInBackground picks a sandbox or production base URL and signs it
 * through CryptoUtils, with appid and nonce as company parameters and the access token as
 * encrypted parameters under a key from generateDesKey. It sends the request through
 * OkHttpServerAgentWrap with that same key and parses the JSON into a QuitInfoResult holding
 * QuitInfoItem entries. onPostExecute forwards the result, or -1 with an empty message when
 * nothing was parsed. The constructor's context and listener are kept for the task's lifetime.
 */
package com.qihoo.gamecenter.sdk.support.task2;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.http.BaseTask;
import com.qihoo.gamecenter.sdk.common.http.OkHttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.DeviceIdProvider;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils.RequestParam;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuitInfoTask extends
		AsyncTask<String, QuitInfoTask.QuitInfoResult, QuitInfoTask.QuitInfoResult> {

	private static final String TAG = "GCGetQuitInfoTask";

	private Context context;
	private BaseTask.ResponseCallback<QuitInfoResult> listener;

	public QuitInfoResult getResult() {
		return null;
	}

	/**
	 * compareTo orders items by weight, ascending: weights 3 and 5 give -2, so the lower weight
	 * sorts first. Because Comparable is raw, comparing with anything other than a QuitInfoItem
	 * throws ClassCastException.
	 */
	public class QuitInfoItem implements Comparable {

		private String id;
		private String type;
		private String url;
		private String pic;
		private String[] notices;
		private int weight;
		private boolean flagged;
		private String btnTxt;
		private String btnUrl;
		private String roomId;

		@Override
		public int compareTo(Object another) {
			return this.weight - ((QuitInfoItem) another).getWeight();
		}

		public String getUrl() {
			return url;
		}

		public int getWeight() {
			return weight;
		}

		public boolean isFlagged() {
			return flagged;
		}

		public String getBtnTxt() {
			return btnTxt;
		}

		public String getBtnUrl() {
			return btnUrl;
		}

		public String getType() {
			return type;
		}

		public String[] getNotices() {
			return notices;
		}

		public String getPic() {
			return pic;
		}

		public void setBtnUrl(String btnUrl) {
			this.btnUrl = btnUrl;
		}

		public void setRoomId(String roomId) {
			this.roomId = roomId;
		}

		public void setBtnTxt(String btnTxt) {
			this.btnTxt = btnTxt;
		}

		public String getRoomId() {
			return roomId;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setFlagged(boolean flagged) {
			this.flagged = flagged;
		}
	}

	public class QuitInfoResult {
		public static final String TYPE_DEFAULT = "default";
		public static final String TYPE_NOTICE = "notice";
		public static final String TYPE_ACTIVITY = "activity";
		public static final String TYPE_SHARE = "share";
		public static final String TYPE_BBS = "bbs";
		public static final String TYPE_WUKONG = "wukong";

		private int errorCode;
		private String errorMessage;
		private long time;

		private String customerService;
		private List<QuitInfoItem> items;
		/**
		 * Set when any accepted item has a weight above 0 and never cleared, so a single weighted
		 * item is enough.
		 */
		private boolean priority;

		public List<QuitInfoItem> getItems() {
			return items;
		}

		public boolean isPriority() {
			return priority;
		}

		public boolean isSuccess() {
			return errorCode == 0;
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		public int getErrorCode() {
			return errorCode;
		}

		public String getCustomerService() {
			return customerService;
		}

	}

	public QuitInfoTask(Context context,
			BaseTask.ResponseCallback<QuitInfoResult> listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected QuitInfoResult doInBackground(String... params) {
		SdkLog.logDebug(TAG, "doget entry!");

		// The QhSdkToggle sandbox flag selects the test host; both hosts share the same path.
		String baseUrl = QhSdkToggle.getInstance().isSandBox() ? "http://test.api.example/9" : "http://api.example/9";
		String url = baseUrl + "/popup/onexit?";
		String appId = DeviceIdProvider.getAppId(this.context);
		String nonce = CryptoUtils.generateNonce();
		List<RequestParam> companyParams = new ArrayList<RequestParam>();
		companyParams.add(new RequestParam("appid", appId));
		companyParams.add(new RequestParam("nonce", nonce));

		String accessToken = LoginSession.getAccessToken();
		List<RequestParam> encryptParams = new ArrayList<RequestParam>();
		encryptParams.add(new RequestParam("access_token", accessToken));
		String desKey = CryptoUtils.generateDesKey();
		// The same desKey is passed to request below, so both calls must use the key generated
		// here.
		url = CryptoUtils.buildSignedUrl(url, companyParams, encryptParams,
				encryptParams, desKey);

		SdkLog.logDebug(TAG, "appid=", appId);
		SdkLog.logDebug(TAG, "nonce=", nonce);
		SdkLog.logDebug(TAG, "url=", url);
		String result = OkHttpServerAgentWrap.request(context, url, desKey);
		SdkLog.logDebug(TAG, "result=" + result);
		if (result != null) {
			
			SdkLog.logDebug(TAG, "result=", result);
			try {
				
				// An empty reply skips parsing and falls through to return null, the same as a
				// null reply.
				if (!TextUtils.isEmpty(result)) {

					QuitInfoResult quitInfoResult = new QuitInfoResult();
					List<QuitInfoItem> infos = new ArrayList<QuitInfoItem>();
					quitInfoResult.items = infos;
					JSONObject jo = new JSONObject(result);
					// optInt has no fallback here, so a missing errno gives 0 and the reply counts
					// as a success.
					quitInfoResult.errorCode = jo.optInt("errno");
					quitInfoResult.errorMessage = jo.optString("errmsg");
					quitInfoResult.time = jo.optLong("time");

					JSONObject data = jo.optJSONObject("data");
					// A reply with errno and errmsg but no data object returns null, so the
					// listener gets -1 and an empty message instead of the server's error.
					if (data == null) {
						return null;
					}

					quitInfoResult.customerService = data.optString("kefu");

					JSONArray onexitList = data.optJSONArray("onexitList");
					// A missing onexitList gives length 0 and an empty, non-null items list.
					int lenth = onexitList == null ? 0 : onexitList.length();
					for (int i = 0; i < lenth; i++) {
						QuitInfoItem quitInfo = new QuitInfoItem();
						JSONObject jsonObj = onexitList.optJSONObject(i);
						if (jsonObj == null) {
							SdkLog.logDebug(TAG, "i = " + i
									+ " json object is null.");
							continue;
						}
						quitInfo.type = jsonObj.optString("type");
						quitInfo.id = jsonObj.optString("id");
						// Entries lacking type or id are dropped; for example {"type":"notice"}
						// with no id never reaches infos.
						if (TextUtils.isEmpty(quitInfo.type)
								|| TextUtils.isEmpty(quitInfo.id)) {
							SdkLog.logDebug(TAG,
									"TYPE or   is invalied in [" + TAG + "], "
											+ " [quitInfo.type] = "
											+ quitInfo.type + "  [quitInfo.id]="
											+ quitInfo.id);
							continue;
						}
						quitInfo.url = jsonObj.optString("url");
						quitInfo.pic = jsonObj.optString("pic");
						quitInfo.weight = jsonObj.optInt("weight");
						quitInfo.btnTxt = jsonObj.optString("btn_txt");
						quitInfo.btnUrl = jsonObj.optString("btn_url");
						if (quitInfo.weight > 0) {
							quitInfoResult.priority = true;
						}
						JSONArray noticeList = jsonObj.optJSONArray("notice");
						int lenth2 = noticeList == null ? 0 : noticeList.length();
						// The array is sized from the notice list for every type, but it is filled
						// only when type is exactly "notice" (case-sensitive), so for other types
						// every slot stays null. A JSONException from getString here abandons the
						// whole parse and returns null.
						quitInfo.notices = new String[lenth2];
						if (quitInfo.type.equals("notice")) {
							for (int j = 0; j < lenth2; j++) {
								SdkLog.logDebug(TAG, "noticeList.getString(j)="
										+ noticeList.getString(j));
								quitInfo.notices[j] = noticeList.getString(j);
							}
						}
						// Unlike the notice check above, this wukong match ignores case.
						if (QuitInfoResult.TYPE_WUKONG
								.equalsIgnoreCase(quitInfo.type)) {
							quitInfo.roomId = jsonObj.optString("room_id");
						}

						infos.add(quitInfo);
					}
					return quitInfoResult;
				}
			} catch (JSONException e) {
				SdkLog.logError(TAG, e.toString());
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(QuitInfoResult result) {
		SdkLog.logDebug(TAG, "onPostExecute_result=" + result);
		// AsyncTask runs onPostExecute on the UI thread; listener must be non-null, or either
		// branch throws.
		if (result != null)
			this.listener.onResponse(result.errorCode, result.errorMessage,
					result);
		else
			this.listener.onResponse(-1, "", null);
	}

}
