/*
 * Holds one bound bank card: binding id, masked and full card number, bank, card and channel type,
 * phone, risk and active flags, and per-order, daily and monthly limits. fromJson is the entry
 * point. It reads the server keys, fills defaults for missing limits and flags, and finally calls
 * parseUiFields to turn the ui_fields list into uiFields, a list drawn from UI_FIELD_NAMES. The
 * rest are accessors. active and highRisk are kept as ints and exposed as booleans that are true
 * only for the value 1.
 */
package com.qihoo.gamecenter.sdk.pay.card;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoundCardInfo {
	public static final String CARD_NO = "card_no";
	public static final String ACC_NAME = "accname";
	public static final String ID_NO = "idno";
	public static final String CARD_PHONE = "card_phone";
	public static final String CARD_PWD = "card_pwd";
	public static final String CARD_EXPIRE = "card_expire";
	public static final String CVV2 = "cvv2";
	public static final String YEEPAY_CHANNEL = "YEEPAY_QUICKPAY";
	public static final String LIANLIAN_CHANNEL = "LIANLIAN_API";
	public static final String PAYPALM_CHANNEL = "PAYPALM_API";
	public static final String BILL99_CHANNEL = "BILL99_QUICKPAY";

	private static final String DEBIT_CHANNEL = "DEBIT_QUICKPAY";
	private static final String DEBIT_LABEL = "储蓄卡";
	private static final String CREDIT_CHANNEL = "CREDIT_QUICKPAY";
	private static final String CREDIT_LABEL = "信用卡";

	/**
	 * Known input-field keys. Their order here, not the order in the server list, decides the
	 * order of uiFields after parseUiFields, and names outside this list are dropped.
	 */
	public static final String[] UI_FIELD_NAMES = { CARD_NO, ACC_NAME,
			ID_NO, CARD_PHONE, CARD_PWD, CARD_EXPIRE, CVV2 };
	private String bindId;
	private String cardLastNo;
	private String cardType;
	private String channelType;

	// 其实是银行名称
	private String bankName;
	private String bankType;

	private int active;
	private int highRisk;// 高风险号码
	private long orderLimit;
	private long dailyLimit;
	private long monthLimit;
	private String cardNumber;
	private String subBankCode;
	private String[] uiFields;

	private long maxLimit = Long.MAX_VALUE; //没有从服务端获取到，从客户端默认赋值
	private String cardPhone;

	/**
	 * 单日限额
	 *
	 * @param dailyLimit 单日限额
	 */
	public void setDailyLimit(long dailyLimit) {
		this.dailyLimit = dailyLimit;
	}

	/**
	 * 没有从服务端获取到，从客户端默认赋值
	 *
	 * @param maxLimit 最大限额
	 */
	public void setMaxLimit(long maxLimit) {
		this.maxLimit = maxLimit;
	}

	/**
	 * 单月限额
	 *
	 * @param monthLimit 单月限额
	 */
	public void setMonthLimit(long monthLimit) {
		this.monthLimit = monthLimit;
	}

	/**
	 * 单笔最大额
	 *
	 * @param orderLimit 单笔最大额
	 */
	public void setOrderLimit(long orderLimit) {
		this.orderLimit = orderLimit;
	}

	public void setCardLastNo(String cardLastNo) {
		this.cardLastNo = cardLastNo;
	}

	/**
	 * 绑定的手机号码
	 *
	 * @param cardPhone 绑定的手机号码
	 */
	public void setCardPhone(String cardPhone) {
		this.cardPhone = cardPhone;
	}

	public String getCardPhone() {
		return cardPhone;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}

	public void setSubBankCode(String subBankCode) {
		this.subBankCode = subBankCode;
	}

	public String getChannelType() {
		return channelType;
	}

	public long getDailyLimit() {
		return dailyLimit;
	}

	public int getHighRisk() {
		return highRisk;
	}

	/**
	 * Stays Long.MAX_VALUE unless setMaxLimit is called, and fromJson does not call it.
	 */
	public long getMaxLimit() {
		return maxLimit;
	}

	public long getMonthLimit() {
		return monthLimit;
	}

	public long getOrderLimit() {
		return orderLimit;
	}

	public String getSubBankCode() {
		return subBankCode;
	}

	public String[] getUiFields() {
		return uiFields;
	}

	public boolean isActive() {
		return 1 == active;
	}

	/**
	 * fromJson stores -1 when highrisk is missing, and like 0 that reads as not high risk; only 1
	 * does.
	 */
	public boolean isHighRisk() {
		return 1 == highRisk;
	}

	/**
	 * Builds one key=value line per field. Every uiFields entry, including null slots left by
	 * parseUiFields, is printed with a trailing ", ", so a non-empty list ends in ", ]".
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("bindId=").append(bindId);
		sb.append("\ncardLastNo=").append(cardLastNo);
		sb.append("\ncardNumber=").append(cardNumber);
		sb.append("\ncardType=").append(cardType);
		sb.append("\nchannelType=").append(channelType);
		sb.append("\nbankName=").append(bankName);
		sb.append("\nbankType=").append(bankType);
		sb.append("\nhighRisk=").append(highRisk);
		sb.append("\nactive=").append(active);
		sb.append("\ncardPhone=").append(cardPhone);
		sb.append("\norderLimit=").append(orderLimit);
		sb.append("\ndailyLimit=").append(dailyLimit);
		sb.append("\nmonthLimit=").append(monthLimit);
		sb.append("\nuiFiels=[");
		if (uiFields != null) {
			for (int i = 0; i < uiFields.length; i++) {
				sb.append(uiFields[i]).append(", ");
			}
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * A null array returns at once and leaves any earlier uiFields in place. Otherwise every
	 * element is first copied as text into arr.
	 */
	public void parseUiFields(JSONArray jsonArray) {
		if (jsonArray == null) {
			return;
		}
		int length = jsonArray.length();
		String[] arr = new String[length];
		for (int i = 0; i < jsonArray.length(); i++) {
			String val = jsonArray.optString(i);
			arr[i] = val;
		}
		// Sized to the server list, not to the matches, so unmatched names leave trailing null
		// slots. For example, ["cvv2", "card_no", "foo"] gives {card_no, cvv2, null}.
		uiFields = new String[jsonArray.length()];
		int uiIndex = 0;
		// The outer loop over UI_FIELD_NAMES sets the output order. The inner loop adds a name
		// once per occurrence in the server list, so a repeated name appears twice. Each server
		// entry matches at most one name, so uiIndex never passes the array length.
		for (int j = 0; j < UI_FIELD_NAMES.length; j++) {
			for (int i = 0; i < length; i++) {
				if (UI_FIELD_NAMES[j].equals(arr[i])) {
					uiFields[uiIndex++] = UI_FIELD_NAMES[j];
				}
			}
		}
	}

	public String getBankName() {
		return bankName;
	}

	public void setBindId(String bindId) {
		this.bindId = bindId;
	}

	public String getBindId() {
		return bindId;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getCardLastNo() {
		return cardLastNo;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCardType() {
		return cardType;
	}

	/**
	 * Maps cardType to a display label. CREDIT_QUICKPAY gives the credit-card label and
	 * DEBIT_QUICKPAY the debit-card label. Any other value, including the empty string fromJson
	 * stores for a missing cardtype, gives the unknown-card label.
	 */
	public String getCardTypeName() {
		if (cardType.equals(CREDIT_CHANNEL)) {
			return CREDIT_LABEL;
		} else if (cardType.equals(DEBIT_CHANNEL)) {
			return DEBIT_LABEL;
		} else {
			return "未知卡";
		}
	}

	public void setBankType(String bankType) {
		this.bankType = bankType;
	}

	public String getBankType() {
		return this.bankType;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setHighRisk(int highRisk) {
		this.highRisk = highRisk;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	/**
	 * @param jsonObj 服务端结构
	 * @return obj
	 */
	public static BoundCardInfo fromJson(JSONObject jsonObj) {
		// Returns null for a null object, and next for a card whose bindid or cardlastno is empty.
		// Both must be present before anything else is read.
		if (jsonObj != null) {
			String bindId = jsonObj.optString("bindid");
			String lastNo = jsonObj.optString("cardlastno");
			if (TextUtils.isEmpty(bindId) || TextUtils.isEmpty(lastNo)) {
				return null;
			}
			String bank = jsonObj.optString("bank");
			String bankType = jsonObj.optString("banktype");
			// Missing flags default to active 0, which is inactive, and highrisk -1, which is not
			// high risk.
			int active = jsonObj.optInt("active", 0);
			int highRisk = jsonObj.optInt("highrisk", -1);
			// The per-order limit comes from the limit key, 300000 when it is absent, and is
			// stored as orderLimit.
			long limit = jsonObj.optLong("limit", 300000);
			String cardType = jsonObj.optString("cardtype");
			String channel = jsonObj.optString("channel_type");
			String cardNumber = jsonObj.optString("card_no");
			String cardPhone = jsonObj.optString("cardphone");
			String subBankCode = jsonObj.optString("sub_bank_code");
			BoundCardInfo info = new BoundCardInfo();
			info.setBindId(bindId);
			info.setCardLastNo(lastNo);
			info.setBankName(bank);
			info.setBankType(bankType);
			info.setHighRisk(highRisk);
			info.setOrderLimit(limit);
			// 5 * 1e5 is the double 500000.0, so a missing daylimit or monthlimit becomes 500000L.
			info.setDailyLimit(jsonObj.optLong("daylimit",
					Double.valueOf(5 * 1e5).longValue()));// 每日默认50W
			info.setMonthLimit(jsonObj.optLong("monthlimit",
					Double.valueOf(5 * 1e5).longValue()));// 每月默认50W
			info.setActive(active);
			info.setCardType(cardType);
			info.setChannelType(channel);
			info.setCardNumber(cardNumber);
			info.setCardPhone(cardPhone);
			info.setSubBankCode(subBankCode);
			// Runs last. A missing or non-array ui_fields makes optJSONArray return null, which
			// leaves uiFields null.
			info.parseUiFields(jsonObj.optJSONArray("ui_fields"));
			return info;
		}
		return null;
	}
}
