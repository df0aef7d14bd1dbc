/*
 * Fetches a user's latest system messages and related flags from a signed GET endpoint and parses
 * the JSON reply into a RecentSysMsgResult. buildUrl needs only the user id, which it signs
 * together with the app key. parseJson reads the error fields, the msgs array, the
 * customer_service flag under new_cnts, and string settings from pkg_conf, app_conf and user_conf.
 * Any exception while reading these sections is logged, and the partly filled result is still
 * returned.
 */
package com.qihoo.gamecenter.sdk.support.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.message.SystemMessage;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecentSysMsgTask extends HttpAsyncTask<RecentSysMsgTask.RecentSysMsgResult> {

	private final static String TAG2 = "GetRecentSysMsgTask";
	private final static String URL = "http://msg.mgame.360.cn/msg/get_latest.json?";

	public RecentSysMsgTask(Context context, ResultListener2<RecentSysMsgResult> listener) {
		super(context, listener, false);
	}

	@Override
	protected RecentSysMsgResult parseJson(JSONObject content) {
		SdkLog.logDebug(TAG2, "get http res entry!, content: ", content);

		// A null reply yields null instead of a result, so a missing reply can be told apart from
		// a server error code.
		if (content != null) {
			RecentSysMsgResult res = new RecentSysMsgResult();
			res.errorCode = content.optInt("error_code", -1);
			res.errorMsg = content.optString("error");

			// An exception here, such as an entry that is not an object, ends parsing early, but
			// the messages and fields already read stay in the returned result.
			try {
			    //最新的系统消息列表
                JSONArray msgs = content.optJSONArray("msgs");
    			if (msgs != null) {
    				int size = msgs.length();
                    for (int i = 0; i < size; i++) {
    					SystemMessage msg = new SystemMessage();
                        msg.fromJson(msgs.getJSONObject(i));
                        res.messages.add(msg);
    				}
                }

                JSONObject newCnts = content.optJSONObject("new_cnts");
                // Without new_cnts the flag keeps its default of false; with it, only a
                // customer_service value of exactly 1 sets it to true.
                if (newCnts != null) {
                    if (newCnts.optInt("customer_service") == 1) {
                        res.hasCustomerService = true;
                    } else {
                        res.hasCustomerService = false;
                    }
                }

                // When a config section is missing, its strings stay null rather than empty, so
                // the getters can return null.
                JSONObject pkgConf = content.optJSONObject("pkg_conf");
                if (pkgConf != null) {
                    res.guideVersion = pkgConf.optString("guide_ver", "");
                    // A JSON null comes back from optString as the text "null", which is mapped to
                    // an empty string here and for the strings below.
                    if ("null".equals(res.guideVersion))
                        res.guideVersion = "";
                }

                JSONObject appConf = content.optJSONObject("app_conf");
                if (appConf != null) {
                    res.welfare = appConf.optString("welfare", "");
                    if ("null".equals(res.welfare))
                        res.welfare = "";
                    res.gift = appConf.optString("gift", "");
                    if ("null".equals(res.gift))
                        res.gift = "";
                }

                JSONObject userConf = content.optJSONObject("user_conf");
                if (userConf != null) {
                    res.wallet = userConf.optString("wallet", "");
                    if ("null".equals(res.wallet))
                        res.wallet = "";
                }
			} catch (Exception e) {
				SdkLog.logError(TAG2, e.toString());
			}

			return res;
		}

		return null;
	}

	@Override
	protected String buildUrl(Context ctx, String... params) {
		final String userId = super.getParam(0, params);
		// The user id is required; if it is empty or missing, the URL is null.
		if (TextUtils.isEmpty(userId)) {
			return null;
		}

		// Sorted keys reach signParams as app_key, then user_id.
		TreeMap<String, String> param = new TreeMap<String, String>();
		param.put("app_key", FileUtils.getAppKey(ctx));
		param.put("user_id", userId);

		String url = URL +
					 FileUtils.signParams(param, FileUtils.getAppSecret(ctx));
		SdkLog.logDebug(TAG2, "req url = " + url);

		return url;
	}

	@Override
	protected String getPostBody() {
		return null;
	}

	@Override
	protected Map<String, String> getPostParams(Context ctx,String... params) {
		return null;
	}

	public static class RecentSysMsgResult {

		public static final int SUCCESS = 0;

		/**
		 * Starts at -1 so that a result is not successful unless error_code 0 was read.
		 */
		private int errorCode = -1;
		private String errorMsg;
		/**
		 * Never null; it stays empty when the reply has no msgs array.
		 */
		private ArrayList<SystemMessage> messages = new ArrayList<SystemMessage>();
		private boolean hasCustomerService = false;
		private String guideVersion;
        private String welfare;
        private String gift;

        private String wallet;

		public RecentSysMsgResult() {
		}

        public String getGuideVersion() {
            return guideVersion;
        }

		public String getWallet() {
            return wallet;
        }

        public boolean hasCustomerService() {
            return hasCustomerService;
        }

		public boolean isSuccess() {
			return errorCode == SUCCESS;
		}

		public int getErrorCode() {
			return errorCode;
		}

		public String getErrorMsg() {
			return errorMsg;
		}


        public String getGift() {
            return gift;
        }

        /**
         * Returns the internal list itself, so any changes the caller makes show in this result.
         */
        public ArrayList<SystemMessage> getMessages() {
            return messages;
        }

        public String getWelfare() {
            return welfare;
        }
    }
}
