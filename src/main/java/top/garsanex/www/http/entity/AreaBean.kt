/*
 * Recursive area node with children in child; toString gives name, or "null" when unset.
 */
package top.garsanex.www.http.entity

/**
 * 省市区节点（assets/province_data.json），center 为 "经度,纬度"
 */
class AreaBean {
    var name: String? = null
    var center: String = ""
    var child: List<AreaBean> = ArrayList()

    override fun toString(): String {
        return name.toString()
    }
}
