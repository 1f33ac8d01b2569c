/*
 * Holds one extra fee line; amount is stored as given, not computed from price and quantity.
 */
package top.garsanex.www.http.entity

import java.math.BigDecimal

data class OrderStatusExtraFeeItem(
    val amount: BigDecimal?, //附加费用总金额
    val name: String?, //附加费用类别
    val price: BigDecimal?, //类别单价
    val quantity: Int? //附加费用数量
)
