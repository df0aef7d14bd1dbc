package com.qihoo.gamecenter.sdk.pay;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;

import org.json.JSONObject;

/**
 * One row of the pay history (HistoryRecordTask): the order, the product, the amount in fen, the
 * channel, the order status and the time. A row can be shown expanded with its details.
 */
public class PayRecord {

    private String orderId;
    private String productName;
    private String amount;
    private String payType;
    private String status;
    private String time;
    private boolean expanded;

    public static PayRecord fromJson(JSONObject json) {
        PayRecord record = new PayRecord();
        record.orderId = json.optString("order_id");
        record.productName = json.optString("product_name");
        record.amount = json.optString("amount");
        record.payType = json.optString("bank_name");
        record.status = json.optString("status");
        record.time = json.optString("time");
        return record;
    }

    public String getOrderId() {
        return orderId;
    }

    /** The order id as a number (0 when it is not one), as the list highlights it. */
    public long getId() {
        return FileUtils.parseLong(orderId);
    }

    public String getProductName() {
        return productName;
    }

    public String getAmount() {
        return amount;
    }

    public String getPayType() {
        return payType;
    }

    public String getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
