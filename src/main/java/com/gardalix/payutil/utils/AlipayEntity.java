/*
 * Carries one order-info string, which the getter and setter expose under the PrePayOrderInfo
 * name.
 */
package com.gardalix.payutil.utils;

public class AlipayEntity {
    /**
     * 订单信息
     */
    private String orderInfo;

    public String getPrePayOrderInfo() {
        return orderInfo;
    }

    public void setPrePayOrderInfo(String prePayOrderInfo) {
        this.orderInfo = prePayOrderInfo;
    }
}
