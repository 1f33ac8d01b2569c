/*
 * Describes one icon entry: image, id, name, jump type and url, all nullable.
 */
package top.garsanex.www.http.entity

data class HomeIconBean(
    val icon: String?,
    val id: String?,
    val jumpType: String?,
    val name: String?,
    val url: String?
) {
    /**
     * Uses the same format as the generated default.
     */
    override fun toString(): String {
        return "HomeIconBean(icon=$icon, id=$id, jumpType=$jumpType, name=$name, url=$url)"
    }
}
