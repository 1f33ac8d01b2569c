package top.garsanex.www.http.entity

/**
 * 燃料户复合对象
 *
 */
data class OilingCompositeBean(
        val id: Long?,
        val name: String?
) {
    // 只显示名称
    override fun toString(): String = name.toString()
}
