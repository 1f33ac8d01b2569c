/*
 * Prices are BigDecimal for exact decimal amounts, and every field, the store list included, may
 * be null.
 */
package top.garsanex.www.http.entity

import java.math.BigDecimal

data class MaintainBean(
    val inform: String?,
    val marketPrice: BigDecimal?,
    val name: String?,
    val price: BigDecimal?,
    val skuNo: String?,
    val store: List<Store>?,
    val vip: Boolean?
)
