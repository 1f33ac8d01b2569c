/*
 * Pairs a nullable BigDecimal amount with a nullable slogan.
 */
package top.garsanex.www.http.entity

import java.math.BigDecimal

data class MarketPrice(
    val money: BigDecimal?,
    val slogan: String?
)
