/*
 * Pairs a non-null Long expiresTime with its non-null token string.
 */
package top.garsanex.www.http.entity

data class Token(
    val expiresTime: Long,
    val token: String
)
