/*
 * Combines a RefreshToken and a Token into one value, and neither may be null.
 */
package top.garsanex.www.http.entity

data class TokenEntity(
    val refreshToken: RefreshToken,
    val token: Token
)
