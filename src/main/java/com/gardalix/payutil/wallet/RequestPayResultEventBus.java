/*
 * Event handled by ZhifuDialog.requestPayResult. Its constructor sets type and result but leaves
 * orderId null.
 */
package com.gardalix.payutil.wallet;

public class RequestPayResultEventBus {
    public int payResult;
    public int payType;
    public String orderId;

    public RequestPayResultEventBus(int payType, int payResult) {
        this.payType = payType;
        this.payResult = payResult;
    }
}
