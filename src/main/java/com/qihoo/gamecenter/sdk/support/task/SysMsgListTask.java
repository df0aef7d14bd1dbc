/*
 * Requests one page of a user's system messages from a signed GET endpoint and parses it into a
 * SysMsgListResult. The result holds the messages, the unread count and ids, and whether more
 * pages follow. buildUrl takes the user id, an optional last message id that defaults to "0", and
 * a required direction. parseJson counts each message whose read flag is false as it adds it, so
 * the unread data matches the parsed list.
 */
package com.qihoo.gamecenter.sdk.support.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.message.SystemMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SysMsgListTask extends HttpAsyncTask<SysMsgListTask.SysMsgListResult> {
	
	private final static String TAG3 = "GetSysMsgListTask";
	private final static String URL = "http://msg.mgame.360.cn/msg/get_list.json?";
    /**
     * Static, so the counter is shared by every instance and keeps its value between tasks.
     */
    private static int callCount = 0;

	public SysMsgListTask(Context context, ResultListener2<SysMsgListResult> listener) {
		super(context, listener, false);
	}

    private SysMsgListResult buildMockResult() {
        SysMsgListResult res = new SysMsgListResult();
        res.errorCode = 0;
        res.errorMsg = "ok";
        res.hasMore = false;
        // Cycles through pages: callCount values 0, 1, 2 and 3 give hasMore true and step the
        // count up to 4. At 4 the next call gives false and resets the count to 0, so there are
        // four pages with more, then one without.
        if (callCount > 3) {
            res.hasMore = false;
            // reset
            callCount = 0;
        } else {
            res.hasMore = true;
            ++callCount;
        }

        for (int i = 0; i < 10; i++) {
            SystemMessage msg = new SystemMessage();
            msg.title = "title title " + callCount + i;
            msg.content = "test content haha " + callCount + i;
            // This is concatenation, not addition: callCount 2 and i 7 give the id "27".
            msg.messageId = "" + callCount + i;
            msg.time = "2014-10-11";
            msg.status = 3;
            msg.read = false;

            // i % 5 picks the kind: 0 is a notice with a link, 1 is a pay_coupon_share with share
            // parameters, 2 is got_coupon, and 3 and 4 are plain notices with an empty url.
            int index = i % 5;
            msg.type = "notice";
            msg.url = "";
            if (0 == index) {
                msg.url = "http://www.so.com";
            } else if (1 == index) {
                msg.type = "pay_coupon_share";
                msg.params = new HashMap<String, String>();
                msg.params.put("share_id", "1234567890abcdef");
                msg.params.put("slot", "3");
            } else if (2 == index) {
                msg.type = "got_coupon";
            }

            res.messages.add(msg);
            if (!msg.read) {
                ++res.unreadCount;
                res.unreadIds.add(msg.messageId);
            }
        }

        return res;
    }

	@Override
	protected SysMsgListResult parseJson(JSONObject content) {
		if (content != null) {
			SysMsgListResult res = new SysMsgListResult();
			res.errorCode = content.optInt("error_code", -1);
			res.errorMsg = content.optString("error");
			// Only a more value of exactly 1 means another page; a missing value gives false.
			res.hasMore = (content.optInt("more", 0) == 1);

			// If an entry fails to parse, later entries are skipped, but earlier ones and their
			// unread counts are kept.
			try {
                JSONArray msgs = content.optJSONArray("msgs");
                if (msgs != null) {
                    int size = msgs.length();
                    for (int i = 0; i < size; i++) {
                        SystemMessage msg = new SystemMessage();
                        msg.fromJson(msgs.getJSONObject(i));
                        res.messages.add(msg);
                        // unreadIds is a set, so a repeated unread id is counted twice in
                        // unreadCount but stored only once.
                        if (!msg.read) {
                            ++res.unreadCount;
                            res.unreadIds.add(msg.messageId);
                        }
                    }
                }
			} catch (Exception e) {
				SdkLog.logError(TAG3, e.toString());
			}

			return res;
		}

		return null;
	}

	// param[0]: userId, 必须
	// param[1]: lastId, 可无
	// param[2]: dir, 枚举量, 必须
	@Override
	protected String buildUrl(Context ctx, String... params) {
		final String userId = super.getParam(0, params);
		String lastId = super.getParam(1, params);
		final String dir = super.getParam(2, params);

		// User id and direction are required; if either is empty or missing, the URL is null.
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(dir)) {
			return null;
		}
		// An empty or missing last id is still sent, as "0", so the signed parameters always
		// include last_id.
		if (TextUtils.isEmpty(lastId)) {
			lastId = "0";
		}

		// Sorted keys reach signParams in the order app_key, dir, last_id, user_id.
		TreeMap<String, String> param = new TreeMap<String, String>();
		param.put("app_key", FileUtils.getAppKey(ctx));
		param.put("user_id", userId);
		param.put("last_id", lastId);
		param.put("dir", dir);

		String url = URL +  
					 FileUtils.signParams(param, FileUtils.getAppSecret(ctx));
		SdkLog.logDebug(TAG3, "req url = " + url);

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

	public static class SysMsgListResult {
		public static final int SUCCESS = 0;
		private static final int ERROR_4010201 = 4010201;
		private static final int ERROR_4010202 = 4010202;
		private static final int ERROR_4009911 = 4009911;
		private static final int ERROR_4009912 = 4009912;
		private static final int ERROR_4009913 = 4009913;
		private static final int ERROR_4009914 = 4009914;

		/**
		 * Starts at -1 so that isSuccess is false unless error_code 0 was read.
		 */
		private int errorCode = -1;
		private String errorMsg;
        private int unreadCount = 0;
        private boolean hasMore = false;

        private List<SystemMessage> messages = new ArrayList<SystemMessage>();
        private HashSet<String> unreadIds = new HashSet<String>();

        public SysMsgListResult() {
		}

        /**
         * Returns the id of the last message in list order, or null for an empty page.
         */
        public String getLastMsgId() {
            int size = messages.size();
            if (size > 0) {
                return messages.get(size - 1).messageId;
            }
            return null;
        }

		public List<SystemMessage> getMessages() {
			return messages;
		}

        public int getUnreadCount() {
            return unreadCount;
        }

        public Set<String> getUnreadIds() {
            return unreadIds;
        }

        public boolean hasMore() {
            return hasMore;
        }

        /**
         * True only for the six listed codes; 0 and the default -1 are not retryable.
         */
        public boolean isRetryableError() {
            if (errorCode == ERROR_4010201 ||
                errorCode == ERROR_4010202 ||
                errorCode == ERROR_4009911 ||
                errorCode == ERROR_4009912 ||
                errorCode == ERROR_4009914 ||
                errorCode == ERROR_4009913) {
                return true;
            }
            return false;
        }

		public boolean isSuccess() {
			return errorCode == SUCCESS;
		}

		public String getErrorMsg() {
			return errorMsg;
		}

        /**
         * Returns the id of the first message, or null when the list is empty.
         */
        public String getFirstMsgId() {
            return messages.size() > 0 ? messages.get(0).messageId : null;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }
}
