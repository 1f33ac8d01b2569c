/*
 * Describes a store by nullable id, name, phone and location, with distance held as a nullable
 * Double.
 */
package top.garsanex.www.http.entity

import java.io.Serializable

data class Store(
    val distance: Double?,
    val id: Long?,
    val location: Location?,
    val name: String?,
    val phone: String?
) : Serializable
