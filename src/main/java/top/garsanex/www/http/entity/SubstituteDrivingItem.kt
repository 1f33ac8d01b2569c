/*
 * Holds five nullable String values, and implementing Serializable lets instances pass through
 * Java serialization.
 */
package top.garsanex.www.http.entity

import java.io.Serializable

data class SubstituteDrivingItem(
    val discountsAmount: String?,
    val endLocation: String?,
    val licensePlate: String?,
    val startLocation: String?,
    val substituteDrivingAmount: String?
) : Serializable
