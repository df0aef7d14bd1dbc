/*
 * Supplies the explanatory text for each payment type, stored in shared preferences under a key
 * built by buildExplainKey. A lookup reads the stored text first; if that is empty, a built-in
 * table supplies the text and every default is written back on a background thread. Each lookup
 * also starts a server request whose non-empty "guide" field replaces the stored text for that
 * type, so the value returned is whatever was stored before the reply arrives.
 */
package com.qihoo.gamecenter.sdk.pay.payutil;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.request.DeprecatedResultCallback;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.task.PayGuideTask;
import com.qihoo.gamecenter.sdk.pay.ui.PayCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PayExplainUtils
{
  private static final String TAG = "PayExplainDbUtils";

  /**
   * Builds a new map on every call, keyed by the same prefixed string used in preferences, so
   * getPayExplain can look up a default with its preference key directly.
   */
  private static Map<String, PayType> createDefaultExplains()
  {
    HashMap explains = new HashMap();
    PayType alipay = new PayType("zfb", "支付宝", "如检测您本地未安装支付宝，则自动为您安装");
    explains.put(buildExplainKey(alipay.getType()), alipay);
    PayType qihooCoin = new PayType("360bi", "360币", "•1元人民币兑换1个币；\n•若360币余额不足，请到https://pay.360.cn/ 为您的账户进行充值");
    explains.put(buildExplainKey(qihooCoin.getType()), qihooCoin);
    PayType szxCard = new PayType("SZX_CARD", "移动充值卡", "•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！\n•支持全国卡 \n•支持如下地方卡：\n广州地方卡（卡号17位，卡密18位）\n江苏地方卡（卡号16位，卡密17位）\n浙江地方卡（卡号10位，卡密8位）\n辽宁地方卡（卡号16位，卡密21位） \n福建地方卡（卡号16位，卡密17位）\n除此之外，其它地方卡均不支持 \n•不支持其它运营商发行的增值业务卡，例如彩铃卡等");
    explains.put(buildExplainKey(szxCard.getType()), szxCard);
    PayType ltCard = new PayType("LT_CARD", "联通一卡付", "•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！\n•支持全国卡（卡号15位，卡密19位）\n•不支持其它运营商发行的增值业务卡，例如彩铃卡等");
    explains.put(buildExplainKey(ltCard.getType()), ltCard);
    PayType dxCard = new PayType("DX_CARD", "电信充值卡", "•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！\n•仅支持全国通用的中国电信充值付费卡（卡号19位，卡密18位）\n•不支持地方卡 •不支持其它运营商发行的增值业务卡，例如彩铃卡等");
    explains.put(buildExplainKey(dxCard.getType()), dxCard);
    PayType jCard = new PayType("JCARD", "骏网卡", "•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！");
    explains.put(buildExplainKey(jCard.getType()), jCard);
    PayType qihooCard = new PayType("QIHUCARD", "360币卡", "•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！\n•请确保您的360币卡面值足以支付订单总额，否则将付款失败。\n•使用360币卡付款后产生的余额会直接存入您的360币账户。");
    explains.put(buildExplainKey(qihooCard.getType()), qihooCard);
    PayType mobileCard = new PayType("MOBILE_CARD", "手机充值卡", "1.移动充值卡说明\n•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！ \n•支持全国卡 \n•支持如下地方卡：\n广州地方卡（卡号17位，卡密18位）\n江苏地方卡（卡号16位，卡密17位）\n浙江地方卡（卡号10位，卡密8位）\n辽宁地方卡（卡号16位，卡密21位）\n福建地方卡（卡号16位，卡密17位）\n除此之外，其它地方卡均不支持\n•不支持其它运营商发行的增值业务卡，例如彩铃卡等\n\n2.联通充值卡说明 \n•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！\n•支持全国卡（卡号15位，卡密19位）\n•不支持其它运营商发行的增值业务卡，例如彩铃卡等\n\n3.电信充值卡说明 \n•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！\n•仅支持全国通用的中国电信充值付费卡（卡号19位，卡密18位）\n•不支持地方卡\n•不支持其它运营商发行的增值业务卡，例如彩铃卡等\n");
    explains.put(buildExplainKey(mobileCard.getType()), mobileCard);
    PayType savingsCard = new PayType("MOBILE_PAYPALM", "储蓄卡", "•第一次使用储蓄卡支付需要输入您的：银行卡号、身份证号、姓名、手机号码，仅需设置一次，下次可直接支付。\n•当订单金额大于1000元时，建议您使用其它支付方式。");
    explains.put(buildExplainKey(savingsCard.getType()), savingsCard);
    PayType unionPay = new PayType("MOBILE_UNPAY", "银行卡支付", "•使用银联支付需要输入您的银行卡号（信用卡、借记卡、储值卡）、银行预留手机号、短信校验码、银行卡密码等必要信息。\n•当订单金额大于2000元时，建议您使用其它支付方式。\n•每月最高支付限额为5000元，若超过该限额请您更换其它支付方式。");
    explains.put(buildExplainKey(unionPay.getType()), unionPay);
    PayType creditCard = new PayType("MOBILE_CREDIT", "信用卡支付", "•使用信用卡支付需要输入您的银行卡号（信用卡、借记卡、储值卡）、银行预留手机号、短信校验码、银行卡密码等必要信息。\n•当订单金额大于2000元时，建议您使用其它支付方式。\n•每月最高支付限额为5000元，若超过该限额请您更换其它支付方式。");
    explains.put(buildExplainKey(creditCard.getType()), creditCard);
    return explains;
  }

	/**
	 * Stores the text with every run of carriage returns removed, so "a\r\nb" is saved as "a\nb";
	 * an empty text writes nothing and leaves any earlier value.
	 */
	public static void saveExplain(Context context, PayType payType) {
      String key = buildExplainKey(payType.getType());
      String explain = payType.getExplain();
      if ((!TextUtils.isEmpty(key)) && (!TextUtils.isEmpty(explain))) {
        PreferenceUtils.putString(context, key, explain.replaceAll("\\r+", ""));
    }
  }

  /**
   * Prefixes the type, so "zfb" becomes "com.qihoo.gamecenter.sdk.pay.explain.zfb"; String.concat
   * throws NullPointerException when type is null.
   */
  private static String buildExplainKey(String type)
  {
    return "com.qihoo.gamecenter.sdk.pay.explain.".concat(type);
}

  /**
   * Runs the writes on a new thread, so the caller returns before they finish; the map must not
   * change while that thread iterates it.
   */
  private static void saveAllExplains(final Context context, final Map<String, PayType> explains)
  {
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          Iterator<PayType> iterator = explains.values().iterator();
          while (iterator.hasNext())
        	  saveExplain(context, iterator.next());
        }
        catch (Exception e)
        {
          // An exception ends the loop, so defaults after the failing one are not saved; the
          // failure is only logged.
          SdkLog.logError("PayExplainDbUtils", e.toString());
        }
      }
    }).start();
}

  public static String getPayExplain(final Context context, Intent intent, final PayType payType)
  {
    final String key = buildExplainKey(payType.getType());
    // An empty result from this read sends the lookup to the built-in defaults.
    String explain = PreferenceUtils.getString2(context, key);
    if (TextUtils.isEmpty(explain)) {
      Map<String, PayType> defaults = createDefaultExplains();
      // Left as read when the type has no built-in default.
      PayType defaultPayType = defaults.get(key);
      if (defaultPayType != null) explain = defaultPayType.getExplain();
      // Writes all defaults, not only the requested one, on every miss, even when this type has no
      // default.
      saveAllExplains(context, defaults);
    }
    // Refresh the cached explanation from the server's "guide" field
    new PayGuideTask(context, intent, payType.getType()).executeWithCallback(new DeprecatedResultCallback()
    {
      @Override
      public void onResult(String response, Context callbackContext)
      {
        // The response is stored on the callback first; content is then read from it and may be
        // null, in which case nothing is saved.
        setNetworkResult(response);
        JSONObject content = getContent();
        if (content != null)
        {
          // optString gives an empty string when "guide" is absent, so a reply without it leaves
          // the stored text unchanged; new text is saved under the original type and name.
          String guide = content.optString("guide");
          if (!TextUtils.isEmpty(guide))
            saveExplain(callbackContext, new PayType(payType.getType(), payType.getName(), guide));
        }
      }
    });
    // Returns the text found before the server reply, so a refreshed guide only appears on a later
    // call.
    return explain;
  }

  /**
   * Performs the same lookup, including default seeding and server refresh, and only writes the
   * result to the debug log.
   */
  public static void logPayExplain(Context context, Intent intent, PayType payType, PayCallback explainCallback)
  {
    String explain = getPayExplain(context, intent, payType);
    SdkLog.logDebug("PayExplainDbUtils", "getPayExplain explain=", explain);
}
}
