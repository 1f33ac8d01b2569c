/*
 * Holds one energy option's ids, name, type and four BigDecimal prices. Slogan is the only
 * non-null field and discount the only mutable one.
 */
package top.garsanex.www.http.entity

import java.math.BigDecimal

data class EnergyModel(
        val energyType: String?,
        val id: Long?,
        val name: String?,
        val energyModelId: Long?,
        val marketPrice: BigDecimal?,
        val price: BigDecimal?,
        val slogan: String,
        val stationPrice: BigDecimal?,
        var discount: Double?
) {
    override fun toString(): String {
        // Prints just the name, which gives the text "null" when name is absent.
        return name.toString()
    }
}
