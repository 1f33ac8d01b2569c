/*
 * Pairs a nullable id and name, and toString returns the name, or the text "null" when the name is
 * absent.
 */
package top.garsanex.www.http.entity

data class OilingBrandBean(
    val id: Long?,
    val name: String?
) {
    override fun toString(): String {
        return name.toString()
    }
}
