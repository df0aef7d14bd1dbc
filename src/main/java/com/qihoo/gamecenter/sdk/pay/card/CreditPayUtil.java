/*
 * Builds small JSON payloads for quick-pay card requests and returns them RSA-encrypted through
 * RsaUtils. Every public encrypt method except encryptDeviceInfo funnels into buildQuickInfo and
 * passes null for the fields its request does not carry. buildQuickInfo adds the MD5 hex of the
 * device id, then each non-empty field under its server key. encryptDeviceInfo goes through
 * buildEncryptedDeviceInfo, which packs IMSI, MAC address and phone number instead.
 */
package com.qihoo.gamecenter.sdk.pay.card;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.RsaUtils;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditPayUtil {

	private static final String TAG = "CreditUtil";

	/**
	 * @param context 上下文
	 * @param bindId 绑定id
	 * @param bankCard 银行卡卡号
	 * @param expire 过期时间
	 * @param cvv2 CVV2校验值
	 * @param mobile 绑定的手机号码
	 * @param idNo 身份证
	 * @param accName 持卡人姓名
	 * @param cardPwd 取款密码
	 * @param cardType 卡类型
	 * @param subBankCode 子银行编码
	 * @param needBind 是否绑定功能
	 * @return 加密后的快捷支付信息
	 */
	public static String encryptCreditInfo(Context context, String bindId,
										   String bankCard, String expire, String cvv2, String mobile,
										   String idNo, String accName, String cardPwd, String cardType,
										   String subBankCode, String needBind) {
		// The only path that sends card details, identity data and need_bind. bindCard is false,
		// so the id goes out as bind_id.
		return buildQuickInfo(context, bindId, bankCard, expire, cvv2, mobile,
				idNo, accName, cardPwd, cardType, subBankCode, needBind, false);
	}

	public static String encryptBankCode(Context context, String bindId,
										 String subBankCode) {
		// Sends only did, bind_id and sub_bank_code.
		return buildQuickInfo(context, bindId, null, null, null, null, null,
				null, null, null, subBankCode, null, false);
	}

	/**
	 * True when the channel name is null, empty, or "default" in any letter case.
	 */
	public static boolean isDefaultChannel(Context ctx) {
		String channelName = FileUtils.getChannel(ctx);
		return TextUtils.isEmpty(channelName)
				|| "default".equalsIgnoreCase(channelName);
	}

	public static String encryptBindCardPhone(Context context, String bindId,
			String bankCard, String cardPhone) {
		// The only caller that passes bindCard true, so its id is written as bindid rather than
		// bind_id. Its payload holds did, bindid, card_no and card_phone, each when non-empty.
		return buildQuickInfo(context, bindId, bankCard, null, null, cardPhone,
				null, null, null, null, null, null, true);
	}

	public static String encryptDeviceInfo(Context context) {
		return buildEncryptedDeviceInfo(context, false);
	}

	public static String encryptBindId(Context context, String bindId) {
		return buildQuickInfo(context, bindId, null, null, null, null, null,
				null, null, null, null, null, false);
	}

	/**
	 * With every field null, the payload is just the did entry, or {} when the device id hash is
	 * empty.
	 */
	public static String encryptBaseInfo(Context context) {
		return buildQuickInfo(context, null, null, null, null, null, null,
				null, null, null, null, null, false);
	}

	public static String encryptBindPhone(Context context, String bindId,
			String mobile) {
		return buildQuickInfo(context, bindId, null, null, null, mobile, null,
				null,  null, null, null, null, false);
	}

	/**
	 * 创建快捷支付信息
	 * @param context 上下文
	 * @param bindId 绑定id
	 * @param bankCard 银行卡号
	 * @param expire 有效期
	 * @param cvv2 CVV2校验值
	 * @param mobile 绑定的手机号
	 * @param idNo 身份证
	 * @param accName 持卡人姓名
	 * @param cardPwd 取款密码
	 * @param cardType 卡类型
	 * @param subBankCode 子银行编码
	 * @param needBind 是否需要绑定
	 * @param bindCard 是否是绑定卡，区分是bindId 和 bind_id
	 * @return 加密后的快捷支付信息
	 */
	private static String buildQuickInfo(Context context, String bindId,
			String bankCard, String expire, String cvv2, String mobile,
			String idNo, String accName, String cardPwd, String cardType,
			String subBankCode, String needBind, boolean bindCard) {
		JSONObject jsonObject = new JSONObject();
		// did gates every field. When it is empty nothing is added, and the encrypted text is {}.
		String did = StringUtils.md5Hex(FileUtils.getDeviceId(context));
		SdkLog.logDebug(TAG, "did=", did);
		try {
			if (!TextUtils.isEmpty(did)) {
				jsonObject.put("did", did);
				if (!TextUtils.isEmpty(bindId)) {
					// The key name depends on bindCard. bindid matches the key
					// BoundCardInfo.fromJson reads, and bind_id is used by every other caller.
					if (bindCard) {
						jsonObject.put("bindid", bindId);
					} else {
						jsonObject.put("bind_id", bindId);
					}
				}
				// Each field is added only when non-empty, so null and "" are treated alike and
				// the key is left out rather than sent blank.
				if (!TextUtils.isEmpty(bankCard)) {
					jsonObject.put("card_no", bankCard);
				}
				if (!TextUtils.isEmpty(expire)) {
					jsonObject.put("card_expire", expire);
				}
				if (!TextUtils.isEmpty(cvv2)) {
					jsonObject.put("cvv2", cvv2);
				}

				if (!TextUtils.isEmpty(mobile)) {
					jsonObject.put("card_phone", mobile);
				}
				if (!TextUtils.isEmpty(idNo)) {
					jsonObject.put("idno", idNo);
				}
				if (!TextUtils.isEmpty(accName)) {
					jsonObject.put("accname", accName);
				}
				if (!TextUtils.isEmpty(cardPwd)) {
					jsonObject.put("card_pwd", cardPwd);
				}
				if (!TextUtils.isEmpty(cardType)) {
					jsonObject.put("cardtype", cardType);
				}
				if (!TextUtils.isEmpty(subBankCode)) {
					jsonObject.put("sub_bank_code", subBankCode);
				}
				if (!TextUtils.isEmpty(needBind)) {
					jsonObject.put("need_bind", needBind);
				}
			}
		} catch (JSONException e) {
			// A failed put stops further fields but does not abort. Whatever was added before it
			// is still serialized and encrypted.
			SdkLog.logWarn(TAG, e.toString());
		}
		String quickInfo = jsonObject.toString();
		// 只记录长度，内容含卡号、密码等敏感信息
		SdkLog.logDebug(TAG, "quickInfo length=", String.valueOf(quickInfo.length()));
		return RsaUtils.getInstance().encrypt(quickInfo);
	}

	/**
	 * Each of imsi, mac and mobile_num is added only when FileUtils returns a non-empty value, so
	 * the encrypted payload can be {}.
	 */
	public static String buildEncryptedDeviceInfo(Context context, boolean isPalm) {
		JSONObject json = new JSONObject();
		String imsi = FileUtils.getImsi(context);
		String mac = FileUtils.getMacAddress(context);
		String mobileNumber = FileUtils.getMobileNumber(context);
		try {
			if (!TextUtils.isEmpty(imsi)) {
				json.put("imsi", imsi);
			}
			if (!TextUtils.isEmpty(mac)) {
				json.put("mac", mac);
			}
			if (!TextUtils.isEmpty(mobileNumber)) {
				json.put("mobile_num", mobileNumber);
			}

		} catch (JSONException e) {
			SdkLog.logError(TAG, e.toString());
		}

		return RsaUtils.getInstance().encrypt(json.toString());
	}
}
