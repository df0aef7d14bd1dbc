package com.qihoo.gamecenter.sdk.pay;

/**
 * A coupon (代金券) of the user: its code, value and the least order amount it applies to (both in
 * fen), validity and status ("using", "soon", "used", "invalid", "future", "discard"). The coupon
 * code is also its id and marketing id, its balance the amount it takes off.
 */
public class CouponInfo {

    private String couponSource;
    private String code;
    private String balance;
    private String couponLimit;
    private String validBegin;
    private String validEnd;
    private String status;
    private String[] validApps;

    public void setCouponSource(String couponSource) {
        this.couponSource = couponSource;
    }

    public String getCouponSource() {
        return couponSource;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCouponId() {
        return code;
    }

    public String getMarketId() {
        return code;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getAmount() {
        return balance;
    }

    public String getMarketAmount() {
        return balance;
    }

    public void setCouponLimit(String couponLimit) {
        this.couponLimit = couponLimit;
    }

    public String getLimit() {
        return couponLimit;
    }

    public void setValidBegin(String validBegin) {
        this.validBegin = validBegin;
    }

    public String getValidBegin() {
        return validBegin;
    }

    public void setValidEnd(String validEnd) {
        this.validEnd = validEnd;
    }

    public String getValidEnd() {
        return validEnd;
    }

    public void setCouponStatus(String status) {
        this.status = status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setValidApps(String[] validApps) {
        this.validApps = validApps;
    }

    public String[] getValidApps() {
        return validApps;
    }
}
