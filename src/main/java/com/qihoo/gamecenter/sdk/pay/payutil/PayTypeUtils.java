/*
 * Manages the list of available pay channels. It turns server JSON into PayType objects, caches a
 * filtered copy in preferences and falls back to a built-in list when nothing is cached.
 * savePayTypes serializes through payTypeToJson and buildPayTypesJson into the same envelope
 * (error_code, last_modified, records) that parsePayTypes reads, so the cache is read back with
 * the parser used for server replies. The cache key, the default list and a parse filter all
 * depend on CurrentUser.isQiku. Parsing also writes the recharge option string and the
 * last_modified stamp as side effects.
 */
package com.qihoo.gamecenter.sdk.pay.payutil;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.JsonUtils;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.task.GetPayTypeTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayTypeUtils {

    private static final String TAG = "PayTypeUtils";
    public static final String SUFFIX_V105 = "_v105";
    /**
     * Preference key for the recharge options joined with "#", written by parsePayTypes.
     */
    public static final String QIHU_BI_NUMS_KEY = "qihubinums";
    private static GetPayTypeTask payChannelCache;

    public static void savePayTypes(Context ctx, List<PayType> payTypes) {
        String key = CurrentUser.isQiku() ? PayPreferenceUtils.QIKU_PAY_TYPES_KEY : PayPreferenceUtils.PAY_TYPES_KEY;
        // The old cache is removed first, so a null list, an empty list or one that yields no JSON
        // leaves nothing cached.
        PreferenceUtils.remove(ctx, key);
        if (payTypes == null) {
            return;
        }
        // Only types contained in the default list (by PayType equality) are written, so the cache
        // holds no channel outside createDefaultPayTypes.
        String json = buildPayTypesJson(payTypes);
        if (!TextUtils.isEmpty(json)) {
            if (CurrentUser.isQiku()) {
                key = PayPreferenceUtils.QIKU_PAY_TYPES_KEY;
            } else {
                key = PayPreferenceUtils.PAY_TYPES_KEY;
            }
            PreferenceUtils.putString(ctx, key, json);
        }
    }

    /**
     * Returns null when nothing is cached, unlike getPayTypes, which falls back to the default
     * list.
     */
    public static List<PayType> loadCachedPayTypes(Context ctx, Intent intent) {
        List<PayType> payTypes = null;
        String key = CurrentUser.isQiku() ? PayPreferenceUtils.QIKU_PAY_TYPES_KEY : PayPreferenceUtils.PAY_TYPES_KEY;
        String json = PreferenceUtils.getString2(ctx, key);
        if (!TextUtils.isEmpty(json)) {
            payTypes = parsePayTypes(ctx, json);
        }

        return payTypes;
    }

    /**
     * With no cache this returns the built-in defaults. With a cache the result comes from
     * parsePayTypes, which gives null when the cached records array is empty, for example when
     * every saved type was filtered out by buildPayTypesJson.
     */
    public static List<PayType> getPayTypes(Context ctx, Intent intent) {
        String key = CurrentUser.isQiku() ? PayPreferenceUtils.QIKU_PAY_TYPES_KEY : PayPreferenceUtils.PAY_TYPES_KEY;
        String json = PreferenceUtils.getString2(ctx, key);
        if (TextUtils.isEmpty(json)) {
            return createDefaultPayTypes();
        }
        return parsePayTypes(ctx, json);
    }


    /**
     * Writes the same field names that parsePayTypes reads, so a saved type round-trips; a null
     * input or a JSON error gives null.
     */
    private static JSONObject payTypeToJson(PayType payType) {
        if (payType == null) {
            return null;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("bank_code", payType.getBankCode());
            json.put("name", payType.getName());
            json.put("money_type", payType.getMoneyType());
            json.put("rate", payType.getRate());
            json.put("tpl", payType.getTpl());
            json.put("min_money", payType.getMinMoney());
            json.put("max_money", payType.getMaxMoney());
            json.put("tip", payType.getTip());
            json.put("action_text", payType.getActionText());
            json.put("more_tip", payType.getMoreTip());
            json.put("coupon_switch", payType.getCouponSwitch());
            json.put("qcoin_switch", payType.getQcoinSwitch());
            json.put("default_money", payType.getDefaultMoney());

            // options
            String[] options = payType.getOptions();
            if (options != null && options.length > 0) {
                JSONArray array = new JSONArray();
                for (String option : options) {
                    if (!TextUtils.isEmpty(option)) {
                        array.put(option);
                    }
                }
                json.put("options", array);
            }

            // banks
            String[] banks = payType.getBanks();
            if (banks != null && banks.length > 0) {
                JSONArray array = new JSONArray();
                for (String info : banks) {
                    if (!TextUtils.isEmpty(info)) {
                        // Banks are held as "code~name" strings; a value that does not split into
                        // exactly two parts, such as "abc" or "a~b~c", is skipped.
                        String[] parts = info.split("~");
                        if (parts.length == 2) {
                            JSONObject bank = new JSONObject();
                            bank.put("code", parts[0]);
                            bank.put("name", parts[1]);
                            array.put(bank);
                        }
                    }
                }
                json.put("banks", array);
            }

            return json;
        } catch (JSONException e) {
            SdkLog.logError(TAG, e.toString());
        }

        return null;
    }


    private static String buildPayTypesJson(List<PayType> payTypes) {

        if (payTypes == null || payTypes.isEmpty()) {
            return null;
        }

        List<PayType> defaultPayTypes = createDefaultPayTypes();
        JSONArray array = new JSONArray();

        for (PayType payType : payTypes) {
            if (defaultPayTypes.contains(payType)) {
                JSONObject obj = payTypeToJson(payType);
                if (obj != null) {
                    array.put(obj);
                }
            }
        }

        JSONObject json = new JSONObject();
        try {
            // The string values still parse: optInt and optLong coerce "0" to 0, so parsePayTypes
            // accepts this envelope and, with last_modified 0, always parses its records.
            json.put("last_modified", "0");
            json.put("error_code", "0");
            json.put("records", array);
        } catch (JSONException e) {
            SdkLog.logWarn(TAG, e.toString());
            return null;
        }

        return json.toString();
    }

    public static ArrayList<PayType> parsePayTypes(Context context, String json) {
        PayType payType;

        ArrayList<PayType> payTypes = new ArrayList<PayType>();
        JSONObject root = JsonUtils.parseJson(json);
        if (root == null){
            return payTypes;

        }
        // A missing error_code counts as -1, so only a reply that states 0 is parsed; anything
        // else gives an empty list.
        if (root.optInt("error_code", -1) != 0) {
            return payTypes;
        }
        long lastModified = root.optLong("last_modified");
        JSONObject rechargeObj = root.optJSONObject("recharge");
        if (rechargeObj != null) {
            JSONArray rechargeOptions = rechargeObj.optJSONArray("options");
            if (rechargeOptions != null) {
                // Each option is followed by "#", so options [10, 20] are stored as "10#20#"; an
                // empty array stores an empty string.
                String qihuBiNums = "";
                for (int i = 0; i < rechargeOptions.length(); i++) {
                    qihuBiNums = qihuBiNums + rechargeOptions.optString(i);
                    qihuBiNums = qihuBiNums + "#";
                }
                PreferenceUtils.putString(context, QIHU_BI_NUMS_KEY, qihuBiNums);
            }
        }
        JSONArray recodes = root.optJSONArray("records");
        // A records array that is present but empty returns null, while a missing one continues
        // and ends with an empty list.
        if (recodes != null && recodes.length() == 0) {
            return null;
        }
        // A non-zero last_modified equal to the stored stamp skips parsing and leaves the list
        // empty; a stamp of 0 always forces a parse.
        if ((lastModified == 0) || (lastModified != PayPreferenceUtils.getLastModified(context))) {
            if (recodes != null && recodes.length() > 0) {
                int len = recodes.length();
                for (int j = 0; j < len; j++) {
                    JSONObject paytype = recodes.optJSONObject(j);
                    payType = new PayType();
                    payType.setBankCode(paytype.optString("bank_code").trim());
                    payType.setName(paytype.optString("name"));
                    payType.setMoneyType(paytype.optInt("money_type"));
                    payType.setMinMoney(paytype.optInt("min_money"));
                    payType.setMaxMoney(paytype.optInt("max_money"));
                    payType.setTip(paytype.optString("tip"));
                    payType.setActionText(paytype.optString("action_text"));
                    payType.setTpl(paytype.optString("tpl"));
                    payType.setMoreTip(paytype.optInt("more_tip", 0));
                    // The rate is read as text and then parsed by Float.valueOf, which handles
                    // both a JSON number and a numeric string.
                    payType.setRate(Float.valueOf(paytype.optString("rate")).floatValue());
                    payType.setDefaultMoney(paytype.optInt("default_money"));
                    payType.setCouponSwitch(paytype.optInt("coupon_switch"));
                    payType.setQcoinSwitch(paytype.optInt("qcoin_switch"));
                    SdkLog.logDebug(TAG, "parse payType_name+couponswitch:" + paytype.optString("name") + paytype.optInt("coupon_switch"));
                    // parse options
                    JSONArray options = paytype.optJSONArray("options");
                    if (options != null) {
                        int lenOption = options.length();
                        if (lenOption > 0) {
                            List<String> optionsList = new ArrayList<String>();
                            for (int index = 0; index < lenOption; index++) {
                                String optionItem = options.optString(index);
                                if (!TextUtils.isEmpty(optionItem)) {
                                    optionsList.add(optionItem);
                                }
                            }
                            payType.setOptions(optionsList.toArray(new String[optionsList.size()]));
                        }
                    }
                    // parse banks..
                    JSONArray banks = paytype.optJSONArray("banks");
                    if (banks != null) {
                        int lenBanks = banks.length();
                        if (lenBanks > 0) {
                            List<String> banksList = new ArrayList<String>();
                            for (int index = 0; index < lenBanks; index++) {
                                JSONObject optionItem = banks.optJSONObject(index);
                                if (optionItem != null) {
                                    String code = optionItem.optString("code");
                                    String name = optionItem.optString("name");
                                    if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(name)) {
                                        // Rebuilt into the "code~name" form that payTypeToJson
                                        // splits; entries missing either part are dropped.
                                        banksList.add(code + "~" + name);
                                    }
                                }
                            }
                            payType.setBanks(banksList.toArray(new String[banksList.size()]));
                        }
                    }

                    // Qiku users never get the 360bi or MOBILE_CARD channels, which matches
                    // createDefaultPayTypes leaving both out for them.
                    if (CurrentUser.isQiku()
                            && (("360bi".equalsIgnoreCase(payType.getBankCode()) || "MOBILE_CARD".equalsIgnoreCase(payType.getBankCode())))) {
                        continue;
                    }
                    payTypes.add(payType);
                }

                // The stamp is saved only after records were parsed, so a later reply with the
                // same stamp is skipped.
                if (lastModified != 0) {
                    PayPreferenceUtils.setLastModified(context, lastModified);
                }
            }
        }

        // A ZFB_DAIKOU entry without a zfb entry is removed; for example, [ZFB_DAIKOU,
        // MOBILE_WEIXIN] becomes [MOBILE_WEIXIN].
        if (!isDaiKouSupported(payTypes)) {
            return removeBankType(payTypes, "ZFB_DAIKOU");
        }

        return payTypes;
    }

    private static ArrayList<PayType> removeBankType(ArrayList<PayType> payTypes, String payChannel) {
        // The loop uses Iterator.remove so entries can be dropped while iterating; matching
        // ignores case and removes every match.
        Iterator<PayType> it = payTypes.iterator();
        while (it.hasNext()) {
            if (it.next().getBankCode().equalsIgnoreCase(payChannel)) {
                it.remove();
            }
        }

        return payTypes;
    }

    // Dai kou is only usable when the plain alipay type is present as well
    private static boolean isDaiKouSupported(ArrayList<PayType> payTypes) {
        boolean isSupportDaiKou = false;
        boolean isSupportZhiFuBao = false;
        Iterator<PayType> it = payTypes.iterator();
        while (it.hasNext()) {
            PayType payType = it.next();
            String bankCode = payType.getBankCode();
            if (bankCode.equalsIgnoreCase("ZFB_DAIKOU")) {
                isSupportDaiKou = true;
            }

            if (bankCode.equalsIgnoreCase("zfb")) {
                isSupportZhiFuBao = true;
            }
        }
        // Codes are compared ignoring case; the result is false only when ZFB_DAIKOU is found and
        // zfb is not.
        return !isSupportDaiKou || isSupportZhiFuBao;
    }

    /**
     * Builds both the fallback list and the whitelist used by buildPayTypesJson: four channels for
     * Qiku users and six for others, with MOBILE_CARD and 360bi added last.
     */
    private static List<PayType> createDefaultPayTypes() {
        List<PayType> arrayList = new ArrayList<PayType>();
        String[] bankCardOptions = {"500", "1000", "2000", "5000", "10000", "20000", "50000", "100000"};
        PayType payType = new PayType("BANK_QUICKPAY", "银行卡", 0, 100, 500000, null, "立即支付", 1.0F, "360bi",
                bankCardOptions, null, 0, 5000, 1, 1);
        arrayList.add(payType);
        String[] zfbOptions = {"500", "1000", "2000", "5000", "10000", "20000", "50000", "100000"};
        PayType payType1 = new PayType("zfb", "支付宝", 0, 100, 10000000, "确认无误后去支付宝付款", "去支付宝付款", 1.0F,
                "360bi", zfbOptions, null, 0, 5000, 1, 1);
        arrayList.add(payType1);
        String[] zfbDaikouOptions = {"500", "1000", "2000", "5000", "10000", "20000", "50000", "100000"};
        PayType payType2 = new PayType("ZFB_DAIKOU", "支付宝代扣", 0, 100, 6000, "开通支付宝小额免密支付，享受免密便捷支付体验。", "确认开通并付款",
                1.0F, "ZFBDK", zfbDaikouOptions, null, 0, 5000, 0, 0);
        arrayList.add(payType2);
        String[] weixinOptions = {"500", "1000", "2000", "5000", "10000", "20000", "50000", "100000"};
        PayType payType3 = new PayType("MOBILE_WEIXIN", "微信", 0, 100, 300000, "确认无误后去微信付款", "去微信付款", 1.0F, "360bi",
                weixinOptions, null, 0, 5000, 1, 1);
        arrayList.add(payType3);
        if (!CurrentUser.isQiku()) {
            String[] mobileCardOptions = {"1000", "2000", "3000", "5000", "10000", "30000", "50000"};
            PayType payType4 = new PayType("MOBILE_CARD", "充值卡", 0, 100, 50000, "所选面值与卡实际面值不符时，卡内余额将充入360币", "立即付款", 1.0F, "CARD",
                    mobileCardOptions, null, 1, 5000, 0, 0);
            arrayList.add(payType4);
            String[] qihooBiOptions = {"500", "1000", "2000", "5000", "10000", "20000", "50000", "100000"};
            PayType payType5 = new PayType("360bi", "360币", 1, 100, 9999900, "若余额不足，请去电脑上充值：https://pay.example",
                    "用360币支付", 1.0F, "360bi", qihooBiOptions, null, 0, 5000, 1, 1);
            arrayList.add(payType5);
        }
        return arrayList;
    }

    public static boolean containsPayType(String bankCode, List<PayType> payTypes) {

        if (payTypes == null) {
            return false;
        }

        for (PayType payType : payTypes) {
            // Bank codes are compared ignoring case, and the first match returns true.
            if (payType.getBankCode().equalsIgnoreCase(bankCode)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isPayTypeEnabled(String code) {

        return false;
    }

    /**
     * Maps 1035 to "zfb" and 1036 to "MOBILE_WEIXIN"; any other code gives an empty string, not
     * null.
     */
    public static String payTypeForCode(int code) {
        switch (code) {
            case 1035:
                return "zfb";
            case 1036:
                return "MOBILE_WEIXIN";
            default:
                break;
        }
        return "";
    }
}
