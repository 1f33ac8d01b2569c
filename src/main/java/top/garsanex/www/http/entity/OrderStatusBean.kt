/*
 * Reports an order's status, its BigDecimal amount, cancel text and an optional list of extra
 * fees.
 */
package top.garsanex.www.http.entity

import java.math.BigDecimal

data class OrderStatusBean(
    val ackStatus:Int?,
    val amount: BigDecimal?,
    val cancelDesc: String?, //订单已经取消的提示文字
    val extraFeeItem: List<OrderStatusExtraFeeItem>?,
    val orderNo: String?,
    val orderStatus: String? //订单状态
)
