/*
 * Groups a nullable list of HomeItem with a product kind, slogan and subtitle.
 */
package top.garsanex.www.http.entity

data class HomeModuleBean(
    val items: List<HomeItem>?,
    val productKind: String?,
    val slogan: String?,
    val subTitle: String?
) {
    override fun toString(): String {
        // Prints each item through HomeItem's toString, and a null list as "null".
        return "HomeModuleBean(items=$items, productKind=$productKind, slogan=$slogan, subTitle=$subTitle)"
    }
}
