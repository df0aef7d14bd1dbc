/*
 * Starts a WeChat payment for an order and reports the outcome through a PayCallback. startPay
 * first checks that the WeChat app is installed, then fetches the order from orderUrl with
 * OrderFetchTask and sorts the JSON reply into a PayErrorCode. On a usable "paydata" it calls
 * launchWeixinPay, which parses that payload and, by its channel_type, pays through the Heepay
 * plugin, opens a web page in ContainerActivity, or sends a PayReq through the WeChat OpenSDK.
 * startPay sets the activity and payCallback fields and the reply handler sets orderId, and
 * launchWeixinPay reads all three, so startPay must run first. The order id is also copied into
 * static fields of APayContainer for the chosen path.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.heepay.plugin.api.HPlugin;
import com.qihoo.gamecenter.sdk.common.analytics.StatHelper;
import com.qihoo.gamecenter.sdk.common.pay.ResourceStrings;
import com.qihoo.gamecenter.sdk.common.request.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.PayStatsReporter;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginTexts;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;
import com.qihoo.gamecenter.sdk.pay.component.CouponManager;
import com.qihoo.gamecenter.sdk.pay.paystate.PayCallback;
import com.qihoo.gamecenter.sdk.pay.paystate.PayErrorCode;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WeixinPayer {
	private static final String LOG_TAG = "QiHooPayWeixin";
	
	public static final String CHANNEL_HEEPAY = "HEEPAY_WEIXIN";
	private static final String CHANNEL_HEEPAY_WAP = "HEEPAY_WEIXIN_WAP";
	private static final String CHANNEL_IPAY_WAP = "IPAY_WEIXIN_WAP";
	
	private static final String CHANNEL_CIB_WAP = "CIB_WEIXIN_WAP";
	private static final String CHANNEL_FAC_WAP = "FAC_WEIXIN_WAP";
	private static final String CHANNEL_WEIXIN_SDK = "WEIXIN_SDK";
	
	private static final String SANDBOX_PAY_ACTION = "com.qihoo.gamecenter.sdk.pay.intent.action.SANDBOX_ALIPAY";
	
	private static final int ERROR_CODE_BAD_REQUEST = 400;
	private static final int ERROR_CODE_ORDER_PARAM = 4009909;
	
	private static final int ERROR_CODE_TOKEN_EXPIRED = 4010201;
	private static final int ERROR_CODE_TOKEN_INVALID = 4010202;
	
	private static final int ERROR_CODE_LOGIN_EXPIRED_1 = 4009911;
	private static final int ERROR_CODE_LOGIN_EXPIRED_2 = 4009912;
	private static final int ERROR_CODE_LOGIN_EXPIRED_3 = 4009913;
	private static final int ERROR_CODE_LOGIN_EXPIRED_4 = 4009914;
	
    /**
     * Nothing in this class reads or writes this flag beyond its initial value.
     */
    boolean started = false;

    /**
     * Stays null until an order reply arrives; each reply with a "code" or a zero "error_code"
     * overwrites it with its "order_id", or with "" when that key is absent.
     */
    String orderId = null;
    String payData;
    private Activity activity;
    private PayCallback payCallback;
    
    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which maps to false. On
     * Android 11 and later, a package not declared in the manifest's queries element also looks
     * absent, which is what the error log below points to.
     */
    private boolean isPackageInstalled(Context context,String packagename) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
          packageInfo = null;
        }
        return packageInfo != null;
   }

    public void startPay(Activity activity, String orderUrl, final PayCallback payCallback) {
        this.activity = activity;
        this.payCallback = payCallback;
        // Fails at once with FAILURE, before any order request, progress dialog or stats report.
        if(!isPackageInstalled(activity,"com.tencent.mm")){
            payCallback.onResult(PayErrorCode.FAILURE, "", "未安装微信客户端");
            Log.e("weixin","判断微信或支付宝是否存在失败。也许你的android targetSdk>=31,所以请检查是否在AndroidManifest.xml中配置了<queries>节点");
            return;
        }
        SdkLog.logVerbose("jw", "orderurl:" + orderUrl);
        PayStatsReporter.report(this.activity,true, "order_weixin_start", false,false,null);
       
        // Shown before the request starts and dismissed as the first step of the reply handler, so
        // every reply path, errors included, closes it.
        CouponManager.INSTANCE.showProgress(this.activity,
                ResourceStrings.getString(ResourceStrings.StringKey.pay_on_going));
        new OrderFetchTask(activity, new CancelableCallback() {
            @Override
            public void onJsonResult(final int errCode, final String errMsg, final JSONObject json) {
               CouponManager.INSTANCE.dismissProgress();
               SdkLog.logVerbose("jw", "json:" + json);
                // A nonzero errCode from the fetch task means the request itself failed; the
                // callback gets LOCERROR with that task's message, and the JSON is not inspected.
                if (errCode != 0) {
                    WeixinPayer.this.payCallback.onResult(PayErrorCode.LOCERROR, "", errMsg);
                    StatHelper.onEventWithParams(WeixinPayer.this.activity, "360sdk_pay_wxpay_fail", StatHelper.createReasonMap(errMsg));
                    PayStatsReporter.report(WeixinPayer.this.activity,true, "order_weixin_end_fail", true,false, errMsg);
                } else if (null != json) {
                    SdkLog.logDebug(LOG_TAG, "下单请求结果：" + json.toString());
                    String jsonString = json.toString();
                    
                    // This searches the whole JSON text, not the keys, so a value that merely
                    // contains "paydata" or "error_code" also matches. If neither test matches, the
                    // caller gets ORDER_FAILURE.
                    if (jsonString.indexOf("paydata") >= 0 && jsonString.indexOf("code") >= 0) {
                        // optString gives "" for a missing key, so a reply without "code" fails
                        // the "S" test below and goes to the failure branch.
                        String code = json.optString("code");
                        String paydata = json.optString("paydata");
                        orderId = json.optString("order_id");
                        // Only code "S" with a non-empty paydata starts the payment; paydata is
                        // kept in payData before launchWeixinPay parses it.
                        if ("S".equals(code) && !TextUtils.isEmpty(paydata)) {
                            SdkLog.logDebug(LOG_TAG, "下单成功：准备调用微信支付");
                            WeixinPayer.this.payData = paydata;
                            launchWeixinPay(paydata);
                            PayStatsReporter.report(WeixinPayer.this.activity,true, "order_weixin_end_succ", true,true,null);
                        } else {
                            SdkLog.logDebug(LOG_TAG, "下单失败：orderId=" + orderId + "，paydata=" + paydata);
                            StatHelper.onEventWithParams(WeixinPayer.this.activity, "360sdk_pay_wxpay_fail", StatHelper.createReasonMap(paydata));
                            // With an order id, the paydata text becomes the failure message. For
                            // example {"code":"F","paydata":"xyz","order_id":"123"} gives FAILURE
                            // with message "xyz", while the same reply without order_id gives
                            // ORDER_FAILURE with the order-number resource string.
                            WeixinPayer.this.payCallback.onResult(TextUtils.isEmpty(orderId) ? PayErrorCode.ORDER_FAILURE : PayErrorCode.FAILURE, "",
                                    TextUtils.isEmpty(orderId) ? ResourceStrings.getString(ResourceStrings.StringKey.order_num_achieve_fail) : paydata);
                            PayStatsReporter.report(WeixinPayer.this.activity,true, "order_weixin_end_fail", true,false, "订单格式有错");
                        }
                    } else if (jsonString.indexOf("error_code") >= 0) {
                        // A missing or non-numeric error_code falls back to Integer.MAX_VALUE,
                        // which is nonzero and matches none of the listed codes, so it reaches the
                        // generic ORDER_FAILURE branch below.
                        int errorCode = json.optInt("error_code",Integer.MAX_VALUE);
                        String errorMsg = json.optString("error");
                        // error_code 0 with an order id counts as already paid: SUCCESS is
                        // reported with that id and WeChat is never launched.
                        if (errorCode == 0) {
                            orderId = json.optString("order_id");
                            if (!TextUtils.isEmpty(orderId)) {
                                SdkLog.logDebug(LOG_TAG, "下单成功：不必调用");
                                WeixinPayer.this.payCallback.onResult(PayErrorCode.SUCCESS, orderId,
                                        "");
                                PayStatsReporter.report(WeixinPayer.this.activity,true, "order_weixin_end_succ", true,true,"登录失效");
                            } else {
                                SdkLog.logDebug(LOG_TAG, "下单失败：errCode=0，orderId=" + orderId +
                                		"errMsg："+errorMsg);
                                StatHelper.onEventWithParams(WeixinPayer.this.activity, "360sdk_pay_wxpay_fail", StatHelper.createReasonMap(errorCode + ":" + errorMsg));
                                // This branch is reached only when orderId is empty, so both
                                // conditionals pick ORDER_FAILURE and the order-number resource
                                // string.
                                WeixinPayer.this.payCallback.onResult(TextUtils.isEmpty(orderId) ? PayErrorCode.ORDER_FAILURE : PayErrorCode.FAILURE, "",
                                        TextUtils.isEmpty(orderId) ? ResourceStrings.getString(ResourceStrings.StringKey.order_num_achieve_fail) : errorMsg);
                                PayStatsReporter.report(WeixinPayer.this.activity,true, "order_weixin_end_fail", true,false, errorMsg);
                            }
                        } else {
                            SdkLog.logDebug(LOG_TAG, "下单失败");
                            StatHelper.onEventWithParams(WeixinPayer.this.activity, "360sdk_pay_wxpay_fail", StatHelper.createReasonMap(errorCode + ":" + errorMsg));
                            // Codes are tested in order. For example error_code 400 or 4009909
                            // gives ORDER_FAILURE with the server's "error" text, 4010201 gives
                            // TOKEN_INVALID, and 4009913 gives QT_INVALID.
                            if(errorCode ==ERROR_CODE_BAD_REQUEST || errorCode ==ERROR_CODE_ORDER_PARAM){
                                WeixinPayer.this.payCallback.onResult(PayErrorCode.ORDER_FAILURE,"",json.optString("error"));
                                PayStatsReporter.report(WeixinPayer.this.activity,true, "order_weixin_end_fail", true,false, json.optString("error"));
                            }else if( errorCode ==ERROR_CODE_TOKEN_EXPIRED || errorCode ==ERROR_CODE_TOKEN_INVALID ){
                                WeixinPayer.this.payCallback.onResult(PayErrorCode.TOKEN_INVALID, "", "登录已失效,请重新登录");
                                PayStatsReporter.report(WeixinPayer.this.activity,true, "order_weixin_end_fail", true,false, "登录失效");
                            }else if( (errorCode ==ERROR_CODE_LOGIN_EXPIRED_1
                                    || errorCode ==ERROR_CODE_LOGIN_EXPIRED_2)
                                    || ( errorCode ==ERROR_CODE_LOGIN_EXPIRED_4 || errorCode == ERROR_CODE_LOGIN_EXPIRED_3) ){
                                WeixinPayer.this.payCallback.onResult(PayErrorCode.QT_INVALID, "", "登录已失效,请重新登录");
                                PayStatsReporter.report(WeixinPayer.this.activity,true, "order_weixin_end_fail", true,false, "登录失效");
                            } else{
                                WeixinPayer.this.payCallback.onResult(PayErrorCode.ORDER_FAILURE, "", errorMsg);
                                PayStatsReporter.report(WeixinPayer.this.activity,true, "order_weixin_end_fail",true,false, errorMsg);
                            }

                        }
                    } else {
                        // Reached when the reply text contains neither pattern. ORDER_FAILURE
                        // comes back with an empty message, and unlike the other failure paths no
                        // stat event or report is sent.
                        WeixinPayer.this.payCallback.onResult(PayErrorCode.ORDER_FAILURE, "", "");
                    }
                } else {
                    // errCode was 0 but the task delivered no JSON object.
                    SdkLog.logDebug(LOG_TAG, "下单失败");
                    StatHelper.onEventWithParams(WeixinPayer.this.activity, "360sdk_pay_wxpay_fail", StatHelper.createReasonMap(""));
                    WeixinPayer.this.payCallback.onResult(PayErrorCode.ORDER_FAILURE, "", "");
                    PayStatsReporter.report(WeixinPayer.this.activity,true, "order_weixin_end_fail", true,false, "未知错误");
                }
            }
        }).execute(orderUrl);
    }

    public void launchWeixinPay(String orderInfo) {
        SdkLog.logDebug(LOG_TAG, "调用微信支付接口+orderInfo:" + orderInfo);
        PayStatsReporter.report(activity,true, "pay_weixin_start",false, false,null);
        // Every field starts as "" so that a parse failure below leaves empty values, not nulls,
        // for the channel checks.
        String channelType = "";
        String bankTradeCode = "";
        String innerTradeCode = "";
        String angentId = "";
        String url = "";
        String appid = "";
        String partnerid = "";
        String prepayid = "";
        String noncestr = "";
        String sign = "";
        String timestamp = "";
        String mpackage = "";
        String now_params = "";
        
        try {
        	JSONObject paramJObj=new JSONObject(orderInfo);
        	bankTradeCode=paramJObj.optString("bank_trade_code");
        	innerTradeCode=paramJObj.optString("inner_trade_code");
        	channelType=paramJObj.optString("channel_type");
        	url = paramJObj.optString("url");
        	angentId=paramJObj.optString("angent_id");
        	
        	// If now_params is missing, optString yields "" and the JSONObject constructor throws.
        	// The fields read above are already set, so the Heepay and page channels still work,
        	// but the SDK request fields stay empty.
        	now_params= paramJObj.optString("now_params");
        	SdkLog.logDebug(LOG_TAG, "000 = "+now_params);
        	JSONObject nowJson=new JSONObject(now_params);
        	appid=nowJson.optString("appid");  
    		partnerid=nowJson.optString("partnerid");    		
    		prepayid=nowJson.optString("prepayid");    		
    		mpackage=nowJson.optString("package");    		
    		noncestr=nowJson.optString("noncestr");    		
    		timestamp=nowJson.optString("timestamp");    		
    		sign=nowJson.optString("sign");
        	
        } catch (Exception e) {
            SdkLog.logError(LOG_TAG, e.toString());
        }
        
        // A non-empty channel_type that matches none of the names below launches nothing and makes
        // no callback from this method.
        if (!TextUtils.isEmpty(channelType)) {
            if (channelType.equals(CHANNEL_HEEPAY)) {
                // A missing agent id is replaced by a fixed default before calling the Heepay
                // plugin.
                if (TextUtils.isEmpty(angentId)) {
	            	angentId="1981634";
	            }
                payWithHeepay(bankTradeCode, innerTradeCode, angentId);
                APayContainer.weixinHeepayOrderId = orderId;
            } else if (channelType.equals(CHANNEL_HEEPAY_WAP)) {
                // Each web-page channel sets the "weixin_wap_pay" preference and publishes orderId
                // before opening the page, and the flag and id are set even when url is empty and
                // no page opens.
                PreferenceUtils.putBoolean( activity, "weixin_wap_pay", true );
                APayContainer.weixinWapOrderId = orderId;
                if (!TextUtils.isEmpty(url)) {
                    // The page is opened in landscape exactly when the activity's current
                    // configuration orientation is landscape.
                    openWapPage(activity, activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE, url);
                }
            } else if (channelType.equals(CHANNEL_IPAY_WAP)) {
            	PreferenceUtils.putBoolean( activity, "weixin_wap_pay", true );
                APayContainer.weixinWapOrderId = orderId;
                if (!TextUtils.isEmpty(url)) {
                    openWapPage(activity, activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE, url);
                }
            } else if (channelType.equals("CIB_WEIXIN_WAP")) {
            	PreferenceUtils.putBoolean( activity, "weixin_wap_pay", true );
                APayContainer.weixinWapOrderId = orderId;
                if (!TextUtils.isEmpty(url)) {
                    openWapPage(activity, activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE, url);
                }
            }  else if (channelType.equals("FAC_WEIXIN_WAP")) {
            	PreferenceUtils.putBoolean( activity, "weixin_wap_pay", true );
                APayContainer.weixinWapOrderId = orderId;
                if (!TextUtils.isEmpty(url)) {
                    openWapPage(activity, activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE, url);
                }
            } else if(channelType.equals(CHANNEL_WEIXIN_SDK)) {
            	PreferenceUtils.putBoolean( activity, "weixin_wap_pay", true );
                APayContainer.weixinWapOrderId = orderId;
                // The WeChat API object is created for the appid from now_params, and the PayReq
                // is filled field by field from that same object's keys.
                IWXAPI api = WXAPIFactory.createWXAPI(activity, appid);
                PayReq req = new PayReq();
                req.appId = appid;
    	        req.partnerId = partnerid;
    	        req.prepayId = prepayid;
    	        req.packageValue = mpackage;
    	        req.nonceStr = noncestr;
    	        req.timeStamp = timestamp;
    	        req.sign = sign;
                api.sendReq(req);
            } 
        } else {
        	// An empty or unparsable channel_type is handled like the web-page channels: flag set,
        	// order id stored, and a page opened only if url is present.
        	PreferenceUtils.putBoolean( activity, "weixin_wap_pay", true );
            APayContainer.weixinWapOrderId = orderId;
            if (!TextUtils.isEmpty(url)) {
                openWapPage(activity, activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE, url);
            }
        }
    }

    /**
     * Static, so it uses only its arguments and not the payer's fields.
     */
    public static void openWapPage(Activity activity, boolean isScreenLandscape, String url) {
    	CryptoUtils.prepare(activity);
        // Without a network connection, a toast is shown and nothing is started; no PayCallback is
        // involved here.
        if (!CryptoUtils.isNetworkConnected(activity)) {
            ToastUtil.showToastDefault(activity, LoginTexts.getText(LoginTexts.TextKey.network_not_connected));
            return;
        }
        try {
            // The container activity is looked up by name at run time. If the class is absent,
            // forName throws and the catch below only logs it.
            Class<?> cls = Class.forName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
            if (null != cls) {
                Intent intent = new Intent();
                intent.putExtra("function_code", 263);
                intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "微信支付");
                intent.putExtra("WEBVIEW_LAYER_EXTRA_URL", url);
                intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
                intent.putExtra("screen_orientation", isScreenLandscape);
                intent.putExtra("is_in_sdk_call", true);
                // An explicit component in the calling app's own package, so the intent resolves
                // only to that class.
                intent.setClassName(activity.getPackageName(), cls.getName());
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            SdkLog.logError(LOG_TAG, "", e);
        }
    }

    // Heepay expects "bankTradeCode,agentId,innerTradeCode,30"
    private void payWithHeepay(String bankTradeCode, String innerTradeCode, String angentId) {
        StringBuilder sb = new StringBuilder();
        // Parts are joined as they are, so empty values still keep their commas. For example
        // bankTradeCode "B1", agent "A" and inner "I" give "B1,A,I,30", and an empty bankTradeCode
        // gives ",A,I,30".
        sb.append(bankTradeCode);
        sb.append(",");
        sb.append(angentId);
        sb.append(",");
        sb.append(innerTradeCode);
        sb.append(",");
        sb.append("30");
        String params = sb.toString();
        // The Heepay plugin is given the activity stored by startPay together with the joined
        // parameter string.
        HPlugin.pay(activity, params);
    }
    /**
     * True only for the back key; the event argument is not consulted.
     */
    public boolean isBackKey(final int keyCode, final KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
