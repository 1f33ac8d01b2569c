/*
 * Describes one priced option by SKU, with market and actual price kept as strings and a nullable
 * VIP flag.
 */
package top.garsanex.www.http.entity

import java.io.Serializable

data class RescueItemBean(
    val marketPrice: String?,
    val name: String?,
    val note: String?,
    val price: String?,
    val skuNo: String?,
    val type: String?,
    val vip: Boolean?
) : Serializable
