/*
 * Places a Q-coin payment order. doInBackground reads the login cookies, builds a parameter map
 * from the payment Intent and device data, and posts it as a form to the order endpoint, returning
 * the response text. Without cookies it logs a warning and returns null before any parameter is
 * built. The first two cookie values, each minus its first two characters, are packed into JSON
 * under Q and T, RSA-encrypted and sent as pay_info1. The parameter set largely matches
 * CardPayTask but fixes bank_code to MOBILE_QCOIN and adds coupon, Q-coin amount and payment-token
 * fields.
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
import com.qihoo.gamecenter.sdk.common.stat.qos.QhOaidUtils;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.JsonUtils;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.pay.card.CreditPayUtil;
import com.qihoo.gamecenter.sdk.pay.payutil.PayStatHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

public class QCoinOrderTask extends BaseTask {

    private static final String LOG_TAG = "QiHooCoinOrderTask";
    private static final String ORDER_URL = "https://gamepay.example/internal/mobile_pay.json?";
    /**
     * Used for every helper call in doInBackground and for the HttpExecutor built in the
     * constructor.
     */
    private Context taskContext;
    private HttpExecutor httpClient;

    public QCoinOrderTask(Context c, Intent i) {
        super(c, i);
        taskContext = c;
        httpClient = new HttpExecutor(taskContext);
    }

    @Override
    protected String doInBackground(String... args) {
        String[] qt = CurrentUser.getCookies();
        if (qt == null) {
            SdkLog.logWarn(LOG_TAG, "Cookies are null!");
            return null;
        }

        Map<String, Object> qtMap = new HashMap<String, Object>();

        // Each cookie value is added only when non-empty, so an empty entry leaves its key out of
        // the JSON.
        if (!TextUtils.isEmpty(qt[0])) {
            qtMap.put("Q", qt[0].substring(2));
        }
        if (!TextUtils.isEmpty(qt[1])) {
            qtMap.put("T", qt[1].substring(2));
        }
        String qt_str = JsonUtils.mapToJson(qtMap);
        SdkLog.logDebug(LOG_TAG, "The QT cookie str = ", "***");
        // Only *** is logged before encryption, so the plain cookie JSON never reaches the log.
        qt_str = RsaUtils.getInstance().encrypt(qt_str);
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", intent.getStringExtra("access_token"));
        params.put("amount", intent.getStringExtra("pay_amount"));
        params.put("app_ext1", intent.getStringExtra("app_ext_1"));
        params.put("app_ext2", intent.getStringExtra("app_ext_2"));
        params.put("qone_ext1", intent.getStringExtra("qone_ext1"));
        params.put("qone_ext2", intent.getStringExtra("qone_ext2"));
        params.put("qone_ext3", intent.getStringExtra("qone_ext3"));
        params.put("app_key", FileUtils.getAppKey(taskContext));
        params.put("app_order_id", intent.getStringExtra("app_order_id"));
        params.put("app_uid", intent.getStringExtra("app_user_id"));
        params.put("app_uname", intent.getStringExtra("app_user_name"));
        params.put("bank_code", "MOBILE_QCOIN");
        params.put("notify_uri", intent.getStringExtra("notify_uri"));
        params.put("platform_id", "2");
        params.put("pay_mode", "21");
        params.put("product_id", intent.getStringExtra("product_id"));
        params.put("product_name", intent.getStringExtra("product_name"));
        params.put("sign_type", "md5");
        params.put("user_id", intent.getStringExtra("qihoo_user_id"));
        params.put("src", FileUtils.getSrc(taskContext));

        params.put("sign_attr", "1");

        params.put("ret_orderid", "1");

        params.put("pay_info1", qt_str);

        params.put("crypt_type", "rsa");

        // Extra names differ from parameter names here: coupon_id becomes coupon_code,
        // qihoo_amount becomes qcoin_amount and pay_token becomes yaphonepwd_token.
        params.put("coupon_code", intent.getStringExtra("coupon_id"));
        params.put("coupon_amount", intent.getStringExtra("coupon_amount"));
        params.put("qcoin_amount", intent.getStringExtra("qihoo_amount"));
        params.put("yaphonepwd_token", intent.getStringExtra("pay_token"));

        params.put("is_qiku", CurrentUser.isQiku() ? "1" : "0");

        //渠道号
        params.put("channel", DeviceIdProvider.getChannel(taskContext));
        SdkLog.logDebug(LOG_TAG, "yaphonepwd_token:***");
        SdkLog.logDebug(LOG_TAG, "qcoin_amount:" + intent.getStringExtra("qihoo_amount"));
        // has_qcoinpwd is sent only when the stored pay_pwd_switch is 0 and qcoin_pwd_switch is 1;
        // any other combination omits the key.
        if (PreferenceUtils.getInt2(taskContext, "pay_pwd_switch") == 0 && PreferenceUtils.getInt2(taskContext, "qcoin_pwd_switch") == 1) {
            params.put("has_qcoinpwd", "1");
        }
        //设备信息
        String deviceInfo = FileUtils.getDeviceInfo(taskContext);   //设备信息
        if (!TextUtils.isEmpty(deviceInfo)) {
            params.put("device_info", deviceInfo);
        }
        //快付接入
        String quickInfo = CreditPayUtil.encryptBaseInfo(taskContext);
        if (!TextUtils.isEmpty(quickInfo)) {
            params.put("quick_info", quickInfo);
        }
        //快付接入 风控
        String riskControl = CreditPayUtil.encryptDeviceInfo(taskContext);
        if (!TextUtils.isEmpty(riskControl)) {
            params.put("risk_control", riskControl);
        }

        if (QhSdkToggle.getInstance().isSandBox()) {
            params.put("st", PayStatHelper.buildTimedSignedParams("1"));
        }
        FileUtils.signParams(params, FileUtils.getSignKey(taskContext));
        // As in CardPayTask, m2, qdas_m2 and oaid are put after signParams has been called, so
        // that call does not get them.
        params.put("m2", FileUtils.getM2(taskContext));

        //获取qdas_m2和oaid
        try {
            // Both lookups run before either put, so an exception in either leaves out both keys;
            // a null result becomes an empty string.
            String qdas_m2 = QhOaidUtils.getQdasM2(taskContext);
            SdkLog.logDebug("qh_oaid", "7qdasM2=", qdas_m2);
            String oaid = QhOaidUtils.getOaidFromSdk();
            SdkLog.logDebug("qh_oaid", "7oadi=", oaid);
            params.put("qdas_m2", (qdas_m2 == null ? "" : qdas_m2));
            params.put("oaid", (oaid == null ? "" : oaid));
        } catch (Exception e) {
        }

        // The sorted map is copied into the plain map that postForm takes.
        Map<String, String> httpParams = new HashMap<String, String>();
        Set<Entry<String, String>> entries = params.entrySet();
        for (Entry<String, String> entry : entries) {
            if (entry != null) {
                SdkLog.logDebug(LOG_TAG, entry.getKey(), "=", "***");
                httpParams.put(entry.getKey(), entry.getValue());
            }
        }


        // Only the key names are logged here; values appear as ***, both in the loop above and in
        // the next line.
        SdkLog.logDebug(LOG_TAG, ORDER_URL, "?", params.keySet());
        SdkLog.logDebug(LOG_TAG, ORDER_URL, "?", "***");
        return httpClient.postForm(ORDER_URL, httpParams);
    }

}
