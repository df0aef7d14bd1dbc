/*
 * Runs on a blank loading page inside a QcoinActivity and drives one of two network flows, then
 * reports back to the caller and closes itself. onCreate reads the Intent extras and picks a Road.
 * On set_mp it checks whether the user can set a mobile password or bind a phone, and opens the
 * matching native or WAP page. On create_order it first asks whether a mobile password exists. If
 * one does, it creates the order directly; if not, it registers SetResultReceiver, runs the
 * set-password flow and creates the order when that flow reports success. Every ending goes
 * through handleError or handleGood, which send a result for mCaller and then call
 * RootActivity.finishByTag(mStartTag).
 */
package com.zentero.qcoinpay.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JavascriptInterface;

import com.zentero.framework.Logger;
import com.zentero.framework.http.RequestParams;
import com.zentero.framework.http.RequestRegistry;
import com.zentero.framework.login.LoginInfo;
import com.zentero.framework.login.UserConnection;
import com.zentero.framework.util.NoProGuard;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.RequestSender;
import com.zentero.qcoinpay.RootActivity;
import com.zentero.qcoinpay.common.ApiUrls;
import com.zentero.qcoinpay.common.MessageStrings;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.session.LoginSession;
import com.zentero.qcoinpay.mobilepwd.EmptyBindMobileSmsPage;
import com.zentero.qcoinpay.utils.DisplayUtils;
import com.zentero.qcoinpay.utils.ErrorBroadcaster;
import com.zentero.qcoinpay.utils.PageLauncher;
import com.zentero.qcoinpay.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 空页面 用于作为辅助发出网络请求 处理与WAP 交互
 *
 */
public class BlankAct implements ActView {
	private static final String TAG = "BlankAct";

	/**
	 * 页面 含等待条包装
	 */
	private EmptyBindMobileSmsPage mMainPage;
	/**
	 * Hosting activity; requests, page launches, receiver registration and finishing all go
	 * through it.
	 */
	private QcoinActivity mContainer;

	/**
	 * Intent 参数即加载提示
	 */
	private String mLoadingHint;
	/**
	 * Intent 参数即是否重置
	 */
	private String mIfReset;
	/**
	 * Intent 参数即是哪个行为激活的 用户用于返回响应
	 */
	private static String mCaller;
	/**
	 * Intent 参数即设密 还是 仅绑手机
	 */
	private static boolean mIfSetPassword = true;

	/**
	 * Passed unchanged to every PageLauncher.openBindMobile call.
	 */
	private String bindLabel;
	private String bindSmsLabel;

	/**
	 * 标志位 激活这个Act生命周期
	 */
	private static int mStartTag;

	/**
	 * SET 用 model
	 */
	private SetMPProcessModel mModel;

	/**
	 * 是哪条路
	 */
	private Road mRoad;
	/**
	 * set_mp is the default; create_order is chosen only when the if_c_order extra is exactly "Y".
	 */
	public static enum Road {
		set_mp, create_order;
	}

	/**
	 * 错误 对象
	 */
	private ErrorModel mErrorModel;
	/**
	 * Intent 参数即普通交易 告诉是否是普通 交易申请
	 */
	private String mIfCOrder;
	/**
	 * Intent 参数即 创建订单参数
	 */
	private String mPayAmount;
	/**
	 * Intent 参数即 创建订单参数
	 */
	private String mOrderAmount;
	/**
	 * Intent 参数即 创建订单参数
	 */
	private String mRebateAmount;
	/**
	 * Intent 参数即 创建订单参数
	 */
	private String mActID;
	/**
	 * Filled from the create-order response and sent back in the success Intent; it stays null if
	 * the response lacks trade_id.
	 */
	private String mTradeID;

	/**
	 * Non-null only while registered, which lets registration and unregistration be repeated
	 * without double calls.
	 */
	private SetResultReceiver mReceiver;

	public BlankAct(QcoinActivity container) {
		mContainer = container;
		// One error object is reused by every failure path, and each path writes the source, code
		// and message before broadcasting.
		mErrorModel = new ErrorModel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 去掉标题栏
		mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Extras must be read first, because the loading hint and chooseRoad both depend on them.
		initIntentParam();

		mMainPage = new EmptyBindMobileSmsPage(mContainer);
		mContainer.setContentView(mMainPage.getRootView());// 页面组装

		if (!TextUtils.isEmpty(mLoadingHint))
			mMainPage.showLoading(mLoadingHint);
		else
			mMainPage.showDefaultLoading();

		// Stored statically and later passed to finishByTag, so every exit closes the activities
		// tagged for this run.
		mStartTag = mContainer.getStartTag();
		Logger.log(TAG, "onCreate StartTag : " + mStartTag);

		mRoad = chooseRoad();
		if (mRoad == Road.set_mp)
			startSetMP("N");
		else if (mRoad == Road.create_order) {
			ifHasMobilePwd();
		}
	}

	/**
	 * Matching is exact: a null or "y" value for if_c_order gives set_mp.
	 */
	private Road chooseRoad() {
		if ("Y".equals(mIfCOrder))
			return Road.create_order;
		else
			return Road.set_mp;
	}

	/**
	 * 网络请求 检测设密条件
	 */
	private void checkOnline() {
		RequestParams params = new RequestParams();
		// Normalises the flag, so a null or any value other than "Y" is sent as "N".
		params.putParam("reset_flag", "Y".equals(mIfReset) ? "Y" : "N");
		Logger.log(TAG, "checkonline mIfReset " + mIfReset);
		new RequestSender(mContainer).post(ApiUrls.CHECK_SET_PASSWORD, params, new QcoinBaseResponseHandler() {

					@Override
					public void onFailed(String resultCode, String payToken, String resultMsg) {
						mMainPage.hideLoading();
						Logger.log(TAG, "onFailed result_code " + resultCode + " result_msg " + resultMsg);

						// Falls back to the generic set-password failure text when the server
						// sends an empty message.
						String errorMsg = TextUtils.isEmpty(resultMsg) ? MessageStrings.get(MessageStrings.StringKey.request_setpwd_fail) : resultMsg;
						mErrorModel.errorSource = ErrorSource.PC;
						mErrorModel.pcErrorCode = resultCode;
						mErrorModel.errorMsg = errorMsg;
						// mModel is always built by startSetMP before this request, so it is
						// non-null here; an SMS-bind model reports 600, and any other reports 500.
						if (mModel.isSmsBind())
							handleError(false, 600);
						else
							handleError(false, 500);
					}

					@Override
					public void onNetWorkError(int errorCode, String errorMsg) {
						mMainPage.hideLoading();
						Logger.log(TAG, "onNetWorkError errorCode " + errorCode + " errorMsg " + errorMsg);

						String msg = TextUtils.isEmpty(errorMsg) ? MessageStrings.get(MessageStrings.StringKey.request_setpwd_fail) : errorMsg;
						mErrorModel.errorSource = ErrorSource.PC;
						mErrorModel.pcErrorCode = Integer.toString(errorCode);
						mErrorModel.errorMsg = msg;
						handleError(false, 1900);
					}

					@Override
					public void onSuccessed(JSONObject record)
					{
						Logger.log(TAG, "checkOnline succ record : " + record.toString());
						String stateFlag = null;
						String ucPage = null;
						String mobile = null;
						try {
							// getString throws if "case" is missing, which skips the two optString
							// reads, so all three stay null and the final else opens the native
							// bind page.
							stateFlag = record.getString("case");
							mobile = record.optString("mobile");
							ucPage = record.optString("uc_page");
						} catch (JSONException jsone) {
							jsone.printStackTrace();
						}

						if ("mobile".equals(stateFlag)) {
							// mobile case: the phone is already bound, so the user either goes on
							// to set the password or, when only binding was asked for, sees a
							// toast and the page closes.
							if (mIfSetPassword)
								PageLauncher.openSetPassword(mContainer, mobile, mModel);
							else {
								ToastUtil.showAt(mContainer.getApplicationContext(), MessageStrings.get(MessageStrings.StringKey.has_bind_mobile), Gravity.BOTTOM);
								mContainer.finish();
							}
						} else if ("mail".equals(stateFlag)) {
							// 组装登陆参数 询问服务器rd 然后跳转到UC wap页
							LoginInfo loginParam = new LoginInfo();
							// The session cookies and qid are packed so gotoBindPhone can request
							// an rd for the WAP login jump.
							loginParam.tCookie = LoginSession.tCookie;
							loginParam.qCookie = LoginSession.qCookie;
							loginParam.qid = LoginSession.qid;

							// With no uc_page from the server there is no WAP target, so the
							// native bind page is used instead.
							if (TextUtils.isEmpty(ucPage))
								PageLauncher.openBindMobile(mContainer, mModel, mIfSetPassword, bindLabel, bindSmsLabel);
							else
								gotoBindPhone(loginParam, MessageStrings.get(MessageStrings.StringKey.mobile_pwd), ucPage);
						} else
							PageLauncher.openBindMobile(mContainer, mModel, mIfSetPassword, bindLabel, bindSmsLabel);
					}
				});
	}

	/**
	 * 网络请求 检测绑定手机条件
	 */
	private void checkOnline4Bind() {
		RequestParams params = new RequestParams();
		params.putParam("reset_flag", "Y".equals(mIfReset) ? "Y" : "N");
		Logger.log(TAG, "checkonline mIfReset " + mIfReset);
		new RequestSender(mContainer).post(ApiUrls.CHECK_BIND_MOBILE, params, new QcoinBaseResponseHandler() {
					@Override
					public void onFailed(String resultCode, String payToken, String resultMsg) {
						mMainPage.hideLoading();
						Logger.log(TAG, "onFailed result_code " + resultCode + " result_msg " + resultMsg);
						String errorMsg = TextUtils.isEmpty(resultMsg) ? MessageStrings.get(MessageStrings.StringKey.request_setpwd_fail) : resultMsg;
						mErrorModel.errorSource = ErrorSource.PC;
						mErrorModel.pcErrorCode = resultCode;
						mErrorModel.errorMsg = errorMsg;
						handleError(false, 1600);
					}

					@Override
					public void onNetWorkError(int errorCode, String errorMsg) {
						mMainPage.hideLoading();
						Logger.log(TAG, "onNetWorkError errorCode " + errorCode + " errorMsg " + errorMsg);
						String msg = TextUtils.isEmpty(errorMsg) ? MessageStrings.get(MessageStrings.StringKey.request_setpwd_fail) : errorMsg;
						mErrorModel.errorSource = ErrorSource.PC;
						mErrorModel.pcErrorCode = Integer.toString(errorCode);
						mErrorModel.errorMsg = msg;
						handleError(false, 1600);
					}

					@Override
					public void onSuccessed(JSONObject record) {
						Logger.log(TAG, "checkOnline succ record : " + record.toString());
						String has_ucmobile_flag = null;
						String has_ucemail_flag = null;
						String ucPage = null;
						try {
							// A missing has_ucmobile throws before the other two keys are read,
							// leaving all flags null and leading to the native bind page.
							has_ucmobile_flag = record.getString("has_ucmobile");
							has_ucemail_flag = record.optString("has_ucemail");
							ucPage = record.optString("ucpage");
						} catch (JSONException jsone) {
							jsone.printStackTrace();
						}

						if ("Y".equals(has_ucmobile_flag)) {
							ToastUtil.showAt(mContainer.getApplicationContext(), MessageStrings.get(MessageStrings.StringKey.has_bind_mobile), Gravity.BOTTOM);
							// Already bound: the caller is told through ErrorBroadcaster, and this
							// run's activities are closed.
							ErrorBroadcaster.sendAlreadyBound(mContainer, mCaller);
							RootActivity.finishByTag(mStartTag);
						} else if ("Y".equals(has_ucemail_flag)) {
							LoginInfo loginParam = new LoginInfo();
							loginParam.tCookie = LoginSession.tCookie;
							loginParam.qCookie = LoginSession.qCookie;
							loginParam.qid = LoginSession.qid;

							if (TextUtils.isEmpty(ucPage))
								PageLauncher.openBindMobile(mContainer, mModel, mIfSetPassword, bindLabel, bindSmsLabel);
							else
								gotoBindPhone(loginParam, MessageStrings.get(MessageStrings.StringKey.bind_mobile), ucPage);
						} else
							PageLauncher.openBindMobile(mContainer, mModel, mIfSetPassword, bindLabel, bindSmsLabel);
					}
				});
	}

	/**
	 * 向服务器请求 rd 后打开 UC 的绑定手机 wap 页
	 */
	private void gotoBindPhone(LoginInfo loginParam, final String title, final String ucPage) {
		// Final because the success callback uses it to build the WAP jump URL from ucPage and the
		// returned rd.
		final UserConnection userConn = new UserConnection(mContainer);
		userConn.requestForUserRD(loginParam, new UserConnection.LoginCallBack() {

					@Override
					public void onError(int errorCode, String errorMsg) {
						mMainPage.hideLoading();
						String msg = TextUtils.isEmpty(errorMsg) ? MessageStrings.get(MessageStrings.StringKey.user_login_error) : errorMsg;
						mErrorModel.errorSource = ErrorSource.UC;
						mErrorModel.ucErrorCode = Integer.toString(errorCode);
						mErrorModel.errorMsg = msg;

						handleError(false, 1600);
					}

					@Override
					public void onSucess(LoginInfo loginParam) {
						mMainPage.hideLoading();
						// The rd from the refreshed LoginInfo is combined with ucPage into the URL
						// that the WAP bind page loads.
						PageLauncher.openBindMobileWap(mContainer, mModel, mIfSetPassword, title, userConn.getWapLoginJumpUrl(ucPage, loginParam.rd));
					}
				});
	}

	/**
	 * 请求绑定手机用于 SMS 验证时 开始SET密码流程 createOrder交易的拦截器
	 * 
	 * @param ifsms
	 *            是否SMS 验证直绑手机
	 */
	private void startSetMP(String ifsms) {
		// In SMS mode the model's caller becomes "blank_is_caller". The receiver filter in
		// registResultReceiver is built from the same string, so the result of the set flow can
		// come back to this page rather than the original caller.
		if ("Y".equals(ifsms))
			mModel = new SetMPProcessModel(mIfReset, "blank_is_caller", mStartTag, ifsms);
		else
			mModel = new SetMPProcessModel(mIfReset, mCaller, mStartTag, ifsms);

		// mIfSetPassword selects between the password-check endpoint and the bind-check endpoint;
		// both reuse the same model.
		if (mIfSetPassword)
			checkOnline();// 询问检测 走入 设密流程
		else
			checkOnline4Bind();// 询问检测 走 绑定中心流程
	}

	/**
	 * 网络请求 createOrder交易之前 拦截查询是否需要 设密手密 拦截器
	 */
	private void ifHasMobilePwd() {
		RequestParams params = new RequestParams();
		// ALL is sent as pwdtype; the reply's yaphonepwd field decides the next step.
		params.putParam("pwdtype", "ALL");
		new RequestSender(mContainer).postWithExtra(ApiUrls.QUERY_MOBILE_PASSWORD, null, params, new QcoinBaseResponseHandler() {
					@Override
					public void onFailed(String resultCode, String payToken, String resultMsg) {
						mErrorModel.errorSource = ErrorSource.PC;
						mErrorModel.pcErrorCode = resultCode;
						mErrorModel.errorMsg = resultMsg;
						handleError(false, 900);
					}

					@Override
					public void onNetWorkError(int errorCode, String errorMsg) {
						mErrorModel.errorSource = ErrorSource.PC;
						mErrorModel.pcErrorCode = Integer.toString(errorCode);
						mErrorModel.errorMsg = errorMsg;
						handleError(false, 1900);
					}

					@Override
					public void onSuccessed(JSONObject record) {
						String hasphonepwd = null;
						try {
							// If yaphonepwd is missing, hasphonepwd stays null and the user is
							// sent into the set-password flow.
							hasphonepwd = record.getString("yaphonepwd");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if ("Y".equals(hasphonepwd))
							createOrder(); // 已设手密 直接 走createOrder交易活动
						else {
							// The receiver is registered before the flow starts, so the flow's
							// result broadcast has a listener.
							registResultReceiver();
							startSetMP("Y");// 没有设手密 开始 设密流程
						}
					}

				});
	}

	/**
	 * 网络请求 createOrder交易 失败判断
	 */
	private void createOrder() {
		RequestParams params = new RequestParams();
		params.putParam("pay_amount", mPayAmount);
		params.putParam("order_amount", mOrderAmount);
		// The rebate amount and activity id are optional and are left out of the request when
		// empty or null.
		if (!TextUtils.isEmpty(mRebateAmount))
			params.putParam("rebate_amount", mRebateAmount);
		if (!TextUtils.isEmpty(mActID))
			params.putParam("mer_act_id", mActID);

		new RequestSender(mContainer).postWithExtra(ApiUrls.CREATE_ORDER, null, params,
				new QcoinBaseResponseHandler() {

					@Override
					public void onFailed(String resultCode, String payToken, String resultMsg) {
						mErrorModel.errorSource = ErrorSource.PC;
						mErrorModel.pcErrorCode = resultCode;
						mErrorModel.errorMsg = resultMsg;
						// On the create_order road, mModel is null when the password already
						// existed, because createOrder ran without startSetMP; that case reports
						// 500.
						if (mModel!= null && mModel.isSmsBind())
							handleError(false, 600);
						else
							handleError(false, 500);
					}

					@Override
					public void onNetWorkError(int errorCode, String errorMsg) {
						mErrorModel.errorSource = ErrorSource.PC;
						mErrorModel.pcErrorCode = Integer.toString(errorCode);
						mErrorModel.errorMsg = errorMsg;
						handleError(false, 1900);
					}

					@Override
					public void onSuccessed(JSONObject record) {
						try {
							mTradeID = record.getString("trade_id");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						handleGood();
					}

				});
	}

	/**
	 * 错误 处理
	 */
	private void handleError(boolean ifLogin, int who) {
		if (ifLogin && !TextUtils.isEmpty(mErrorModel.errorMsg))
			ToastUtil.show(mContainer, mErrorModel.errorMsg);

		// The result is broadcast before finishing, so the caller receives it while the tagged
		// activities close.
		handleErrorBroadcast(who);
		RootActivity.finishByTag(mStartTag);
	}

	private void handleErrorBroadcast(int who) {
		// Picks the broadcast by road and mode, for example set_mp with mIfSetPassword false sends
		// a bind-mobile error.
		if (mRoad == Road.set_mp) {
			if (mIfSetPassword)
				ErrorBroadcaster.sendSetPasswordError(mContainer, mErrorModel, who, mCaller);
			else
				ErrorBroadcaster.sendBindMobileError(mContainer, mErrorModel, who, mCaller);
		} else if (mRoad == Road.create_order) {
			ErrorBroadcaster.sendCreateOrderError(mContainer, mErrorModel, mCaller);
		}
	}

	/**
	 * 成功 处理
	 */
	private void handleGood() {
		handleGoodBroadcast();
		RootActivity.finishByTag(mStartTag);
	}

	/**
	 * Only create_order sends a success Intent here; on set_mp nothing is broadcast from this
	 * method.
	 */
	private void handleGoodBroadcast() {
		final Intent intent = new Intent();

		if (mRoad == Road.create_order) {
			// The caller gets state 1100 together with the trade id returned by CREATE_ORDER.
			intent.putExtra("create_order_state", 1100);
			intent.putExtra("qcoin_trade_id", mTradeID);
			DisplayUtils.sendResult(mContainer, intent, mCaller);
		}
	}

	/**
	 * 收信 启动流程 监听 设密用
	 */
	private class SetResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// One-shot: the receiver is removed before the result is handled, so a second
			// broadcast is ignored.
			unregistResultReceiver();

			Bundle data = intent.getExtras();
			// getInt returns 0 when set_state is absent, which is not 300 and so leads to
			// handleError.
			int setState = data.getInt("set_state");
			mErrorModel.pcErrorCode = data.getString("pc_error_code");
			mErrorModel.ucErrorCode = data.getString("uc_error_code");
			mErrorModel.errorMsg = data.getString("error_msg");

			Logger.log(TAG, "SetResultReceiver setState " + setState);
			Logger.log(TAG, "SetResultReceiver mPCErrorCode " + mErrorModel.pcErrorCode);
			Logger.log(TAG, "SetResultReceiver mUCErrorCode " + mErrorModel.ucErrorCode);
			Logger.log(TAG, "SetResultReceiver mErrorMsg " + mErrorModel.errorMsg);

			// The PC code takes priority; the source is set to UC only when no PC code came back.
			if (!TextUtils.isEmpty(mErrorModel.pcErrorCode))
				mErrorModel.errorSource = ErrorSource.PC;
			else if (!TextUtils.isEmpty(mErrorModel.ucErrorCode))
				mErrorModel.errorSource = ErrorSource.UC;

			// A PC error code of 1008 is checked first, so it ends in an error even if setState is
			// 300.
			if ("1008".equals(mErrorModel.pcErrorCode))
				handleError(false, 500);
			else if (setState == 300)
				createOrder(); // 成功了 绑定交易上
			else
				handleError(false, 500);
		}
	}

	private void registResultReceiver() {
		if (mReceiver == null) {
			try {
				// The action is the package name with "blank_is_caller" appended, the same caller
				// string given to the SMS-mode model in startSetMP.
				IntentFilter filter = new IntentFilter(mContainer.getPackageName() + "blank_is_caller");
				mReceiver = new SetResultReceiver();
				// From targetSdk 34 a runtime receiver must say whether other apps may reach it
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
					mContainer.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
				else
					mContainer.registerReceiver(mReceiver, filter);
			} catch (Exception exception) {
				exception.printStackTrace();
				// Reset on failure so a later call to registResultReceiver can try again.
				mReceiver = null;
			}
		}
	}

	private void unregistResultReceiver() {
		if (mReceiver != null) {
			try {
				mContainer.unregisterReceiver(mReceiver);
				// Cleared only after a successful unregister; onReceive and onDestroy both call
				// this, and the null check makes the second call do nothing.
				mReceiver = null;
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	/**
	 * 获得 InitIntent 参数
	 */
	private void initIntentParam() {
		mLoadingHint = mContainer.getIntent().getStringExtra("loading_hint");
		mIfReset = mContainer.getIntent().getStringExtra("if_reset");
		// Written to a static field, so VerifyMailboxCallback sees the mode of the most recently
		// created BlankAct.
		mIfSetPassword = mContainer.getIntent().getBooleanExtra("if_set_password", true);
		bindLabel = mContainer.getIntent().getStringExtra("bind_mobile_label");
		bindSmsLabel = mContainer.getIntent().getStringExtra("bind_mobile_sms_label");

		// Also static; every broadcast and result sent from this class is addressed with it.
		mCaller = mContainer.getIntent().getStringExtra("blank_caller");

		/** Intent 参数 即 创建订单参数 */
		mIfCOrder = mContainer.getIntent().getStringExtra("if_c_order");
		mPayAmount = mContainer.getIntent().getStringExtra("create_pay_amount");
		mOrderAmount = mContainer.getIntent().getStringExtra("create_order_amount");
		mRebateAmount = mContainer.getIntent().getStringExtra("create_rebate_amount");
		mActID = mContainer.getIntent().getStringExtra("act_id");
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press is handled, and true is returned whether or not anything was
		// shown, so Back never takes the default path here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mMainPage != null && mMainPage.isLoading()) {
				mMainPage.hideLoading();

				// Pending requests for the container are cancelled before the user-cancel error is
				// reported with PC code 1300 and 1500.
				RequestRegistry.cancelAll(mContainer);

				mErrorModel.errorSource = ErrorSource.PC;
				mErrorModel.pcErrorCode = Integer.toString(1300);
				mErrorModel.errorMsg = MessageStrings.get(MessageStrings.StringKey.user_cancel_loading);
				handleError(false, 1500);
			} else if (mMainPage != null && mMainPage.isDialogShowing())
				mMainPage.dismissDialog();

			return true;
		}

		return false;
	}

	@Override
	public void onFinish() {
		if (mMainPage != null) {
			mMainPage.release();
		}

		if (mMainPage != null && mMainPage.isLoading()) {
			mMainPage.hideLoading();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onDestroy() {
		// Covers the case where the page is destroyed before the set-flow result arrives.
		unregistResultReceiver();
		if (mMainPage != null) {
			mMainPage.release();
		}
	}

	/**
	 * JavaScript bridge for the WAP bind page. It reads the static mIfSetPassword to decide
	 * whether a successful bind leads on to setting the password or back to the WapAct.
	 */
	public static class VerifyMailboxCallback extends WapAct.JavaScriptCallback implements NoProGuard{
		/**
		 * 仅绑手机时 绑定成功后 通知的 WAP 页
		 */
		private WapAct wapAct;

		public VerifyMailboxCallback(Activity _context) {
			super(_context);
		}

		public VerifyMailboxCallback(Activity _context, Object param) {
			super(_context, param);
		}

		/**
		 * Takes the WapAct that is notified in bind-only mode; the other constructors leave it
		 * null, so in bind-only mode they do nothing on success.
		 */
		public VerifyMailboxCallback(Activity _context, Object param,
				WapAct wapAct) {
			super(_context, param);
			this.wapAct = wapAct;
		}

		@JavascriptInterface
		public void bindMobileSuccess() {
			if (mIfSetPassword) {
				Logger.log(TAG, "get method bindMobileSuccess()");

				// @JavascriptInterface methods run on the WebView's bridge thread, so the page
				// launch is posted through the handler. mParam must be the SetMPProcessModel given
				// to the constructor.
				getHandler().post(new Runnable() {

					@Override
					public void run() {
						PageLauncher.openSetPasswordAfterBind(getActivity(), (SetMPProcessModel) mParam, null);
					}
				});
			} else if (wapAct != null)
				wapAct.handleSetSucc();
		}
	}

	/**
	 * 错误 来源
	 */
	public static enum ErrorSource {
		/**
		 * PC marks failures from RequestSender calls and user cancel; UC marks failures from
		 * UserConnection.
		 */
		PC, UC;
	}
}
