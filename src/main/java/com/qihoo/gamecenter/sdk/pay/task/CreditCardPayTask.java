/*
 * Builds the POST request for a bank-card quick payment and turns the server's JSON reply into a
 * result object. The constructor keeps the launching Intent, whose extras supply the order and
 * user fields, plus a flag. getParams reads seventeen positional arguments and merges them with
 * those extras and device data. It encrypts the card details, signs the map, then adds identifiers
 * after signing. getPostUrl and the debug log in getParams choose the endpoint by the same rule,
 * and parseContent fills CreditCardPayResult with payment details only when error_code is zero.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.DeviceIdProvider;
import com.qihoo.gamecenter.sdk.common.http.BaseTask;
import com.qihoo.gamecenter.sdk.common.http.BaseTask.ResponseCallback;
import com.qihoo.gamecenter.sdk.common.stat.qos.QhOaidUtils;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.pay.card.CreditPayUtil;
import com.qihoo.gamecenter.sdk.pay.payutil.PayStatHelper;
import com.qihoo.gamecenter.sdk.pay.payutil.PayUiHelper;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Typed on CreditCardPayResult, so the callback receives whatever parseContent builds.
 */
public class CreditCardPayTask extends BaseTask<CreditCardPayTask.CreditCardPayResult> {

	/**
	 * When this is true, or when the intent's order_source extra is "1", the create-order endpoint
	 * is chosen and the coupon and coin fields are left out of the request.
	 */
	private boolean useCreateOrder = false;
	
	/**
	 * The intent must not be null, because getParams and getPostUrl read its extras without
	 * checking it.
	 */
	public CreditCardPayTask(Context ctx, boolean useCreateOrder, ResponseCallback<CreditCardPayResult> callback, Intent intent) {
		super(ctx, callback, true);
		this.intent = intent;
		this.useCreateOrder = useCreateOrder;
	}
	
	private static final String TAG = "OACreditCardPayTask";
	private Intent intent;
	
	private static final String MOBILE_PAY_URL = "https://gamepay.example/internal/mobile_pay.json";
	
	private static final String CREATE_ORDER_URL = "https://gamepay.example/recharge/create_order.json";
	
	@Override
	protected String getUrl(Context ctx, String... params) {
		return null;
	}

	@Override
	protected Map<String, String> getParams(Context ctx, String... params) {

        SdkLog.logDebug(TAG, "getPostParams");
		// The params length check runs only while the sandbox toggle is on; with fewer than
		// MIN_PARAM_COUNT entries it throws IllegalArgumentException.
		if(QhSdkToggle.getInstance().isSandBox()) {

        if (params == null || params.length < MIN_PARAM_COUNT) {
            throw new IllegalArgumentException("@BankCardPay: Length of params is illegal!");
        	}
		}

        // Arguments are positional, from the card number at index 0 to yaphonepwdToken at index
        // 16, so callers must pass them in exactly this order.
        String cardNo = getArg(0, params);
        String expire = getArg(1, params);
        String cardHolder = getArg(2, params);
        String cardSecurity = getArg(3, params);
        String mobile = getArg(4, params);
        String amount = getArg(5, params);
        String verifyCode = getArg(6, params);
        String qihooUserId = getArg(7, params);
        String orderId = getArg(8, params);
        String bindId = getArg(9, params);
        String certNum = getArg(10, params);
        String statData = getArg(11, params);
        String cardPwd = getArg(12, params);
        String couponCode = getArg(13, params);
        String couponAmount = getArg(14, params);
        String qcoinAmount = getArg(15, params);
        String yaphonepwdToken = getArg(16, params);
        
        // A TreeMap keeps its keys in String order, so every pass over the map, signing included,
        // sees the same sequence.
        TreeMap<String, String> postParams = new TreeMap<String, String>();
        //post 固定参数
        postParams.put("app_key",FileUtils.getAppKey(ctx));
        postParams.put("pay_mode","21");  //新版充值中心取值21
        postParams.put("platform_id", "2");
        postParams.put("notify_uri",intent.getStringExtra("notify_uri"));
        // 商品id
        postParams.put("product_id", intent.getStringExtra( "product_id"));
        // 商品名称
        postParams.put("product_name", intent.getStringExtra("product_name"));
        postParams.put("amount", amount);
        // 游戏账号名
        postParams.put("app_uname", intent.getStringExtra("app_user_name"));
        postParams.put("app_uid", intent.getStringExtra("app_user_id"));
        postParams.put("app_ext1",intent.getStringExtra("app_ext_1"));
        postParams.put("app_ext2",intent.getStringExtra("app_ext_2"));
        postParams.put("qone_ext1",intent.getStringExtra("qone_ext1"));
        postParams.put("qone_ext2",intent.getStringExtra("qone_ext2"));
        postParams.put("qone_ext3",intent.getStringExtra("qone_ext3"));
        postParams.put("user_id", intent.getStringExtra("qihoo_user_id"));
        // 签名类型
        postParams.put("sign_type", "md5");
        // 签名参数
        postParams.put("sign_attr", "1");
        // 银行代码
        postParams.put("bank_code", "BANK_QUICKPAY");
        //CP订单ID
        postParams.put("app_order_id", intent.getStringExtra("app_order_id"));
        postParams.put("crypt_type", "rsa");
        // AccessToken
        postParams.put("access_token", intent.getStringExtra("access_token"));
        //渠道号
        postParams.put("src", FileUtils.getSrc(ctx));
        postParams.put("ret_orderid", "1");
        
        boolean isQiKu = CurrentUser.isQiku();
        String isQikuStr = isQiKu ? "1" : "0";
        postParams.put("is_qiku", isQikuStr);
        
        postParams.put("channel", DeviceIdProvider.getChannel(ctx));
        String tokenId = intent.getStringExtra("token_id");
        String orderTokenId = intent.getStringExtra("order_token");
        // token_id and order_token are added only when non-empty, so a missing extra leaves the
        // key out instead of sending an empty value.
        if(!TextUtils.isEmpty(tokenId)){
        	postParams.put("token_id", tokenId);
        }
        if(!TextUtils.isEmpty(orderTokenId)){
        	postParams.put("order_token", orderTokenId);
        }
        
        postParams.put("order_source", intent.getStringExtra("order_source_real"));
        
        //调用下单接口不用传递如下参数
        if (!useCreateOrder && !"1".equals(intent.getStringExtra("order_source")) && !PayUiHelper.isInvalidAmount(Long.parseLong(amount))) {
    		// These are added only on the mobile-pay path with a valid amount. Once the first two
    		// tests pass, amount must parse as a long, or Long.parseLong throws
    		// NumberFormatException.
    		postParams.put("coupon_code", couponCode);
            postParams.put("coupon_amount", couponAmount);
            // The coin amount and phone-password token are sent only when the use_qihoobi extra is
            // true; it defaults to false.
            if(intent.getBooleanExtra("use_qihoobi", false)){
            	postParams.put("qcoin_amount", qcoinAmount);
                postParams.put("yaphonepwd_token", yaphonepwdToken);
            }
        }
        
        String deviceInfo = FileUtils.getDeviceInfo(ctx);

        if (!TextUtils.isEmpty(deviceInfo)) {
            postParams.put("device_info", deviceInfo);
        }
        
        // All card fields go into a single quick_info value, with the last three arguments passed
        // as null. If encryption returns an empty string the key is skipped, and risk_control
        // below follows the same rule.
        String encryptedCreditInfo = CreditPayUtil.encryptCreditInfo(ctx, bindId, cardNo, expire,
        		cardSecurity, mobile, certNum, cardHolder, cardPwd, null, null, null);
        if (!TextUtils.isEmpty(encryptedCreditInfo)) {
            postParams.put("quick_info", encryptedCreditInfo);
        }
        
        String risk_control = CreditPayUtil.encryptDeviceInfo(ctx);
        if(!TextUtils.isEmpty(risk_control)){
        	postParams.put("risk_control", risk_control);
        }
        
        // st is added only in sandbox mode and before signParams runs, so it is in the map that
        // gets signed.
        if(QhSdkToggle.getInstance().isSandBox()) {

		String encryptedStatData = PayStatHelper.buildTimedSignedParams(statData);
		postParams.put("st", encryptedStatData);
	}
       
        // Every field added above is in the map when signParams runs. m2, qdas_m2 and oaid are put
        // in afterwards, so signParams never sees them.
        FileUtils.signParams(postParams, FileUtils.getSignKey(ctx));
        
        //qdas m2
        postParams.put("m2",FileUtils.getM2(ctx));
        
        // Any exception from these lookups is caught and ignored, so the request still goes out.
        // An empty lookup result is sent as an empty string.
        try{
	        String oaidm2 = QhOaidUtils.getQdasM2(ctx);
	        SdkLog.logDebug("qh_oaid", "2qdasM2=", oaidm2);
	        String oaid = QhOaidUtils.getOaidFromSdk();
	        SdkLog.logDebug("qh_oaid", "2oaid=", oaid);
	        postParams.put("qdas_m2",TextUtils.isEmpty(oaidm2) ? "" : oaidm2);
	        postParams.put("oaid", TextUtils.isEmpty(oaid) ? "" : oaid);
        }catch(Exception e){
        	
        }
        
        // Logs the endpoint that getPostUrl would return, with the query masked, and then only the
        // key names, never the values.
        SdkLog.logDebug(TAG, (useCreateOrder || "1".equals(intent.getStringExtra("order_source")) ? CREATE_ORDER_URL : MOBILE_PAY_URL), "?", "***");
        SdkLog.logDebug(TAG, "" + postParams.keySet());
        
        return postParams;
	
	}
	
	@Override
	protected String getPostUrl(){
		// Example: with useCreateOrder false and order_source "1", CREATE_ORDER_URL is still
		// chosen. Only false together with any other order_source gives MOBILE_PAY_URL.
		return (useCreateOrder || "1".equals(intent.getStringExtra("order_source")) ? CREATE_ORDER_URL : MOBILE_PAY_URL);
	}

	@Override
	protected CreditCardPayResult parseContent(JSONObject json) {
		if (json == null) return null;
		
		// error_code defaults to -1 when absent, so a reply without it counts as a failure.
		// errorCode and error are set on every result.
		int errorCode = json.optInt("error_code", -1);
        String error = json.optString("error");
        String orderId = json.optString("order_id");
        String cpParam = json.optString("cp_param");
        int status = json.optInt("status", -1);
        String payRet = json.optString("pay_ret");
        
        CreditCardPayResult result = new CreditCardPayResult();
        result.setErrorCode(errorCode);
        result.setError(error);
        
		// When the reply is not a success, the payment fields keep their defaults: null strings
		// and zero ints.
		if (result.isSuccess()) {
			result.setOrderId(orderId);
			result.setCpParam(cpParam);
			result.setStatus(status);
			result.setPayRet(payRet);
			// Flags are read with optInt, which gives 0 when a key is missing, so a missing flag
			// reads as false through the is... helpers.
			result.needConfirmPay = json.optInt("need_confirm_pay");
			result.needSendSms = json.optInt("need_send_sms");
			result.hasSendSms = json.optInt("has_send_sms");
			result.channelType = json.optString("channel_type");
			result.smsCodeLen = json.optInt("smscodelen");
			// hasSendSms is set before the isSmsSent check below, and that check decides whether
			// interval is read; otherwise interval stays 0.
			result.needCardPwd = json.optInt("need_card_pwd");
			
			if(result.isSmsSent())
				result.interval = json.optInt("interval", 0);
        }
		
		// Null is returned only for null JSON; an error reply still yields a result that carries
		// its code and message.
		return result;
		
	}
	
	/**
	 * Holds one reply. parseContent writes the flag fields directly, because it belongs to the
	 * enclosing class.
	 */
	public static class CreditCardPayResult {
		
		public static final int CODE_OK = 0;
		
		public static final int CODE_PAY_ERROR_1 = 4009916;
		public static final int CODE_PAY_ERROR_2 = 4009912;
		public static final int CODE_PAY_ERROR_3 = 4009911;
		
        private int errorCode;
        
        private String error;
        
        private String orderId;
        private String cpParam;
        private int status;
        private String payRet;
        
        private int needConfirmPay;
        private int needSendSms;
        private int hasSendSms;
        private int needCardPwd;
        private String channelType;
        private int smsCodeLen;
        private int interval = 0;
		
		public int getNeedCardPwd() {
			return needCardPwd;
		}

		public int getNeedConfirmPay() {
			return needConfirmPay;
		}

		public int getNeedSendSms() {
			return needSendSms;
		}

		public String getOrderId() {
			return orderId;
		}

		public String getPayRet() {
			return payRet;
		}

		public int getSmsCodeLen() {
			return smsCodeLen;
		}

		public int getStatus() {
			return status;
		}

		/**
		 * Each is... helper treats any nonzero value as true, so need_card_pwd 2 gives true and 0
		 * gives false.
		 */
		public boolean isNeedCardPwd() {
			return needCardPwd != 0;
		}

		public boolean isNeedConfirmPay() {
			return needConfirmPay != 0;
		}

		public boolean isNeedSendSms() {
			return needSendSms != 0;
		}

		/**
		 * Success means errorCode is exactly 0, so the -1 default from parseContent always counts
		 * as a failure.
		 */
		public boolean isSuccess() {
			return errorCode == CODE_OK;
		}

		public boolean isSmsSent() {
			return hasSendSms != 0;
		}
        
        public void setError(String error) {
            this.error = error;
        }
		
		public String getError() {
			return error;
		}
		
		public int getErrorCode() {
			return errorCode;
		}
		
		public int getHasSendSms() {
			return hasSendSms;
		}
		
		public int getInterval() {
			return interval;
		}

		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}
		
		public String getCpParam() {
			return cpParam;
		}

		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}

		public void setPayRet(String payRet) {
			this.payRet = payRet;
		}

		public void setCpParam(String cpParam) {
			this.cpParam = cpParam;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getChannelType() {
			return channelType;
		}
		
	}
	
	/**
	 * 17 matches the indices 0 through 16 that getParams reads.
	 */
	public static final int MIN_PARAM_COUNT = 17;

}
