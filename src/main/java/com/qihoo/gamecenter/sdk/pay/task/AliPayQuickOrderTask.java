/*
 * Builds and posts a signed order request with the fixed bank code ZFB_DAIKOU, and returns the
 * server's reply text. doInBackground first reads the logged-in user's cookies and RSA-encrypts
 * them as JSON. It then gathers the order fields from the Intent given at construction into a
 * TreeMap and adds optional device, risk and coupon fields. Finally it signs the map and posts it
 * as a form to orderUrl. If no cookies are available it returns null before building anything, so
 * the caller must handle a null result.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.DeviceIdProvider;
import com.qihoo.gamecenter.sdk.common.crypto.RsaUtils;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.request.BaseTask;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.JsonUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.pay.card.CreditPayUtil;
import com.qihoo.gamecenter.sdk.pay.payutil.PayStatHelper;
import com.qihoo.gamecenter.sdk.pay.payutil.PayUiHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps its own copies of the context and intent next to those passed to BaseTask; every request
 * field is read from intent2 and context2.
 */
public class AliPayQuickOrderTask extends BaseTask
{
    private static final String TAG = "ALiPayQuickOrderTask";
    private HttpExecutor requester;
    private Context context2;
    private Intent intent2;
    /**
     * When true, the coupon and qcoin fields are never added, whatever extras the intent carries.
     */
    private boolean skipCoupon;
    /**
     * The endpoint the signed form is posted to; it is supplied by the caller, not built here.
     */
    private String orderUrl;

    public AliPayQuickOrderTask(Context context, Intent intent, boolean skipCoupon, String orderUrl) {
        super(context, intent);
        this.skipCoupon = skipCoupon;
        this.context2 = context;
        this.intent2 = intent;
        this.requester = new HttpExecutor(context);
        this.orderUrl = orderUrl;
    }
    
    

    @Override
    protected String doInBackground(String... arg) {
        // Without cookies there is nothing to put in pay_info1, so the task returns null at once.
        String[] cookies = CurrentUser.getCookies();
        if (cookies == null) {
            SdkLog.logWarn(TAG, "Cookies are null!");
            return null;
        }
        // Each non-empty cookie is stored with its first two characters stripped, under Q for the
        // first and T for the second; an empty cookie is left out, so the map can end up empty.
        Map<String, Object> cookieMap = new HashMap<>();
        if (!TextUtils.isEmpty(cookies[0]))
            cookieMap.put("Q", cookies[0].substring(2));
        if (!TextUtils.isEmpty(cookies[1]))
            cookieMap.put("T", cookies[1].substring(2));
        String cookieJson = JsonUtils.mapToJson(cookieMap);
        // Only logs whether the JSON is non-empty and masks its content.
        SdkLog.logDebug("ALiPayQuickOrderTask", new Object[] { "The QT cookie str = ", TextUtils.isEmpty(cookieJson) ? "" : "***" });
        String encryptedCookies = RsaUtils.getInstance().encrypt(cookieJson);
        // A TreeMap keeps its keys sorted, so signParams always sees the parameters in the same
        // order, whatever order they were put in.
        TreeMap sorter = new TreeMap();
        sorter.put("access_token", this.intent2.getStringExtra("access_token"));
        sorter.put("amount", this.intent2.getStringExtra("pay_amount"));
        sorter.put("daikou_token", this.intent2.getStringExtra("daikou_token"));
        sorter.put("app_ext1", this.intent2.getStringExtra("app_ext_1"));
        sorter.put("app_ext2", this.intent2.getStringExtra("app_ext_2"));
        sorter.put("qone_ext1", this.intent2.getStringExtra("qone_ext1"));
        sorter.put("qone_ext2", this.intent2.getStringExtra("qone_ext2"));
        sorter.put("qone_ext3", this.intent2.getStringExtra("qone_ext3"));
        sorter.put("app_key", FileUtils.getAppKey(this.context2));
        sorter.put("app_order_id", this.intent2.getStringExtra("app_order_id"));
        sorter.put("app_uid", this.intent2.getStringExtra("app_user_id"));
        sorter.put("app_uname", this.intent2.getStringExtra("app_user_name"));
        sorter.put("bank_code", "ZFB_DAIKOU");
        sorter.put("notify_uri", this.intent2.getStringExtra("notify_uri"));
        sorter.put("return_uri", String.valueOf(new StringBuilder("qihooonlinepay://").append(this.context2.getPackageName())));
        sorter.put("platform_id", "10");
        sorter.put("pay_mode", "21");
        sorter.put("product_id", this.intent2.getStringExtra("product_id"));
        sorter.put("product_name", this.intent2.getStringExtra("product_name"));
        sorter.put("sign_type", "md5");
        sorter.put("user_id", this.intent2.getStringExtra("qihoo_user_id"));
        sorter.put("order_source", this.intent2.getStringExtra("order_source_real"));
        String src_id = FileUtils.getSrc(this.context2);
        sorter.put("src", src_id);
        sorter.put("sign_attr", "1");
        sorter.put("ret_orderid", "1");
        // pay_info1 carries the RSA-encrypted cookie JSON built above, and crypt_type is sent as
        // rsa alongside it.
        sorter.put("pay_info1", encryptedCookies);
        sorter.put("crypt_type", "rsa");
        String token_id = this.intent2.getStringExtra("token_id");
        String order_token = this.intent2.getStringExtra("order_token");
        // token_id and order_token are sent only when the intent holds non-empty values for them.
        if (!TextUtils.isEmpty(token_id))
            sorter.put("token_id", token_id);
        if (!TextUtils.isEmpty(order_token))
            sorter.put("order_token", order_token);
        // The coupon fields are considered only when the intent has a non-empty bank_code extra;
        // the bank_code parameter itself stays ZFB_DAIKOU.
        if (!TextUtils.isEmpty(this.intent2.getStringExtra("bank_code"))) {
            long amount = 0L;
            try {
                // A missing or non-numeric pay_amount is swallowed and leaves amount at 0, and
                // that 0 then goes to isInvalidAmount.
                amount = Long.parseLong(this.intent2.getStringExtra("pay_amount"));
            } catch (Exception e) {
            }
            // Coupon data is added only if the amount passes isInvalidAmount, skipCoupon is false
            // and the order_source extra is not "1". This check reads order_source, while the
            // order_source parameter above comes from order_source_real.
            if ((!PayUiHelper.isInvalidAmount(amount)) && (!this.skipCoupon) && (!"1".equals(this.intent2.getStringExtra("order_source")))) {
                sorter.put("coupon_code", this.intent2.getStringExtra("coupon_id"));
                sorter.put("coupon_amount", this.intent2.getStringExtra("coupon_amount"));
                boolean useQihoobi = this.intent2.getBooleanExtra("use_qihoobi", false);
                // use_qihoobi defaults to false when the extra is absent, and only then are
                // qcoin_amount and yaphonepwd_token left out.
                if (useQihoobi) {
                    sorter.put("qcoin_amount", this.intent2.getStringExtra("qihoo_amount"));
                    sorter.put("yaphonepwd_token", this.intent2.getStringExtra("pay_token"));
                }
            }
        }
        sorter.put("is_qiku", CurrentUser.isQiku()?"1":"0");
        String channel = DeviceIdProvider.getChannel(this.context2);
        sorter.put("channel", channel); // 渠道号
        
        SdkLog.logDebug("ALiPayQuickOrderTask", new Object[] { "yaphonepwd_token:" + (TextUtils.isEmpty(this.intent2.getStringExtra("pay_token")) ? "" : "***") });
        SdkLog.logDebug("ALiPayQuickOrderTask", new Object[] { "qcoin_amount:" + this.intent2.getStringExtra("qihoo_amount") });
        
        // has_qcoinpwd is always sent as 0, whichever branch ran above.
        sorter.put("has_qcoinpwd", "0");
        sorter.put("is_sign_pay", this.intent2.getStringExtra("is_sign_pay"));
        
        // device_info, quick_info and risk_control are each optional; each is put only when its
        // helper returns a non-empty string.
        String device_info = FileUtils.getDeviceInfo(this.context2);
        if (!TextUtils.isEmpty(device_info)) {
            sorter.put("device_info", device_info);
        }
        
        String quick_info = CreditPayUtil.encryptBaseInfo(this.context2);
        if (!TextUtils.isEmpty(quick_info)) {
            sorter.put("quick_info", quick_info);
        }
        
        String risk_control = CreditPayUtil.encryptDeviceInfo(this.context2);
        if (!TextUtils.isEmpty(risk_control)) {
            sorter.put("risk_control", risk_control);
        }
        
        // The sandbox-only st parameter is put before signing, so it is part of the map that gets
        // signed.
        if(QhSdkToggle.getInstance().isSandBox()) {
            sorter.put("st", PayStatHelper.buildTimedSignedParams("1"));
    	}
        
        // signParams writes the signature into this same map (CheckoutCounterReportTask reads sign
        // back from its map the same way). It must therefore run after every other put and before
        // the post.
        FileUtils.signParams(sorter, FileUtils.getSignKey(this.context2));
        SdkLog.logVerbose("jw", new Object[] { "get orderurl:" + this.orderUrl + "?***" });
        // These logs mask the values; only the URL and the parameter names are printed.
        SdkLog.logDebug("ALiPayQuickOrderTask", new Object[] { this.orderUrl, "?", "***" });
        SdkLog.logDebug("ALiPayQuickOrderTask", new Object[] { this.orderUrl, "?", sorter.keySet() });
        String res = null;
        // Returns the raw response text unparsed.
        res=this.requester.postForm(this.orderUrl, sorter);
        return res;
    }
}
