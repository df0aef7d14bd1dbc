/*
 * Helpers for the payment flow: building and signing the order request URL, launching related
 * screens, reading streams, checking intent extras and installed packages, and choosing error and
 * tip text. generatePayUrl picks a base address from the noCoupon flag, the order_source extra and
 * offline mode, then appends device identifiers. It then calls buildPayParams, which uses a toggle
 * to pick one of two builders. Both builders copy intent extras into a sorted TreeMap and pass it
 * to FileUtils.signParams with the sign key. Each launch method copies the caller's intent, adds a
 * function_code and an in-SDK flag, and starts an activity.
 */
package com.qihoo.gamecenter.sdk.pay.payutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.DeviceIdProvider;
import com.qihoo.gamecenter.sdk.common.pay.ResourceStrings;
import com.qihoo.gamecenter.sdk.common.pay.ResourceStrings.StringKey;
import com.qihoo.gamecenter.sdk.common.stat.qos.QhOaidUtils;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.JsonUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.pay.CouponInfo;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.card.CreditPayUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.TreeMap;

public class PayHelper {
    private static final String TAG = "QiHooPayHelper";
    /**
     * Extra keys for coupon and payment data; the builders below read coupon_id and coupon_amount
     * as literal strings that match the first two.
     */
    public static final String COUPON_ID_KEY = "coupon_id";
    public static final String COUPON_AMOUNT_KEY = "coupon_amount";
    public static final String COUPON_LIMIT_KEY = "coupon_limit";
    public static final String PAY_AMOUNT_KEY = "pay_amount";
    public static final String PAY_TYPE_FLAG_KEY = "pay_type_flag";
    public static ArrayList<CouponInfo> payList;

    // 将域名解析为ip
    public static String resolveHost(String url) {
        // The result stays empty when the lookup fails, because UnknownHostException is only
        // logged, so callers must treat an empty string as no address. InetAddress.getByName may
        // block on a DNS lookup.
        String ip = "";

        try {
            InetAddress address = InetAddress.getByName(extractHost(url));
            ip = address.getHostAddress();
        } catch (UnknownHostException e) {
            SdkLog.logError(TAG, e.toString());
        }
        return ip;
    }

    // 获得请求路径的域名
    public static String extractHost(String url) {
        int beginIndex = 2 + url.indexOf('/');
        int endIndex = url.indexOf('/', beginIndex);
        if (endIndex == -1)
            return url.substring(beginIndex);

        return url.substring(beginIndex, endIndex);
    }

    private static String buildPayParams(Context context, Intent intent, boolean des) {
        // The toggle chooses the builder; des is the noCoupon flag passed from generatePayUrl and
        // only decides whether coupon and coin fields may be added.
        if (QhSdkToggle.getInstance().isDanjiInHost(TAG)) {
            return buildHostParams(context, intent, des);
        } else {
            return buildLegacyParams(context, intent, des);
        }

    }

    /**
     * Unlike the legacy builder, this sends m2_id from FileUtils instead of user_id when no user
     * id extra is present. Keys stay in alphabetical order in the TreeMap before they are handed
     * to signing.
     */
    private static String buildHostParams(Context context, Intent intent, boolean des) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        String qihooUserId = intent.getStringExtra("qihoo_user_id");
        if (TextUtils.isEmpty(qihooUserId)) {
            params.put("m2_id", FileUtils.getM2(context));
        } else {
            params.put("user_id", qihooUserId);
        }
        String accessToken = intent.getStringExtra("access_token");
        params.put("access_token", accessToken);
        String payAmount = intent.getStringExtra("pay_amount");
        params.put("amount", payAmount);
        String appExt1 = intent.getStringExtra("app_ext_1");
        params.put("app_ext1", appExt1);
        String appExt2 = intent.getStringExtra("app_ext_2");
        params.put("app_ext2", appExt2);
        String qoneExt1 = intent.getStringExtra("qone_ext1");
        params.put("qone_ext1", qoneExt1);
        String qoneExt2 = intent.getStringExtra("qone_ext2");
        params.put("qone_ext2", qoneExt2);
        String qoneExt3 = intent.getStringExtra("qone_ext3");
        params.put("qone_ext3", qoneExt3);
        String appKey = FileUtils.getAppKey(context);

        params.put("app_key", appKey);

        String appOrderId = intent.getStringExtra("app_order_id");
        params.put("app_order_id", appOrderId);

        String appUserId = intent.getStringExtra("app_user_id");
        params.put("app_uid", appUserId);

        String appUserName = intent.getStringExtra("app_user_name");
        params.put("app_uname", appUserName);

        String bankCode = intent.getStringExtra("bank_code");
        params.put("bank_code", bankCode);

        String payModeString = "21";
        params.put("pay_mode", payModeString);

        String notifyUri = intent.getStringExtra("notify_uri");
        params.put("notify_uri", notifyUri);

        // The request's order_source comes from the order_source_real extra, while the coupon
        // check below reads the separate order_source extra.
        String orderSource = intent.getStringExtra("order_source_real");
        params.put("order_source", orderSource);
        params.put("ipay_new_version", "Y");
        // return_uri, token_id and order_token are optional and are left out entirely when empty
        // rather than sent blank.
        String return_uri = intent.getStringExtra("return_uri");
        if (!TextUtils.isEmpty(return_uri))
            params.put("return_uri", return_uri);
        params.put("platform_id", "2");
        String productId = intent.getStringExtra("product_id");
        params.put("product_id", productId);

        String productName = intent.getStringExtra("product_name");
        params.put("product_name", productName);
        params.put("sign_type", "md5");
        String src = FileUtils.getSrc(context);
        params.put("src", src);
        params.put("sign_attr", "1");
        params.put("ret_orderid", "1");
        params.put("crypt_type", "rsa");
        String is_qiku = CurrentUser.isQiku() ? "1" : "0";
        params.put("is_qiku", is_qiku);
        String channel = DeviceIdProvider.getChannel(context);
        params.put("channel", channel);
        // bc reads the same bank_code extra already stored above; coupon fields are considered
        // only when it is non-empty.
        String bc = intent.getStringExtra("bank_code");
        String token_id = intent.getStringExtra("token_id");
        String order_token = intent.getStringExtra("order_token");
        if (!TextUtils.isEmpty(token_id))
            params.put("token_id", token_id);
        if (!TextUtils.isEmpty(order_token))
            params.put("order_token", order_token);
        if (!TextUtils.isEmpty(bc)) {
            // 充值金额是否符合代金券使用规则
            long pay_amount = 0;
            // A missing or non-numeric amount leaves pay_amount at 0, which is then passed to
            // PayUiHelper.isInvalidAmount.
            try {
                pay_amount = Long.parseLong(intent.getStringExtra("pay_amount"));
            } catch (Exception e) {
                // do nothing
            }
            // Coupon and coin fields are skipped when the caller asked for no coupon, when
            // order_source is 1, or when isInvalidAmount rejects the amount. For example, des
            // false, order_source 0 and an accepted amount let coupon_code and coupon_amount
            // through.
            boolean isQB = des
                    || "1".equals(intent.getStringExtra("order_source"))
                    || PayUiHelper.isInvalidAmount(pay_amount);
            if (!isQB) {
                params.put("coupon_code", intent.getStringExtra("coupon_id"));
                params.put("coupon_amount",
                        intent.getStringExtra("coupon_amount"));
                boolean use_qihoobi = intent.getBooleanExtra(
                        "use_qihoobi", false);
                // The coin amount and pay token are added only when the use_qihoobi boolean extra
                // is true; it defaults to false when absent.
                if (use_qihoobi) {
                    params.put("qcoin_amount",
                            intent.getStringExtra("qihoo_amount"));
                    params.put("yaphonepwd_token",
                            intent.getStringExtra("pay_token"));
                }
            }
        }
        // Device, quick-pay and risk fields from FileUtils and CreditPayUtil are added only when
        // non-empty.
        String deviceInfo = FileUtils.getDeviceInfo(context);
        if (!TextUtils.isEmpty(deviceInfo)) {
            params.put("device_info", deviceInfo);
        }
        String quickTokenInfo = CreditPayUtil.encryptBaseInfo(context);
        if (!TextUtils.isEmpty(quickTokenInfo)) {
            params.put("quick_info", quickTokenInfo);
        }
        String riskInfo = CreditPayUtil.encryptDeviceInfo(context);
        if (!TextUtils.isEmpty(riskInfo)) {
            params.put("risk_control", riskInfo);
        }

        // In sandbox mode an st field carries the elapsed-time JSON from PayStatHelper, so
        // markStartTime must have run earlier for its t value to be meaningful.
        if (QhSdkToggle.getInstance().isSandBox()) {
            String stStr = PayStatHelper.buildTimedSignedParams(PayStatHelper.ONE);
            params.put("st", stStr);
        }

        // Returns the signed parameter string that generatePayUrl appends after its base address;
        // FileUtils.signParams decides its exact format.
        return FileUtils.signParams(params,
                FileUtils.getSignKey(context));
    }

    /**
     * Builds the same fields as buildHostParams, except that user_id is always taken from the user
     * id extra, even when empty, and no m2_id is sent.
     */
    private static String buildLegacyParams(Context context, Intent intent, boolean des) {
        // 建立有序的key-value哈希表
        TreeMap<String, String> params = new TreeMap<String, String>();

        String accessToken = intent.getStringExtra("access_token");
        params.put("access_token", accessToken);

        String payAmount = intent.getStringExtra("pay_amount");
        params.put("amount", payAmount);

        String appExt1 = intent.getStringExtra("app_ext_1");
        params.put("app_ext1", appExt1);

        String appExt2 = intent.getStringExtra("app_ext_2");
        params.put("app_ext2", appExt2);

        String qoneExt1 = intent.getStringExtra("qone_ext1");
        params.put("qone_ext1", qoneExt1);

        String qoneExt2 = intent.getStringExtra("qone_ext2");
        params.put("qone_ext2", qoneExt2);

        String qoneExt3 = intent.getStringExtra("qone_ext3");
        params.put("qone_ext3", qoneExt3);

        String appKey = FileUtils.getAppKey(context);
        params.put("app_key", appKey);

        String appOrderId = intent.getStringExtra("app_order_id");
        params.put("app_order_id", appOrderId);

        String appUserId = intent.getStringExtra("app_user_id");
        params.put("app_uid", appUserId);

        String appUserName = intent.getStringExtra("app_user_name");
        params.put("app_uname", appUserName);

        String bankCode = intent.getStringExtra("bank_code");
        params.put("bank_code", bankCode);

        String payModeString = "21";
        params.put("pay_mode", payModeString);

        String notifyUri = intent.getStringExtra("notify_uri");
        params.put("notify_uri", notifyUri);

        String orderSource = intent.getStringExtra("order_source_real");
        params.put("order_source", orderSource);
        params.put("ipay_new_version", "Y");
        String return_uri = intent.getStringExtra("return_uri");
        if (!TextUtils.isEmpty(return_uri))
            params.put("return_uri", return_uri);
        params.put("platform_id", "2");
        String productId = intent.getStringExtra("product_id");
        params.put("product_id", productId);

        String productName = intent.getStringExtra("product_name");
        params.put("product_name", productName);
        params.put("sign_type", "md5");

        String qihooUserId = intent.getStringExtra("qihoo_user_id");
        params.put("user_id", qihooUserId);
        String src = FileUtils.getSrc(context);
        params.put("src", src);
        params.put("sign_attr", "1");
        params.put("ret_orderid", "1");
        params.put("crypt_type", "rsa");
        String is_qiku = CurrentUser.isQiku() ? "1" : "0";
        params.put("is_qiku", is_qiku);
        String channel = DeviceIdProvider.getChannel(context);
        params.put("channel", channel);
        String bc = intent.getStringExtra("bank_code");
        String token_id = intent.getStringExtra("token_id");
        String order_token = intent.getStringExtra("order_token");
        if (!TextUtils.isEmpty(token_id))
            params.put("token_id", token_id);
        if (!TextUtils.isEmpty(order_token))
            params.put("order_token", order_token);
        if (!TextUtils.isEmpty(bc)) {
            // 充值金额是否符合代金券使用规则
            long pay_amount = 0;
            try {
                pay_amount = Long.parseLong(intent.getStringExtra("pay_amount"));
            } catch (Exception e) {
                // do nothing
            }
            boolean isQB = des
                    || "1".equals(intent.getStringExtra("order_source"))
                    || PayUiHelper.isInvalidAmount(pay_amount);
            if (!isQB) {
                params.put("coupon_code", intent.getStringExtra("coupon_id"));
                params.put("coupon_amount",
                        intent.getStringExtra("coupon_amount"));
                boolean use_qihoobi = intent.getBooleanExtra(
                        "use_qihoobi", false);
                if (use_qihoobi) {
                    params.put("qcoin_amount",
                            intent.getStringExtra("qihoo_amount"));
                    params.put("yaphonepwd_token",
                            intent.getStringExtra("pay_token"));
                }
            }
        }
        String deviceInfo = FileUtils.getDeviceInfo(context);
        if (!TextUtils.isEmpty(deviceInfo)) {
            params.put("device_info", deviceInfo);
        }
        String quickTokenInfo = CreditPayUtil.encryptBaseInfo(context);
        if (!TextUtils.isEmpty(quickTokenInfo)) {
            params.put("quick_info", quickTokenInfo);
        }
        String riskInfo = CreditPayUtil.encryptDeviceInfo(context);
        if (!TextUtils.isEmpty(riskInfo)) {
            params.put("risk_control", riskInfo);
        }

        if (QhSdkToggle.getInstance().isSandBox()) {
            String stStr = PayStatHelper.buildTimedSignedParams(PayStatHelper.ONE);
            params.put("st", stStr);
        }

        return FileUtils.signParams(params,
                FileUtils.getSignKey(context));
    }

    /**
     * A null, empty or non-integer defaultTab falls back to tab 0; for example "3" selects tab 3,
     * while "x" is swallowed by the empty catch and gives 0.
     */
    public static void startCustomerService(Activity activity, Intent intent, String defaultTab) {
        int tab = 0;
        try {
            if (!TextUtils.isEmpty(defaultTab))
                tab = Integer.valueOf(defaultTab);
        } catch (Exception e) {
        }

        SdkLog.logDebug(TAG, "startCustomerService --> tab = ", tab);
        Bundle customerServiceBunale = new Bundle();
        customerServiceBunale.putInt("function_code", 2057);
        customerServiceBunale.putInt("custom_service_default_tab", tab);
        customerServiceBunale.putBoolean("is_in_sdk_call", true);
        // The caller's intent is cloned so the added extras do not change it, and the clone keeps
        // all the original extras. The result comes back through onActivityResult with request
        // code 107.
        Intent intent2 = (Intent) intent.clone();
        intent2.putExtras(customerServiceBunale);

        activity.startActivityForResult(intent2, 107);
    }

    /**
     * Reads to end of stream in 1 KB chunks and decodes the bytes with the platform default
     * charset. The input stream is closed in finally whether reading succeeds or throws, so
     * callers must not reuse it; close failures are only logged.
     */
    public static String readStreamToString(InputStream is) throws IOException {
        byte[] buffer = new byte[1024];
        int count = 0;

        ByteArrayOutputStream outStream = null;
        try {
            outStream = new ByteArrayOutputStream();
            while ((count = is.read(buffer)) != -1) {
                outStream.write(buffer, 0, count);
            }

            return new String(outStream.toByteArray());
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    SdkLog.logError(TAG, e.toString());
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    SdkLog.logError(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Returns only the base address: the m2-tagged address when coupons are allowed and
     * order_source is not 1, otherwise the create-order address. Unlike generatePayUrl, it ignores
     * offline mode.
     */
    public static String getPayUrlBase(Context context, Intent intent, boolean noCoupon) {
        String url = "";
        boolean seq = noCoupon || "1".equals(intent.getStringExtra("order_source"));
        if (!seq) {
            String m2 = FileUtils.getM2(context);
            url = "https://gamepay.example/internal/mobile_pay.json?m2=" + m2 + "&";
        } else {
            url = "https://gamepay.example/recharge/create_order.json?";
        }
        return url;
    }

    public static String generatePayUrl(Context context, Intent intent,
                                        boolean noCoupon) {
        // 构造充值的url
        String U;
        // seq is true when the order goes to the plain create-order address, that is when the
        // caller set noCoupon or the order_source extra is 1.
        boolean seq = noCoupon || "1".equals(intent.getStringExtra("order_source"));
        if (!seq) {
            String m2 = FileUtils.getM2(context);

            U = "https://gamepay.example/internal/mobile_pay.json?m2=" + m2 + "&";
        } else {
            U = "https://gamepay.example/recharge/create_order.json?";
        }

        // 离线模式使用免发货的下单接口
        if (PayUiHelper.isOfflineMode(intent)) {
            // Offline mode replaces whichever address was chosen above.
            U = "https://gamepay.example/simple/free_way_pay.json?";
        }

        // Any exception while reading the identifiers skips both of them, so the URL then lacks
        // qdas_m2 and oaid. A null or empty value is sent as an empty parameter.
        try {
            String qdasM2 = QhOaidUtils.getQdasM2(context);
            SdkLog.logDebug("qh_oaid", "3qdasM2=", qdasM2);
            String oaid = QhOaidUtils.getOaidFromSdk();
            SdkLog.logDebug("qh_oaid", "3oaid=", oaid);

            qdasM2 = TextUtils.isEmpty(qdasM2) ? "" : qdasM2;
            U += "qdas_m2=" + qdasM2 + "&";
            oaid = TextUtils.isEmpty(oaid) ? "" : oaid;
            U += "oaid=" + oaid + "&";
        } catch (Exception e) {
            // 获取oaid失败不影响主流程
        }
        // Every base address ends in ? or &, so the signed parameters can be appended directly. In
        // offline mode, for example, the result is the free-way address, then qdas_m2=…&oaid=…&,
        // then the signed string.
        U += buildPayParams(context, intent, noCoupon);
        // 只记录接口地址，不记录带有token的参数
        SdkLog.logError(TAG, "generatePayUrl=" + U.substring(0, U.indexOf('?') + 1));
        return U;
    }

    /**
     * Maps -2, -1, 0, 1 and 4010201 to message text and any other code to the unknown-error
     * string. It then returns the JSON that JsonUtils.toJSONObject builds from the code and the
     * message, with null as the third argument.
     */
    public static String getErrorMessage(int errorCode) {
        String errorMessage = ResourceStrings.getString(StringKey.unknown_error);
        switch (errorCode) {
            case -2:
                errorMessage = ResourceStrings.getString(StringKey.pay_proceeding);
                break;
            case -1:
                errorMessage = ResourceStrings.getString(StringKey.pay_cancel);
                break;
            case 0:
                errorMessage = ResourceStrings.getString(StringKey.pay_succeed);
                break;
            case 1:
                errorMessage = ResourceStrings.getString(StringKey.pay_fail);
                break;
            case 4010201:
                errorMessage = "token已失效";
                break;

            default:
                break;
        }
        return JsonUtils.toJSONObject(errorCode, errorMessage, null).toString();
    }

    /**
     * Launches without a result callback, unlike startCustomerService and startPayActivity, and
     * passes checkId as the checked_menu extra on a cloned intent.
     */
    public static void startCheckedMenu(Activity activity, Intent intent,
                                        String checkId) {
        Bundle b = new Bundle();
        b.putInt("function_code", 1028);
        b.putString("checked_menu", checkId);
        b.putBoolean("is_in_sdk_call", true);
        Intent intent2 = (Intent) intent.clone();
        intent2.putExtras(b);
        activity.startActivity(intent2);
    }

    /**
     * The cloned intent keeps all caller extras, including pay_amount, which is logged before
     * launch; the result arrives with request code 108.
     */
    public static void startPayActivity(Activity activity, Intent intent) {
        Bundle b = new Bundle();
        b.putInt("function_code", 1032);
        b.putBoolean("is_in_sdk_call", true);
        Intent nIntent = (Intent) intent.clone();
        nIntent.putExtras(b);

        SdkLog.logDebug(TAG, "payamount:" + nIntent.getStringExtra("pay_amount"));
        activity.startActivityForResult(nIntent, 108);

    }

    /**
     * 判断是否安装了指定包名的应用
     */
    public static boolean isPackageInstalled(final Context context,
                                             final String packageName) {
        // Any Throwable from the lookup, including NameNotFoundException for an absent package,
        // yields false.
        final PackageManager pm = context.getPackageManager();
        try {
            if (pm.getPackageInfo(packageName, 0) != null) {
                return true;
            }
        } catch (Throwable t) {
            // do nothing
        }
        return false;
    }

    /**
     * Returns false for a null intent, a null field or an intent without extras. A key stored with
     * a null value still counts as present, since only the key set is checked. Both outcomes are
     * logged at error level.
     */
    public static boolean hasExtra(Intent intent, String field) {
        if (intent == null || field == null) {
            return false;
        }
        Bundle extras = intent.getExtras();
        boolean flag = extras != null && extras.keySet().contains(field);
        if (flag) {
            SdkLog.logError(TAG, "Intent 中包含字段： " + field);
        } else {
            SdkLog.logError(TAG, "Intent 中不包含字段： " + field);
        }
        return flag;
    }

    /**
     * Reads the amount extra, not pay_amount. An empty or missing value gives false; otherwise it
     * is trimmed and parsed as an int, so " 5 " gives true and "0" gives false. A non-numeric or
     * out-of-int-range value throws NumberFormatException out of this method.
     */
    public static boolean hasPositiveAmount(Intent intent) {
        if (intent == null) {
            return false;
        }
        String amount = intent.getStringExtra("amount");
        SdkLog.logDebug(TAG, "The amount ----> ", amount);
        if (TextUtils.isEmpty(amount) || Integer.valueOf(amount.trim()) <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Uses the pay type's own tips when present; otherwise it falls back to a resource string for
     * four type names, compared case-insensitively. An unknown type leaves the text empty or null.
     * The view must contain a TextView whose id is the ordinal of PAY_TIPS_ID.
     */
    public static void setPayTips(PayType payType, ViewGroup view) {
        String tips = payType.getTips();
        TextView text = (TextView) view
                .findViewById(PayViewId.PAY_TIPS_ID.ordinal());
        if (TextUtils.isEmpty(tips)) {
            String pt = payType.getTypeName();
            if ("zfb".equalsIgnoreCase(pt)) {
                tips = ResourceStrings.getString(StringKey.pay_zfb_tips);
            } else if ("MOBILE_CARD".equalsIgnoreCase(pt)) {
                tips = ResourceStrings.getString(StringKey.pay_mobile_card_tips);
            } else if ("360bi".equalsIgnoreCase(pt)) {
                tips = ResourceStrings.getString(StringKey.pay_qihoo_bi_tips);
            } else if ("JCARD".equalsIgnoreCase(pt)) {
                tips = ResourceStrings.getString(StringKey.pay_jcard_tips);
            }
        }
        text.setText(tips);
    }

}
