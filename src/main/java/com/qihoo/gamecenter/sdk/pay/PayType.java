package com.qihoo.gamecenter.sdk.pay;

/**
 * One payment channel of the cash desk ("zfb", "MOBILE_WEIXIN", "BANK_QUICKPAY", "360bi" …): its
 * bank code, display name, amount limits and options (amounts in fen), texts and switches. Two pay
 * types are equal when their bank codes are (ignoring case). Banks are kept as "code~name".
 */
public class PayType {

    private String bankCode;
    private String name;
    private String explain;
    private int moneyType;
    private int minMoney;
    private int maxMoney;
    private String tip;
    private String actionText;
    private float rate;
    private String tpl;
    private String[] options;
    private String[] banks;
    private int moreTip;
    private int defaultMoney;
    private int couponSwitch;
    private int qcoinSwitch;

    public PayType() {
    }

    public PayType(String type, String name, String explain) {
        this.bankCode = type;
        this.name = name;
        this.explain = explain;
    }

    public PayType(String bankCode, String name, int moneyType, int minMoney, int maxMoney, String tip,
            String actionText, float rate, String tpl, String[] options, String[] banks, int moreTip,
            int defaultMoney, int couponSwitch, int qcoinSwitch) {
        this.bankCode = bankCode;
        this.name = name;
        this.moneyType = moneyType;
        this.minMoney = minMoney;
        this.maxMoney = maxMoney;
        this.tip = tip;
        this.actionText = actionText;
        this.rate = rate;
        this.tpl = tpl;
        this.options = options;
        this.banks = banks;
        this.moreTip = moreTip;
        this.defaultMoney = defaultMoney;
        this.couponSwitch = couponSwitch;
        this.qcoinSwitch = qcoinSwitch;
    }

    public String getType() {
        return bankCode;
    }

    public String getTypeName() {
        return bankCode;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExplain() {
        return explain;
    }

    public int getMoneyType() {
        return moneyType;
    }

    public void setMoneyType(int moneyType) {
        this.moneyType = moneyType;
    }

    public int getMinMoney() {
        return minMoney;
    }

    public void setMinMoney(int minMoney) {
        this.minMoney = minMoney;
    }

    public int getMaxMoney() {
        return maxMoney;
    }

    public long getMaxAmount() {
        return maxMoney;
    }

    public void setMaxMoney(int maxMoney) {
        this.maxMoney = maxMoney;
    }

    public String getTip() {
        return tip;
    }

    public String getTips() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public String getTpl() {
        return tpl;
    }

    public void setTpl(String tpl) {
        this.tpl = tpl;
    }

    public String[] getOptions() {
        return options;
    }

    public void setOptions(String[] options) {
        this.options = options;
    }

    public String[] getBanks() {
        return banks;
    }

    public void setBanks(String[] banks) {
        this.banks = banks;
    }

    public int getMoreTip() {
        return moreTip;
    }

    public void setMoreTip(int moreTip) {
        this.moreTip = moreTip;
    }

    public int getDefaultMoney() {
        return defaultMoney;
    }

    public void setDefaultMoney(int defaultMoney) {
        this.defaultMoney = defaultMoney;
    }

    public int getCouponSwitch() {
        return couponSwitch;
    }

    public void setCouponSwitch(int couponSwitch) {
        this.couponSwitch = couponSwitch;
    }

    public int getQcoinSwitch() {
        return qcoinSwitch;
    }

    public void setQcoinSwitch(int qcoinSwitch) {
        this.qcoinSwitch = qcoinSwitch;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PayType)) {
            return false;
        }
        String other = ((PayType) o).bankCode;
        return bankCode == null ? other == null : bankCode.equalsIgnoreCase(other);
    }

    @Override
    public int hashCode() {
        return bankCode == null ? 0 : bankCode.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return bankCode + ":" + name;
    }
}
