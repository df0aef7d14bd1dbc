/*
 * Builds the main pay page as a RelativeLayout. For the MOBILE_QCOIN type, switchPayType places
 * the QCoin module inside a scroll view, choosing the module's state from the order info, and then
 * pins a version label to the bottom right. The order info comes only from setOrderInfo, so it
 * must be set before switchPayType or any balance or flag check.
 */
package com.zentero.qcoinpay.payview.mainpage;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.qcoinpay.common.MessageStrings;
import com.zentero.qcoinpay.json.models.PayOrderInfo;
import com.zentero.qcoinpay.json.models.PayParams;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.utils.DisplayUtils;
import com.zentero.qcoinpay.utils.VersionInfo;
import com.zentero.qcoinpay.view.PayView;

public class MainPageView {
	public ModuleQCoin qcoinModule;

	private Activity activity;
	private PayView callback;
	private CustomScrollView scrollView;//外层的可以上下滑动的布局
	
	private RelativeLayout layout;
	public String payType;//目前 mobile 和 qcoin 用一样的视图和关键代码
	
	private PayOrderInfo orderInfo;
	
	private TextView versionText;//显示该sdk的版本号
	private RelativeLayout.LayoutParams versionParams;
	
	public MainPageView(Activity act, PayParams orderInfo, PayView payView){
		this.activity = act;
		this.callback = payView;
		initViews();
	}
	
	public RelativeLayout getLayout(){
		return layout;
	}
	
	//判断余额是否够
	public boolean isBalanceSufficient(){
		// Both amounts are strings parsed as floats, so a null or non-numeric value throws; for
		// example, needFee "3.5" and balance "3.50" compare equal and count as sufficient.
		float needFee = Float.parseFloat(orderInfo.needFee);
		float balance = Float.parseFloat(orderInfo.balance);
		return needFee <= balance;
	}
	
	//判断余额是否为0
	public boolean isZeroBalance(){
		float balance = Float.parseFloat(orderInfo.balance);
		// Exact float comparison: "0", "0.0" and "0.00" all parse to zero.
		return balance == 0;
	}
	
	//判断 mobileFlag 是否为 Y
	public boolean isFlagNY(){
		return "Y".equals(orderInfo.mobileFlag);
	}
	
	//判断 qcoinFlag 和 mobileFlag 是否都不为 Y
	public boolean hasNoFlagSet(){
		return !"Y".equals(orderInfo.qcoinFlag) && !"Y".equals(orderInfo.mobileFlag);
	}
	
	public void initViews(){
		layout = new RelativeLayout(activity);
		qcoinModule = new ModuleQCoin(activity, callback);
	}
	
	public void setOrderInfo(PayOrderInfo orderInfo){
		this.orderInfo = orderInfo;
	}
	
	public void switchPayType(String payType) {
		// Asking for the current type again leaves the built views as they are.
		if(this.payType != null && this.payType.equals(payType)){
			return;
		}
		this.payType = payType;
		// Any type other than MOBILE_QCOIN ends with an empty layout that holds only the version
		// label.
		layout.removeAllViews();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if(payType.equals("MOBILE_QCOIN")){
			qcoinModule.showPayInfo(orderInfo);
			// The checks run in order: zero balance, neither flag set, then sufficient balance.
			// For example, balance "5", needFee "3", qcoinFlag "Y" and mobileFlag "N" pass the
			// first two checks and give state 0, while needFee "8" falls through to state 4.
			if(isZeroBalance()){
				qcoinModule.showState(4);
			}else if(hasNoFlagSet()){
				if("2".equals(orderInfo.displayType)){
					qcoinModule.showState(3);
				}else{
					qcoinModule.showState(2);
				}
			}else if(isBalanceSufficient()){
				if(isFlagNY()){
					qcoinModule.showState(1);
				}else{
					qcoinModule.showState(0);
				}
			}else{
				qcoinModule.showState(4);
			}
			// A new scroll view is built on each switch, and the module is given that scroll view.
			scrollView = new CustomScrollView(activity);
			scrollView.addView(qcoinModule.getRootLayout(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.addView(scrollView, params);
			qcoinModule.setScrollView(scrollView);
		}
		Configuration config = DisplayUtils.getConfiguration(activity);
		updateVersionText(config);
	}
	
	public void onConfigurationChanged(Configuration config) {
		updateVersionText(config);
	}
	
	private void updateVersionText(Configuration config) {//右下角显示内部版本号，横屏时右边距更大
		int rightMargin = DisplayUtils.dpToPx(activity, 15f);
		// The label is created once and reused; later calls detach it first so it can be added
		// again with new params.
		if (versionText == null) {
			versionText = new TextView(activity);
			versionText.setId(DisplayUtils.generateId());
			versionText.setSingleLine();
			versionText.setTextColor(0xFF333333);
			versionText.setTextSize(10.0f);
			versionText.setText(MessageStrings.getString(MessageStrings.StringKey.version_start) + VersionInfo.versionName);
		} else {
			layout.removeView(versionText);
		}
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			rightMargin = DisplayUtils.dpToPx(activity, 25f);
		}
		versionParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		versionParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		versionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		versionParams.rightMargin = rightMargin;
		layout.addView(versionText, versionParams);
	}
}
