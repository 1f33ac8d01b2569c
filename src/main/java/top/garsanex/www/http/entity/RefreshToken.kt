/*
 * Pairs a non-null token string with its expiry time as a Long.
 */
package top.garsanex.www.http.entity

data class RefreshToken(
        val expiresTime:Long,
        val token: String
)
