/*
 * Holds an order's refuel amount and discount as nullable strings, and is Serializable.
 */
package top.garsanex.www.http.entity

import java.io.Serializable

data class RefuelItem(
    val discountsAmount: String?, //加油抵消金额
    val refuelAmount: String? //加油金额
) : Serializable
