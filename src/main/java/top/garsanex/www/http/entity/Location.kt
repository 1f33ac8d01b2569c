/*
 * Holds an address with optional coordinates; every field is nullable, and Java serialization can
 * write the object whole.
 */
package top.garsanex.www.http.entity

import java.io.Serializable

data class Location(
    val city: String?,
    val district: String?,
    val latitude: Double?,
    val location: String?,
    val longitude: Double?,
    val province: String?
) : Serializable
