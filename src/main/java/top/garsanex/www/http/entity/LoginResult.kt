/*
 * Login response data in which every field is nullable and needs a null check.
 */
package top.garsanex.www.http.entity

data class LoginResult(
    val cars: List<Car>?,
    val givingRefuelCount: Int?,
    val licensePlate: String?,
    val phone: String?,
    val vip: Boolean?,
    val vipExpiryDate: Long?
)
