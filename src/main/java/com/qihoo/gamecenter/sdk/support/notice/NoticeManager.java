/*
 * Fetches a game notice from the server and shows it as a panel view over the app's window, then
 * removes it once the app leaves the foreground. requestNotice runs a NoticeTask, and its callback
 * passes the title and content to showNotice. showNotice adds the single shared NoticeView through
 * the WindowManager and posts a delayed message. NoticeHandler turns that message into
 * scheduleCheck, which reposts itself every second while the app is on top and otherwise calls
 * hideNotice. The singleton holds one context, handler, view and layout for all of these calls.
 */
package com.qihoo.gamecenter.sdk.support.notice;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.request.DeprecatedResultCallback;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.notice.task.NoticeTask;
import com.qihoo.gamecenter.sdk.support.notice.view.NoticeView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 游戏公告
 *
 */
public class NoticeManager {
	
	private static final String TAG = "NoticeManager";

	/**
	 * Drives the once-a-second foreground poll; showNotice posts the first one and scheduleCheck
	 * posts each later one.
	 */
	private static final int MSG_CHECK_VISIBILITY = 100; //轮询消息
	private static final int CHECK_DELAY_MS = 1000; //轮询间隔时间
	
	private static NoticeManager instance;

	private Context context;
	
	private Handler handler;

	private WindowManager windowManager;

	private WindowManager.LayoutParams layoutParams;

	private NoticeView noticeView;
	

	/**
	 * Static and holding only a weak reference, so a pending delayed message does not keep the
	 * manager alive; if it has been collected, the message is dropped and polling stops.
	 */
	private static class NoticeHandler extends Handler {
		private WeakReference<NoticeManager> manager;

		public NoticeHandler(NoticeManager handler) {
			manager = new WeakReference<NoticeManager>(handler);
		}

		@Override
		public void handleMessage(Message msg) {
			NoticeManager handler = manager.get();

			if (handler == null) {
				return;
			}

			switch (msg.what) {
			case MSG_CHECK_VISIBILITY:
				handler.scheduleCheck();
				break;
			}
		}
	}

	private NoticeManager(Context context) {
		this.context = context;
		handler = new NoticeHandler(this);

		initView();
	}
	
	/**
	 * One poll step. While the app is on top it reposts the check for 1000 ms later. Otherwise it
	 * hides the notice, and because no new message is posted, the loop ends there.
	 */
	private void scheduleCheck() {
		Context ctx = context;
		boolean isOnTop = FileUtils.isAppOnTop(ctx);

		if (isOnTop) {
			handler.sendEmptyMessageDelayed(MSG_CHECK_VISIBILITY, CHECK_DELAY_MS);
		} else {
			hideNotice();
		}
	}

	/**
	 * 初始化
	 */
	private void initView() {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		layoutParams = new WindowManager.LayoutParams();
		// A panel over the game's window, as the activity popup uses (apps may not add system
		// alert windows from Android 8 on).
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.format = PixelFormat.TRANSPARENT;

		noticeView = new NoticeView(context);
		noticeView.setNoticeGravity(Gravity.LEFT | Gravity.TOP);
		noticeView.setNoticeClosedListener(new NoticeView.OnNoticeClosedListener() {
			@Override
			public void onNoticeClosed() {
				hideNotice();
			}});
	}

	/**
	 * 隐藏公告
	 */
	private void hideNotice() {
		// The getParent check limits removeView to a view that is attached, so hiding twice or
		// before any show does nothing here.
		if (noticeView != null && noticeView.getParent() != null) {
			windowManager.removeView(noticeView);
		}

		// Clears any pending poll so that a hidden notice leaves no loop running.
		if (handler.hasMessages(MSG_CHECK_VISIBILITY)) {
			handler.removeMessages(MSG_CHECK_VISIBILITY);
		}
	}

	/**
	 * 显示公告
	 */
	private void showNotice(String title, String content) {
		Context ctx = context;

		// Nothing is shown when the title or content is empty, or when the app is in the
		// background.
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content))
			return;

		if (!FileUtils.isAppOnTop(ctx))
			return;

		// Hiding first detaches any earlier notice and its pending poll, so addView never gets a
		// view that already has a parent and only one poll chain runs.
		hideNotice();
		noticeView.showWithButton(title, content);
		windowManager.addView(noticeView, layoutParams);
		handler.sendEmptyMessageDelayed(MSG_CHECK_VISIBILITY, CHECK_DELAY_MS);
	}
	

	/**
	 * 外部调用入口
	 */
	public static NoticeManager getInstance(Context ctx) {
		// Only the first caller's context is kept; ctx from later calls is ignored.
		if (instance == null) {
			instance = new NoticeManager(ctx);
		}

		return instance;
	}

	public void requestNotice(String deviceId) {
		Intent req = new Intent();
		// type_id is always "1"; the user id extra is added only when non-empty, so NoticeTask
		// otherwise reads null for it.
		req.putExtra(NoticeTask.TYPE_ID, "1");
		if (!TextUtils.isEmpty(deviceId)) {
			req.putExtra(NoticeTask.USER_ID, deviceId);
		}
		NoticeTask task = new NoticeTask(context, req);

		task.executeWithCallback(new DeprecatedResultCallback() {
			@Override
			public void onResult(String resp, Context context) {
				super.onResult(resp, context);
				
				SdkLog.logDebug(TAG, " --> NoticeTask.callBack(Context ctx) -- > result = ", resp);
				
				// The notice is shown only when error_code is 0 and a "notice" object is present;
				// optInt also yields 0 when error_code is missing.
				JSONObject result = getContent();
				
				if (result != null) {
					int errorCode = result.optInt("error_code");
					
					if (errorCode == 0) {
						JSONObject notice = result.optJSONObject("notice");
						
						if (notice != null) {
							String title = notice.optString("title");
							String content = notice.optString("content");
							
							showNotice(title, content);
						}
					}
				}
			}
		});
	}

}
