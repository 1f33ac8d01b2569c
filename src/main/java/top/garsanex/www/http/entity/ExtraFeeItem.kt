/*
 * Carries one extra fee line as four nullable strings, marked Serializable so Java serialization
 * can write it.
 */
package top.garsanex.www.http.entity

import java.io.Serializable

data class ExtraFeeItem(
    val amount: String?,
    val name: String?,
    val price: String?,
    val quantity: String?
) : Serializable {
    /**
     * Matches the data class's default text format.
     */
    override fun toString(): String {
        return "ExtraFeeItem(amount=$amount, name=$name, price=$price, quantity=$quantity)"
    }
}
