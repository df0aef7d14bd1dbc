/*
 * Drives the China Mobile one-tap login. login checks the app credentials, configures the shared
 * AuthnHelper's authorization page with a custom content view built by getParentView, then starts
 * loginAuth. Results go to IChinaMobileCallback, whose last argument tells the outcomes apart: 0
 * for missing parameters, success or token failure, 1 and 2 when the user switches to password or
 * SMS login from the custom view, and -1 on back press. The switch links and the success path call
 * quitAuthActivity on the same helper, so the operator page closes before the caller takes over.
 */
package com.qihoo.gamecenter.sdk.common.isp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmic.sso.sdk.AuthThemeConfig;
import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.BackPressedListener;
import com.cmic.sso.sdk.auth.LoginClickListener;
import com.cmic.sso.sdk.auth.LoginPageInListener;
import com.cmic.sso.sdk.auth.TokenListener;
import com.qihoo.gamecenter.sdk.common.analytics.CommonConfig;
import com.qihoo.gamecenter.sdk.common.drawable.AssetDrawableLoader;
import com.qihoo.gamecenter.sdk.common.utils.SafeJsonUtils;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.ResourceIds;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils2;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;

import org.json.JSONObject;

public class ChinaMobileManager {

	private static final String TAG = "ChinaMobileManager";

	/**
	 * Multiplies by screen density and adds 0.5 so the int cast rounds to nearest, e.g. 20 dp at
	 * density 2.75 gives 55.5, cast to 55. If resources are null or any exception occurs, the dp
	 * value comes back unchanged, so layout still gets a usable size.
	 */
	private static int dip2px(Context context, int dipValue) {
		try {
			Resources resources = context.getResources();
			if (resources == null) {
				return dipValue;
			}
			float density = resources.getDisplayMetrics().density;
			return (int) ((float) dipValue * density + 0.5F);
		} catch (Exception ex) {
			return dipValue;
		}
	}

	/**
	 * Builds the body shown inside the authorization window: a vertical column with a title, the
	 * carrier caption and a centred row of two switch links. On small screens the caption margin
	 * shrinks and the column is wrapped under a title strip; otherwise the column itself is
	 * returned. mAuthnHelper and callback are captured by the click listeners and null-checked at
	 * click time.
	 */
	private static View getParentView(final Context mContext, final AuthnHelper mAuthnHelper,final  IChinaMobileCallback callback) {
		boolean mIsSmallcreen = FileUtils2.isSmallScreen(mContext);
		LinearLayout mFatherView = new LinearLayout(mContext);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, orientation 1 is vertical, and gravity 17
		// is centre throughout this method (16 is vertical centre).
		mFatherView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		mFatherView.setOrientation(1);
		LinearLayout.LayoutParams mTipTextViewParams = new LinearLayout.LayoutParams(-1, -2);
		mTipTextViewParams.topMargin = dip2px(mContext, 20);
		mTipTextViewParams.gravity = 17;
		TextView mTipTextView = new TextView(mContext);
		mTipTextView.setTextColor(Color.parseColor("#000000"));
		mTipTextView.setTextSize(17.0F);
		mTipTextView.setText("一键登录");
		mTipTextView.setLayoutParams(mTipTextViewParams);
		mTipTextView.setGravity(17);
		mFatherView.addView(mTipTextView);
		LinearLayout.LayoutParams mMobileTextViewParams = new LinearLayout.LayoutParams(-1, -2);
		mMobileTextViewParams.topMargin = dip2px(mContext, 32);
		if (mIsSmallcreen) {
			mMobileTextViewParams.topMargin = dip2px(mContext, 2);
		}

		mMobileTextViewParams.gravity = 17;
		TextView mMobileTextView = new TextView(mContext);
		mMobileTextView.setTextColor(Color.parseColor("#999999"));
		mMobileTextView.setTextSize(12.0F);
		mMobileTextView.setText("中国移动认证");
		mMobileTextView.setLayoutParams(mMobileTextViewParams);
		mMobileTextView.setGravity(17);
		mFatherView.addView(mMobileTextView);
		LinearLayout buttonLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams buttonLayoutParam = new LinearLayout.LayoutParams(-1, -2);
		buttonLayoutParam.topMargin = dip2px(mContext, 97);
		if (mIsSmallcreen) {
			buttonLayoutParam.topMargin = dip2px(mContext, 97);
		}

		buttonLayoutParam.gravity = 17;
		buttonLayout.setLayoutParams(buttonLayoutParam);
		buttonLayout.setGravity(17);
		buttonLayout.setOrientation(0);
		LinearLayout.LayoutParams smsLayoutParam = new LinearLayout.LayoutParams(-2, -2);
		TextView smsLoginButton = new TextView(mContext);
		smsLoginButton.setTextColor(Color.parseColor("#666666"));
		smsLoginButton.setTextSize(12.0F);
		smsLoginButton.setText("短信验证码登录");
		smsLoginButton.setLayoutParams(smsLayoutParam);
		smsLoginButton.setGravity(16);
		buttonLayout.addView(smsLoginButton);
		// Closes the operator page first, then hands control back with code 2 so the caller can
		// show its SMS login.
		smsLoginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mAuthnHelper != null){
					mAuthnHelper.quitAuthActivity();
				}
				SdkLog.logDebug(TAG, "点击短信验证码切换");
				if(callback != null){
					callback.onCallback(false, "", "切换短信验证码登录", 2);
				}
			}
		});
		// A 1 by 12 dp vertical divider with 7 dp on each side separates the two links.
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(dip2px(mContext, 1), dip2px(mContext, 12));
		lineParams.leftMargin = dip2px(mContext, 7);
		lineParams.rightMargin = dip2px(mContext, 7);
		View line = new View(mContext);
		line.setBackgroundColor(Color.parseColor("#666666"));
		line.setLayoutParams(lineParams);
		buttonLayout.addView(line);
		LinearLayout.LayoutParams mAccountTextViewParams = new LinearLayout.LayoutParams(-2, -2);
		lineParams.leftMargin = dip2px(mContext, 7);
		lineParams.rightMargin = dip2px(mContext, 7);
		TextView mAccountTextView = new TextView(mContext);
		mAccountTextView.setTextColor(Color.parseColor("#666666"));
		mAccountTextView.setTextSize(12.0F);
		mAccountTextView.setText("密码登录");
		mAccountTextView.setLayoutParams(mAccountTextViewParams);
		mAccountTextView.setGravity(16);
		buttonLayout.addView(mAccountTextView);
		// Same pattern as the SMS link, but it reports code 1 for password login.
		mAccountTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SdkLog.logDebug(TAG, "点击账号密码切换");
				if(mAuthnHelper != null){
					mAuthnHelper.quitAuthActivity();
				}
				if(callback != null){
					callback.onCallback(false, "", "切换账号密码登录", 1);
				}
			}
		});
		mFatherView.addView(buttonLayout);


		if (mIsSmallcreen) {
			RelativeLayout mRelativeLayout = new RelativeLayout(mContext);
			RelativeLayout titleLayout = new RelativeLayout(mContext);
			// The strip gets android.R.id.icon1 so bodyParams can place the column below it with
			// rule 3 (BELOW); rules 9 and 10 are ALIGN_PARENT_LEFT and ALIGN_PARENT_TOP.
			titleLayout.setId(android.R.id.icon1);
			ImageView titleImage = new ImageView(mContext);
			titleImage.setImageDrawable(AssetDrawableLoader.loadDrawableFromAssets(mContext, "360sdk_res/res_806.dat",67109286));
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(dip2px(mContext, 72), dip2px(mContext, 20));
			imageParams.addRule(9);
			imageParams.bottomMargin = dip2px(mContext, 10);
			imageParams.topMargin = dip2px(mContext, 10);
			imageParams.leftMargin = dip2px(mContext, 15);
			titleLayout.addView(titleImage, imageParams);
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-1, -2);
			titleParams.addRule(10);
			// The negative bottom margin lets the column placed below start 10 dp higher,
			// overlapping the strip.
			titleParams.bottomMargin = dip2px(mContext, -10);
			mRelativeLayout.addView(titleLayout, titleParams);
			RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(-1, -2);
			bodyParams.addRule(3, android.R.id.icon1);
			int[] colors = new int[]{Color.parseColor("#faf7f7"), Color.parseColor("#fcfcfc")};
			GradientDrawable layoutDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
			layoutDrawable.setGradientType(0);

			// Radii come as x/y pairs from the top-left corner clockwise; only the first four
			// values are non-zero, so only the strip's top corners are rounded.
			float dp=dip2px(mContext, 10);
			layoutDrawable.setCornerRadii(new float[]{dp,dp,dp,dp,0,0,0,0});


			titleLayout.setBackgroundDrawable(layoutDrawable);
			mRelativeLayout.addView(mFatherView, bodyParams);
			return mRelativeLayout;
		} else {
			return mFatherView;
		}
	}

	/**
	 * Returns at once with code 0 if appId or appKey is empty. Otherwise the outcome arrives later
	 * through the TokenListener, and the back key and switch links report through the same
	 * callback.
	 */
	public static void login(final Context context, String appId, String appKey,final  IChinaMobileCallback callback){
		if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)){
			if(callback != null){
				callback.onCallback(false,"","移动参数缺失，请检查参数",0);
			}
			return;
		}
		SdkLog.logDebug(TAG, "initSDK start");
		final AuthnHelper mAuthnHelper = AuthnHelper.getInstance(context);
		mAuthnHelper.setPageInListener(new LoginPageInListener(){

			@Override
			public void onLoginPageInComplete(String tokenCode, JSONObject jsonObject) {
				SdkLog.logDebug(TAG, "onLoginPageInComplete resultCode:"+tokenCode+",json:"+jsonObject);
				// Only logs when the page reports this code; no state changes here.
				if(tokenCode.equals("200087")){
					SdkLog.logDebug(TAG, "ChinaMobileManager login 移动授权页面调起");

				}
			}
		});
		SdkLog.logDebug(TAG, "initSDK start go!");

		final String userAgreementUrl = FileUtils.getUserAgreementUrl();
		final String privacyPolicyUrl = FileUtils.getPrivacyPolicyUrl();

		// Any exception while building the theme is only logged: setAuthThemeConfig is then
		// skipped, but loginAuth below still runs.
		try {
			ResourceIds.init(context);
			AuthThemeConfig.Builder builder = new AuthThemeConfig.Builder();
			// Built with the same helper and callback so its links can close this page and report
			// the switch.
			View mAuthContentView = getParentView(context, mAuthnHelper,callback);
			if (mAuthContentView != null) {
				builder.setAuthContentView(mAuthContentView);
			}
			builder.setNumberSize(20).setNumberColor(-13421773).setNumFieldOffsetY(89);
			builder.setLogBtn(280, 40).setLogBtnTextColor(-1).setLogBtnImgPath("umcsdk_login_btn_bg").setLogBtnText("本机号码一键登录", -1, 16).setLogBtnMargin(20, 20).setLogBtnOffsetY(138);
			builder.setPrivacyState(false);
			// The two titled links in the agreement text are paired with the user-agreement and
			// privacy-policy URLs read above.
			builder.setCheckBoxImgPath("umcsdk_check_image", "umcsdk_uncheck_image", 9, 9).setPrivacyAlignment("阅读并同意$$《运营商条款》$$《用户协议》、《隐私政策》并使用本机号码校验", "《用户协议》", userAgreementUrl, "《隐私政策》", privacyPolicyUrl).setPrivacyText(11, -10066330, -11943947, false).setPrivacyMargin(20, 30).setPrivacyOffsetY_B(12);
			builder.setThemeId(ResourceIds.getStyleId("chinamobileloginDialog"));
			builder.setAuthPageWindowMode(280, 300);
			builder.setBackPressedListener(new BackPressedListener() {
				public void onBackPressed() {
					if(callback != null){
						callback.onCallback(false, "", "点击返回键，取消移动授权", -1);
					}
					SdkLog.logDebug(TAG, "点击返回");
				}
			}).setLogBtnClickListener(new LoginClickListener(){

				@Override
				public void onLoginClickComplete(Context context,
												 JSONObject jsonObject) {
					SdkLog.logDebug(TAG, "ChinaMobileManager login 点击登录完成");
				}

				@Override
				public void onLoginClickStart(Context context,
											  JSONObject jsonObject) {
					SdkLog.logDebug(TAG, "ChinaMobileManager login 点击登录开始");

				}

			});
			mAuthnHelper.setAuthThemeConfig(builder.build());
		} catch (Exception e) {
			SdkLog.logDebug(TAG, "initSDK ee:" + e.toString());
		}

		SdkLog.logDebug(TAG, "appid:"+appId+",appkey:***");
		// 3946 is passed as the request code and checked again in onGetTokenComplete, so results
		// for any other request are ignored.
		mAuthnHelper.loginAuth(appId, appKey, new TokenListener() {

		    public void onGetTokenComplete(int requestCode, JSONObject jobResult) {
		    	SdkLog.logDebug(TAG, "ChinaMobileManager login onGetTokenComplete:"+jobResult);
		    	SdkLog.logDebug(TAG, "ChinaMobileManager login SDKRequestCode:"+requestCode);
		    	if(requestCode != 3946){
		    		SdkLog.logDebug(TAG, "ChinaMobileManager 不是 授权请求");
		    		return;
				}
		    	// The message prefers resultDesc and falls back to code and raceID, e.g. code A1
		    	// with raceID r9 gives "code:A1,raceID:r9".
		    	String message = "";
		    	if (jobResult != null) {
					String code = SafeJsonUtils.optString(jobResult, "resultCode");
					String token = SafeJsonUtils.optString(jobResult, "token");
					String racID = SafeJsonUtils.optString(jobResult, "raceID");
					String desc =  SafeJsonUtils.optString(jobResult, "resultDesc");
					if(!TextUtils.isEmpty(desc)){
						message = desc;
					}else{
						message = "code:"+code+",raceID:"+racID;
					}
					// Success needs both the expected code and a non-empty token. The caller is
					// notified before the agreement flag is stored and the page is closed.
					if ("103000".equals(code) && !TextUtils.isEmpty(token)) {
						if(callback != null){
							callback.onCallback(true,token,"",0);
						}
						CommonConfig.setChinaMobileAgreement(context, true);
						SdkLog.logDebug(TAG, "ChinaMobileManager 1授权成功");
						mAuthnHelper.quitAuthActivity();
						SdkLog.logDebug(TAG, "ChinaMobileManager 关闭授权页面");
						return;
					}else if("200020".equals(code)|| "200087".equals(code)){
						SdkLog.logDebug(TAG, "ChinaMobileManager 授权页面关闭或者调起成功");

						return;
					}else{
						// A toast is shown only when both code and description exist; the failure
						// callback below runs either way.
						if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(desc)) {
							ToastUtil.showToastDefault(context, desc);
						}
					}

				}else{
					// A null result yields a fixed failure message.
					message = "获取移动token失败";
				}
		    	SdkLog.logDebug(TAG, "错误："+message);
				if(callback != null){
					callback.onCallback(false,"",message,0);
				}
		    }
		}, 3946);
	}

}
